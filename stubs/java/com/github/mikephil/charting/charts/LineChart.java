package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * STAND-IN for the chart library's line chart (not served here): a View that draws one data set's
 * points and line (filled below when asked), the x labels, and the left axis' grid and labels
 * through its formatter, in the colours set.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Never drawn here, whereas the library's chart also draws the right y axis unless it is
     * disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    private int gridBackgroundColor = Color.TRANSPARENT;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float phaseY = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setVisibleXRangeMaximum(float max) {
        this.visibleXRangeMaximum = max;
    }

    /** Grows the values from 0 to their height over the duration. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void notifyDataSetChanged() {
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.dataSet == null) return;
        LineDataSet set = data.dataSet;
        float density = getResources().getDisplayMetrics().density;
        float max = Float.isNaN(axisLeft.axisMaxValue) ? 100f : axisLeft.axisMaxValue;
        // Data above a set axis maximum raises it here, whereas the library keeps a maximum given
        // to setAxisMaxValue fixed.
        for (Entry e : set.entries) max = Math.max(max, e.getVal());
        paint.setTextSize(10 * density);

        float left = getPaddingLeft() + 4 * density, top = getPaddingTop() + 8 * density;
        if (axisLeft.drawLabels) {
            for (int v = 0; v <= max; v += 20) left = Math.max(left, paint.measureText(axisLeft.label(v)) + 8 * density);
        }
        float bottom = getHeight() - getPaddingBottom() - 16 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        if (right <= left || bottom <= top) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(gridBackgroundColor);
        canvas.drawRect(left, top, right, bottom, paint);

        // the left axis: grid lines and labels every 20
        for (int v = 0; v <= max; v += 20) {
            float y = bottom - (bottom - top) * v / max;
            if (axisLeft.drawGridLines) {
                paint.setColor(axisLeft.gridColor);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.drawLabels) {
                paint.setColor(axisLeft.textColor);
                canvas.drawText(axisLeft.label(v), getPaddingLeft() + 2 * density, y + 4 * density, paint);
            }
        }

        int slots = (int) Math.min(data.xVals == null ? 0 : data.xVals.size(), visibleXRangeMaximum);
        float step = (right - left) / Math.max(1, slots - 1);
        if (data.xVals != null && xAxis.drawLabels) {
            paint.setColor(xAxis.textColor);
            float labelY = xAxis.position == XAxis.XAxisPosition.BOTTOM ? bottom + 12 * density : top - 2 * density;
            for (int i = 0; i < slots; i++) {
                String label = data.xVals.get(i);
                canvas.drawText(label, left + i * step - paint.measureText(label) / 2, labelY, paint);
            }
        }
        if (xAxis.drawAxisLine) {
            paint.setColor(xAxis.axisLineColor);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }

        Path line = new Path();
        Path fill = new Path();
        float firstX = 0, lastX = 0;
        for (int i = 0; i < set.entries.size(); i++) {
            Entry e = set.entries.get(i);
            // Points past the visible range are dropped here, rather than reached by scrolling as
            // the library's chart allows.
            if (e.getXIndex() >= slots) continue;
            float x = left + e.getXIndex() * step;
            float y = bottom - (bottom - top) * e.getVal() * phaseY / max;
            if (line.isEmpty()) {
                line.moveTo(x, y);
                fill.moveTo(x, bottom);
                firstX = x;
            } else {
                line.lineTo(x, y);
            }
            fill.lineTo(x, y);
            lastX = x;
        }
        if (set.drawFilled && !fill.isEmpty()) {
            fill.lineTo(lastX, bottom);
            fill.lineTo(firstX, bottom);
            paint.setColor(set.fillColor);
            paint.setAlpha(80);
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(set.color);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(set.valueTextSize * density);
        for (Entry e : set.entries) {
            if (e.getXIndex() >= slots) continue;
            float x = left + e.getXIndex() * step;
            float y = bottom - (bottom - top) * e.getVal() * phaseY / max;
            paint.setColor(set.circleColor);
            canvas.drawCircle(x, y, set.circleSize * density / 2, paint);
            paint.setColor(set.circleColorHole);
            canvas.drawCircle(x, y, set.circleSize * density / 4, paint);
            paint.setColor(set.valueTextColor);
            canvas.drawText(String.valueOf((int) e.getVal()), x - 4 * density, y - set.circleSize * density, paint);
        }
        if (description != null && !description.isEmpty()) {
            paint.setColor(xAxis.textColor);
            canvas.drawText(description, right - paint.measureText(description), bottom - 4 * density, paint);
        }
    }
}
