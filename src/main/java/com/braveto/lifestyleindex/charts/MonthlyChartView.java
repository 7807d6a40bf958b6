/*
 * Draws a day-by-day chart for a month. Its pass matches the hourly chart: grid lines with dashed
 * midlines from the vertical labels, those labels as rotated text views in a side layout, then x
 * labels. Circles are drawn for positive values and joined to the next entry not marked -1,
 * followed by shading under the registered points and the selected value. Here, though, the x
 * labels arrive with the data through setData and only every third label is drawn. There are no
 * ticks, and points are smaller and spaced by the label count.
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

public class MonthlyChartView extends LifeStyleChartView {
    private Paint paint, fillPaint, paint1, labelPaint, areaPaint, dashpaint;

    /**
     * horlabels is kept as given, so a null leaves onDraw returning early until setData supplies
     * labels. A null verlabels becomes an empty array.
     */
    public MonthlyChartView(Context context, RelativeLayout ver_layout, String[] horlabels, String[] verlabels) {
        super(context);
        this.ver_layout = ver_layout;
        this.horlabels = horlabels;
        if (verlabels == null) {
            this.verlabels = new String[]{};
        } else {
            this.verlabels = verlabels;
        }
    }

    /**
     * Replaces data and labels together, so point spacing and labels come from the same call; null
     * labels become empty.
     */
    public void setData(float[] data, String[] xlabels) {
        this.data = data;
        if (xlabels == null) {
            this.horlabels = new String[]{};
        } else {
            this.horlabels = xlabels;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (verlabels == null || horlabels == null || data == null) {
            return;
        }

        Logs.v("weekly_chart_", Arrays.toString(horlabels));
        // Only dashpaint gets the custom font here; labelPaint gets a bold default face further
        // down.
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
        int graphHeight = getHeight();
        // The bottom 30 px are kept for the day labels.
        int margin = 30;
        int graphRealHeight = graphHeight - margin; // Total height minus the bottom label margin
        float graphWidth = getWidth() - 5;
        float x;
        float y;
        float realWidth = getWidth() - 5;
        float curr = -1;

        // Draw grid and y captions.
        {
            // Reset on every pass, so the debug return below does not skip the points here.
            debug = false;


            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);

            dashpaint.setStrokeWidth(0.3F);
            dashpaint.setColor(Color.WHITE);
            dashpaint.setStyle(Paint.Style.STROKE);
            dashpaint.setPathEffect(new DashPathEffect(new float[]{2, 4}, 50));


            // A 330 px view gives 300 real, and 4 labels give 3 rows of 100. Grid lines fall at 0,
            // 100, 200 and 300, with dashed lines at 50, 150 and 250.
            int rows = verlabels.length - 1;
            for (int i = 0; i < verlabels.length; i++) {
                float part = (float) graphRealHeight / (float) rows;
                float plot_height_temp = part * i;
                float part_new = part / 2;
                x = 5;
                y = plot_height_temp; // origin is top-left.
                canvas.drawLine(x, y, realWidth, y, paint);
                if (i > 0) {
                    float dst = plot_height_temp - part_new;
                    drawDottedLine(canvas, x, dst, realWidth, dst, 5, dashpaint);
                }
                drawRotatedText(canvas, plot_height_temp, verlabels[i]);
                Logs.v("vv", verlabels[i]);
            }




            labelPaint.setTextSize(dp2px(11));
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            float beforeX = 0.0f;
            int vert_lines = horlabels.length - 1;
            // Label every third day.
            for (int i = 0; i < horlabels.length; i = i + 3) {
                // Label spacing spreads the full width over the label gaps. With 330 px and 31
                // labels the gap is 11, so index 3 sits at 38 and index 30 at 335 before its 3 px
                // shift for right alignment. With 30 labels the step of three stops at 27, so no
                // label is right-aligned.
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


                // The baseline sits 4 px above the view's bottom, inside the 30 px margin.
                y = graphHeight - 4;
                canvas.drawText(horlabels[i], x, y, labelPaint);

                Logs.v("LfTest", " X " + (x - beforeX));
                beforeX = x;
            }


        }
        if (debug) {
            return;
        }

        if (data == null) {
            return;
        }

        Logs.v("logs_value", "" + data.length);
        Logs.v("logs_value", Arrays.toString(data));
        float paddingLeft = 20f;
        // Point spacing divides by the label count: 330 px and 31 labels give singleWidth 10, so
        // index 30 sits at x 320.
        float singleWidth = (graphWidth - paddingLeft) / horlabels.length;
        // Points use a different spacing from the labels: at 330 px with 31 labels, index 30's
        // point is at x 320 while its label ends at 332.
        for (int i = 0; i < data.length; i++) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(dp2px(15));

            int val = (int) data[i];
            // Values are truncated to int, and only positive ones get a point.
            if (val > 0) {
                Logs.v("myvalue", "" + val);

                drawLine(canvas, i, paddingLeft, singleWidth, graphHeight, val, graphRealHeight);
            }
        }

        // The shading widens by 5 dp at each end, 2 dp past the 3 dp point radius.
        fillArea(canvas, graphRealHeight, dp2px(5), areaPaint);

        // labelPaint alignment comes from the last label drawn. It is right when that was the last
        // index, left when only the first was drawn, and centered otherwise.
        if (selectedPoint != null) {
            String valueText = String.valueOf((int) selectedPoint.mValue);
            canvas.drawText(valueText, selectedPoint.mCircleCenterX, selectedPoint.mCircleCenterY - 22, labelPaint);
        }
    }

    /**
     * Uses the same level mapping as the hourly chart but with a 30 px allowance. For a 330 px
     * view, plotBottom is 320 and plotHeight is 300, so level 1 lands at y 290. A value of 110
     * reaches level 10 and lands at y 20.
     */
    private void drawLine(Canvas canvas, int i, float paddingLeft, float singleWidth, float height, int val, float graphRealHeight) {
        paint.setStyle(Paint.Style.STROKE);
        int slot_no = getHeight(val);
        slot_no = slot_no + 1;
        Logs.v("Slot_No", "" + slot_no);
        float circle_radius = dp2px(3);
        float strokeWidth = dp2px(2);
        paint.setStrokeWidth(strokeWidth);
        float graphHeight = height;
        float plotBottom = graphHeight - 10;
        float plotHeight = height - 30;
        float x_start = paddingLeft + i * singleWidth;
        float y_start = plotBottom - slot_no * plotHeight / 10;
        // The stroke pass is drawn first, then the yellow fill over it.
        canvas.drawCircle(x_start, y_start, circle_radius, paint);

        canvas.drawCircle(x_start, y_start, circle_radius, fillPaint);

        // Registers the circle with its raw value for hit tests, the area fill and the
        // selected-value label.
        addPoint(x_start, y_start, circle_radius, data[i]);

        // The last entry has no later entry to join, so it skips the search.
        if (i < data.length - 1) {
            paint.setTextSize(dp2px(25));
            paint.setColor(Color.WHITE);
            Logs.v("Fragment_case", "Case 2---");
            int next = i;
            float x_end = 0, y_end = 0;
            // Connect to the next point that is not marked -1.
            while (true) {

                next++;

                // The scan moves forward from i and skips entries of -1. Passing the last index
                // ends the scan with no segment.
                int lastIndex = data.length - 1;
                if (next > lastIndex) {
                    break;
                }

                if (next <= lastIndex) {

                    if (next <= lastIndex)
                        if (data[next] != -1) {
                            int nextVal = (int) data[next];

                            int slot_no_end = getHeight(nextVal);
                            slot_no_end = slot_no_end + 1;
                            float endPlotBottom = graphHeight - 10;
                            float endPlotHeight = height - 30;

                            x_end = paddingLeft + next * singleWidth;

                            y_end = endPlotBottom - slot_no_end * endPlotHeight / 10;

                            if (slot_no_end > 0) {
                                canvas.drawLine(x_start, y_start, x_end, y_end, paint);
                            }


                            break;
                        }
                }
            }
        }
        // Restores the fill style, since the same paint is reused for the next point.
        paint.setStyle(Paint.Style.FILL);
    }
}
