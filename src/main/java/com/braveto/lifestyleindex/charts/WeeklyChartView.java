/*
 * Draws a weekly line chart with solid grid lines and rotated labels, dotted half-step lines, bold
 * labels along the bottom, and a circle for each positive value. Each circle is joined to the next
 * entry that is not -1. setData swaps in values and labels and triggers a redraw. onDraw does
 * nothing until all three arrays are non-null. onDraw rebuilds the paint fields on each pass, and
 * drawLine uses paint and fillPaint from that pass, so drawLine only works when called from
 * onDraw.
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

public class WeeklyChartView extends LifeStyleChartView {

    /**
     * Recreated in every onDraw and kept as fields only so drawLine can share them.
     */
    private Paint dashpaint;
    private Paint fillPaint;
    private Paint areaPaint;
    private Paint paint;
    private Paint paint1;
    private Paint labelPaint;

    /**
     * A null hor_labels leaves the chart blank until setData supplies labels. A null ver_labels
     * becomes an empty array, so no grid is drawn.
     */
    public WeeklyChartView(Context context, RelativeLayout layout_parent,
                           String hor_labels[], String[] ver_labels) {
        super(context);
        this.ver_layout = layout_parent;
        this.horlabels = hor_labels;

        if (ver_labels == null) {
            this.verlabels = new String[0];
        } else {
            this.verlabels = ver_labels;
        }

    }

    /**
     * Null labels become an empty array, while a null data array still makes onDraw return early.
     */
    public void setData(float[] data, String[] hor_labels) {
        this.data = data;

        if (hor_labels == null) {
            this.horlabels = new String[0];
        } else {
            this.horlabels = hor_labels;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (verlabels == null || horlabels == null || data == null) {
            return;
        }

        paint = new Paint();
        fillPaint = new Paint();
        areaPaint = new Paint();
        paint1 = new Paint();
        labelPaint = new Paint();
        dashpaint = new Paint();
        dashpaint.setTypeface(FontHelper.getNeoSansFont());

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#f1d130"));

        areaPaint.setStyle(Paint.Style.FILL);
        areaPaint.setColor(Color.parseColor("#BFFFFFFF"));

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setTextSize(10f);


        // The bottom 40 px below base hold the day labels, which are drawn at getHeight() - 4.
        float base = getHeight() - 40;

        float right = getWidth() - 5.0f;




        debug = false;
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        dashpaint.setStrokeWidth(0.3f);
        dashpaint.setColor(Color.WHITE);
        dashpaint.setStyle(Paint.Style.STROKE);
        dashpaint.setPathEffect(new DashPathEffect(new float[]{2, 4}, 50));


        // With base 400 and five labels, space is 100, so solid lines fall at 0, 100, 200, 300 and
        // 400 and dotted ones at 50, 150, 250 and 350.
        int vers = verlabels.length - 1;

        for (int i = 0; i < verlabels.length; i++) {

            float space = base / vers;

            float Y = space * i;
            float halfSpace = space / 2;


            canvas.drawLine(5.0f, Y, right, Y, paint);

            if (i > 0) {

                // dotted line halfway between two solid lines
                float Y_dash = Y - halfSpace;

                drawDottedLine(canvas, 5.0f, Y_dash, right, Y_dash, 5.0f, dashpaint);
            }
            drawRotatedText(canvas, Y, verlabels[i]);
            Logs.v("vv", verlabels[i]);
        }

        int hors = horlabels.length - 1;

        labelPaint.setTextSize(dp2px(11));
        labelPaint.setColor(Color.WHITE);

        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));


        float beforeX = 0;
        for (int i = 0; i < horlabels.length; i++) {

            float spaceHor = right / hors;
            float X = spaceHor * i + 5.0f;


            if (X > 0 && X < horlabels.length - 1) {
                X -= 3;
            }

            // The first label is left aligned, the last is right aligned and pulled back 3 px, and
            // the rest are centred. A single label ends up left aligned.
            labelPaint.setTextAlign(Paint.Align.CENTER);

            if (i == horlabels.length - 1) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                X -= 3;
            }
            if (i == 0) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
            }
            canvas.drawText(horlabels[i], X, getHeight() - 4, labelPaint);
            Logs.v("LfTest", " X " + (X - beforeX));

            beforeX = X;
        }

        if (debug) {
            return;
        }
        if (data == null) {
            return;
        }

        Logs.v("logs_value", "" + data.length);
        Logs.v("logs_value", Arrays.toString(data));

        // Points use their own spacing, dividing by the label count rather than count - 1. Right
        // 300 with seven labels gives 40 px steps, with points at X 20, 60, ... 260.
        float singleWidth = (right - 20) / horlabels.length;


        for (int i = 0; i < data.length; i++) {

            paint.setColor(Color.WHITE);
            paint.setTextSize(dp2px(15));
            // Truncated to int, so zero and negative entries get no circle.
            int value = (int) data[i];
            if (value > 0) {
                Logs.v("myvalue", value + "");
                drawLine(canvas, i, 20.0f, singleWidth, getHeight(), value, base);
            }


        }

        // The selected value is drawn last, 22 px above its circle. When there are two or more
        // labels, labelPaint is still right aligned from the last bottom label.
        fillArea(canvas, base, dp2px(6), areaPaint);
        if (selectedPoint != null) {
            canvas.drawText(String.valueOf((int) selectedPoint.mValue),
                    selectedPoint.mCircleCenterX,
                    selectedPoint.mCircleCenterY - 22, labelPaint);
        }

    }

    /**
     * slot is getHeight(value) + 1, and each slot raises Y by a tenth of chartHeight - 40,
     * measured from 10 px above the bottom. In a 440 px view, slot 5 gives 430 - 200 = 230. The
     * segment end uses the same X and Y formulas, so lines meet the circles' centres.
     */
    private void drawLine(Canvas canvas, int i, float paddingLeft,
                          float singleWidth, float chartHeight, int value, float base) {

        paint.setStyle(Paint.Style.STROKE);

        int slot = getHeight(value) + 1;

        Logs.v("Slot_No", "" + slot);
        float rX = dp2px(5);
        float rY = dp2px(5);
        float sW = dp2px(4);

        paint.setStrokeWidth(sW);


        float X = (paddingLeft) + (singleWidth) * (i);
        float Y = ((chartHeight - 10) - (slot) * (chartHeight - 40) / 10);

        // The filled circle has the same radius, so it covers the inner half of the 4 dp white
        // stroke and leaves a ring.
        canvas.drawCircle(X, Y, rX, paint);
        canvas.drawCircle(X, Y, rY, fillPaint);

        addPoint(X, Y, rY, this.data[i]);


        if (i < this.data.length) {
            paint.setTextSize(dp2px(25));
            paint.setColor(Color.WHITE);


            float stopX = 0;
            float stopY = 0;
            int stopSlot = 0;


            Logs.v("Fragment_case", "Case 2---");
            // connect to the next point that has a value
            for (int p = i + 1; p < data.length; ) {

                if (p < data.length && this.data[p] != -1) {
                    stopSlot = (getHeight((int) this.data[p]) + 1);
                    stopX = (paddingLeft) + (singleWidth) * (p);
                    stopY = ((chartHeight - 10) - (stopSlot) * (chartHeight - 40) / 10);
                    break;
                } else {
                    p++;
                }
            }
            // stopSlot stays 0 when no later entry differs from -1, so the last valued point
            // gets no outgoing segment.
            if (stopSlot > 0) {
                canvas.drawLine(X, Y, stopX, stopY, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

}
