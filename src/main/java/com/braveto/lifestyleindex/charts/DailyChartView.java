/*
 * Draws an hourly line chart on a canvas. Each pass first draws horizontal grid lines, one per
 * vertical label, with dashed lines between them, and places those labels as rotated text views in
 * a side layout. It then draws the bottom ticks and hour labels. Next it plots a circle for each
 * positive data value and joins it to the next value not marked -1. Each circle is registered
 * through addPoint, the area under the registered points is shaded, and the selected point's value
 * is written above it; the base class reads the same points for touch.
 */
package com.braveto.lifestyleindex.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import com.braveto.lifestyleindex.utils.FontHelper;
import com.braveto.lifestyleindex.utils.Logs;

import java.util.Arrays;

public class DailyChartView extends LifeStyleChartView {
    private Paint paint, fillPaint, tickPaint, labelPaint, areaPaint, dashpaint;

    /**
     * Null label arrays become empty arrays so the label loops in onDraw can run over them.
     */
    public DailyChartView(Context context, RelativeLayout layout, String[] horlabels, String[] verlabels) {
        super(context);
        this.ver_layout = layout;
        if (horlabels == null) {
            this.horlabels = new String[]{};
        } else {
            this.horlabels = horlabels;
        }
        if (verlabels == null) {
            this.verlabels = new String[]{};
        } else {
            this.verlabels = verlabels;
        }
    }

    /**
     * Keeps the caller's array and triggers a redraw.
     */
    public void setData(float[] data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base call clears the registered points, so this pass rebuilds them from scratch.
        super.onDraw(canvas);
        if (verlabels == null || horlabels == null || data == null) {
            return;
        }

        paint = new Paint();
        paint.setTypeface(FontHelper.getNeoSansFont());
        fillPaint = new Paint();
        fillPaint.setTypeface(FontHelper.getNeoSansFont());
        dashpaint = new Paint();
        dashpaint.setTypeface(FontHelper.getNeoSansFont());
        areaPaint = new Paint();
        areaPaint.setTypeface(FontHelper.getNeoSansFont());
        tickPaint = new Paint();
        tickPaint.setTypeface(FontHelper.getNeoSansFont());
        labelPaint = new Paint();
        labelPaint.setTypeface(FontHelper.getNeoSansFont());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#f1d130"));

        areaPaint.setStyle(Paint.Style.FILL);
        areaPaint.setColor(Color.parseColor("#BFFFFFFF"));

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setTextSize(10f);
        int graphHeight = getHeight();
        // The bottom 40 px are kept for the hour labels.
        int margin = 40;
        int graphRealHeight = graphHeight - margin; // Total height minus the bottom label margin
        float graphWidth = getWidth() - 5;
        float x;
        float y;
        float realWidth = getWidth() - 5;
        float curr = -1;

        // Draw grid and y captions.
        {
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);

            dashpaint.setStrokeWidth(0.3F);
            dashpaint.setColor(Color.WHITE);
            dashpaint.setStyle(Paint.Style.STROKE);
            dashpaint.setPathEffect(new DashPathEffect(new float[]{2, 4}, 50));


            // Rows split the real height among the label gaps. A 440 px view gives 400 real, and 5
            // labels give 4 rows of 100, so solid lines fall at 0, 100, 200, 300 and 400 and
            // dashed lines at 50, 150, 250 and 350.
            int rows = verlabels.length - 1;
            float plot_height = 0;

            for (int i = 0; i < verlabels.length; i++) {
                float part = (float) graphRealHeight / (float) rows;
                plot_height = part * i;
                float part_new = part / 2;
                x = 5;
                y = plot_height; // origin is top-left.

                canvas.drawLine(x, y, realWidth, y, paint);
                if (i > 0) {
                    float dst = plot_height - part_new;
                    drawDottedLine(canvas, x, dst, realWidth, dst, 5, dashpaint);
                }

                // Each label becomes a rotated TextView in ver_layout rather than canvas text;
                // nothing is added when that layout is null.
                drawRotatedText(canvas, plot_height, verlabels[i]);
                Logs.v("vv", verlabels[i]);
            }


            // After the row loop, plot_height holds the last grid line's y, so ticks run from 12
            // px above it to 3 px below. There are twice as many ticks as label gaps, spaced a
            // 24th of the width apart: 480 px and 13 labels give 24 ticks 20 px apart, starting at
            // x 5.
            int vert_lines = horlabels.length - 1;
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setStrokeWidth(4);
            tickPaint.setColor(Color.WHITE);
            for (int i = 0; i < vert_lines * 2; i++) {
                float lines_gap = graphWidth / 24;

                x = lines_gap * i + 5;
                y = plot_height;
                canvas.drawLine(x, y - 12, x, y + 3, tickPaint);
            }

            labelPaint.setTextSize(dp2px(11));
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTypeface(Typeface.create(
                    Typeface.DEFAULT, Typeface.BOLD));
            float beforeX = 0.0f;
            for (int i = 0; i < horlabels.length; i++) {
                // Labels are spread evenly over the width from x 5: 480 px and 5 labels put them
                // at 5, 125, 245, 365 and 485. The first is left-aligned, the last is
                // right-aligned and moved 3 px left, and the rest are centered.
                float part = graphWidth / vert_lines;
                curr = part * i + 5;

                x = curr;
                if (x > 0F && x < horlabels.length - 1)
                    x = x - 3;
                labelPaint.setTextAlign(Paint.Align.CENTER);

                if (i == horlabels.length - 1) {
                    labelPaint.setTextAlign(Paint.Align.RIGHT);
                    x = x - 3;
                }
                if (i == 0) {
                    labelPaint.setTextAlign(Paint.Align.LEFT);
                }

                // The baseline sits 4 px above the view's bottom, inside the 40 px margin.
                y = graphHeight - 4;
                canvas.drawText(horlabels[i], x, y, labelPaint);


                Logs.v("LfTest", " X " + (x - beforeX));
                beforeX = x;
            }

        }
        // With debug set, only the grid and labels are drawn.
        if (debug) {
            return;
        }

        if (data == null) {
            return;
        }

        Logs.v("logs_value", "" + data.length);
        Logs.v("logs_value", Arrays.toString(data));

        float paddingLeft = 20f;
        // Points start 20 px in, and 23 steps put index 0 at x 20 and index 23 at graphWidth. With
        // 480 px, singleWidth is 20, so index 5 sits at x 120.
        float singleWidth = (graphWidth - paddingLeft) / 23; // hours 0 to 23
        for (int i = 0; i < data.length; i++) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(dp2px(15));
            // The value is truncated to int. Zero, negative and -1 entries get no point of their
            // own, but an earlier point may still join to them.
            int val = (int) data[i];
            if (val > 0) {
                Logs.v("myvalue", "" + val);
                drawLine(canvas, i, paddingLeft, singleWidth, graphHeight, val, graphRealHeight);
            }
        }

        // The shading runs under the points in the order drawLine registered them, widened by 6 dp
        // at each end.
        fillArea(canvas, graphRealHeight, dp2px(6), areaPaint);

        // labelPaint keeps the alignment the label loop left it with, which is right-aligned when
        // there are two or more labels. So the value ends at the point's x, 22 px above its
        // center.
        if (selectedPoint != null) {
            String valueText = String.valueOf((int) selectedPoint.mValue);
            canvas.drawText(valueText, selectedPoint.mCircleCenterX, selectedPoint.mCircleCenterY - 22, labelPaint);
        }
    }

    /**
     * The getHeight slot plus one gives a level from 1 to 10. In a 440 px view, plotBottom is 430
     * and plotHeight is 400, so level 1 lands at y 390. A value of 110 has slot 9, which becomes
     * level 10 and lands at 430 - 10 * 400 / 10 = 30.
     */
    private void drawLine(Canvas canvas, int index, float paddingLeft, float singleWidth, float height, int val, float graphRealHeight) {
        paint.setStyle(Paint.Style.STROKE);
        int slot_no = getHeight(val);
        slot_no = slot_no + 1;
        Logs.v("Slot_No", "" + slot_no);
        float circle_radius = dp2px(5);
        float strokeWidth = dp2px(4);
        paint.setStrokeWidth(strokeWidth);
        float graphHeight = height;
        float plotBottom = graphHeight - 10;
        float plotHeight = height - 40;
        float x_start = paddingLeft + index * singleWidth;
        float y_start = plotBottom - slot_no * plotHeight / 10;
        // The stroke pass is drawn first, then the yellow fill over it.
        canvas.drawCircle(x_start, y_start, circle_radius, paint);
        canvas.drawCircle(x_start, y_start, circle_radius, fillPaint);
        // Registers the circle with the raw data value for touch hit tests, the area fill and the
        // selected-value label.
        addPoint(x_start, y_start, circle_radius, data[index]);

        if (index < data.length) {
            paint.setTextSize(dp2px(25));
            paint.setColor(Color.WHITE);
            Logs.v("Fragment_case", "Case 2---");
            int i = index;
            float x_end = 0, y_end = 0;
            // Connect to the next point that is not marked -1.
            while (true) {
                i++;
                if (i >= data.length) {
                    break;
                }
                // The endpoint is the first later entry not equal to -1, including zero entries
                // that drew no circle. Entries of -1 are stepped over, and the scan ends with no
                // segment once it passes the last index.
                if (i < data.length && data[i] != -1) {
                    int nextVal = (int) data[i];
                    int slot_no_end = getHeight(nextVal);
                    slot_no_end = slot_no_end + 1;
                    float endPlotBottom = graphHeight - 10;
                    float endPlotHeight = height - 40;
                    x_end = paddingLeft + i * singleWidth;
                    y_end = endPlotBottom - slot_no_end * endPlotHeight / 10;

                    if (slot_no_end > 0) {
                        canvas.drawLine(x_start, y_start, x_end, y_end, paint);
                    }
                    break;
                }
            }
        }
        // Restores the fill style, since the same paint is reused for the next point.
        paint.setStyle(Paint.Style.FILL);
    }
}
