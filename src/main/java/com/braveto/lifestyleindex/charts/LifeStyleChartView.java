/*
 * Serves as the shared base for the chart views, holding the labels, the data and the list of
 * drawn points, and supplying drawing helpers. Each onDraw clears the point list, and subclasses
 * refill it with addPoint while they draw. fillArea and the touch handler then read that list in
 * the order the points were added. A touch down hit-tests the points, records the match as
 * selectedPoint and redraws, so the subclass can print the matched value.
 */
package com.braveto.lifestyleindex.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.model.ChartPoints;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.FontHelper;

import java.util.ArrayList;

public abstract class LifeStyleChartView extends View {

    public static final int HOR_START = 20;
    public String[] horlabels, verlabels;
    public float[] data;
    public Path path;
    /**
     * When true, the subclasses' onDraw stops after the grid and labels.
     */
    public boolean debug = false;
    public RelativeLayout ver_layout;
    /**
     * Points are added left to right as they are drawn, and fillArea relies on that order to trace
     * the shaded outline.
     */
    public ArrayList<ChartPoints> chartPoints = new ArrayList<ChartPoints>();
    /**
     * Only replaced on a hit, so a touch that misses keeps the previous selection.
     */
    public ChartPoints selectedPoint;

    public LifeStyleChartView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subclasses must call this before adding points, or points from the previous pass would
        // remain.
        chartPoints.clear();
    }

    /**
     * The first point in list order whose box contains the touch wins.
     */
    private TouchResult inCircle(float eventX, float eventY) {
        TouchResult result = new TouchResult();
        for (int i = 0; i < chartPoints.size(); i++) {
            ChartPoints point = chartPoints.get(i);
            if (inCircle(eventX, eventY, point.mCircleCenterX, point.mCircleCenterY, point.mCircleRadius)) {
                result.result = true;
                result.value = point.mValue;
                selectedPoint = point;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // Down events are always consumed, hit or not, but a redraw happens only on a hit.
            // Other actions return false.
            case MotionEvent.ACTION_DOWN: {
                TouchResult result = inCircle(event.getX(), event.getY());
                if (result.result == true) {
                    invalidate();
                }
                return true;
            }
        }
        return false;
    }

    class TouchResult {
        boolean result;
        float value;
    }

    /**
     * Adds one TextView per call to ver_layout. The view is right-aligned, 15 dp tall and rotated
     * 45 degrees, with its top 20 dp below starty. Nothing happens when ver_layout is null.
     */
    public void drawRotatedText(Canvas canvas, float starty, String text) {
        if (ver_layout != null) {
            int my_starty = (int) (starty + AppUtil.dip2px(App.getInstance(), 20));
            TextView textView = new TextView(App.getInstance());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(App.getInstance(), 15));
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = my_starty;
            layoutParams.bottomMargin = 0;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textView.setLayoutParams(layoutParams);
            textView.setPadding(0, 0, 0, 0);
            textView.setTextColor(AppUtil.getColor(android.R.color.white));
            textView.setRotation(45f);
            textView.setSingleLine();
            textView.setTextSize(9.5f);
            FontHelper.apply(textView);
            textView.setText("" + text);
            textView.setGravity(Gravity.RIGHT);
            ver_layout.addView(textView);
        }
    }

    public void fillArea(Canvas canvas, float x, float y, float x1, float y1, float baseY, Paint paint) {
        path = new Path();
        path.moveTo(x, baseY);
        path.lineTo(x, y);
        path.lineTo(x1, y1);
        path.lineTo(x1, baseY);
        path.lineTo(x, baseY);
    }

    /**
     * The outline starts at bottom under the first point moved left by radius, passes through each
     * point with the last one moved right by radius, and drops back to bottom. Points (20,150) and
     * (40,100) with radius 6 and bottom 400 give (14,400), (14,150), (46,100), (46,400). A single
     * point takes only the first branch, so its shape has no width.
     */
    public void fillArea(Canvas canvas, float bottom, float radius, Paint paint) {
        Path path = new Path();
        final int pointsCount = chartPoints.size();
        for (int i = 0; i < pointsCount; i++) {
            ChartPoints point = chartPoints.get(i);
            float x = point.mCircleCenterX;
            float y = point.mCircleCenterY;
            if (i == 0) {
                x -= radius;
                path.moveTo(x, bottom);
            } else if (i == pointsCount - 1) {
                x += radius;
            }
            path.lineTo(x, y);

            if (i == pointsCount - 1) {
                path.lineTo(x, bottom);
            }
        }
        if (pointsCount > 0) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Maps a value to a slot from 0 to 9. A value of 110 or more gives 9; otherwise the
     * AppUtil.islowerbound bands, tested from 105–110 down to 0–14, give 8 down to 0 in the order
     * listed. A value that matches no band stays 0.
     */
    public int getHeight(int value) {
        int slot_no = 0;
        if (value >= 110) {
            slot_no = 9;
        } else if (AppUtil.islowerbound(value, 105, 110)) {
            slot_no = 8;
        } else if (AppUtil.islowerbound(value, 100, 105)) {
            slot_no = 7;
        } else if (AppUtil.islowerbound(value, 85, 100)) {
            slot_no = 6;
        } else if (AppUtil.islowerbound(value, 71, 85)) {
            slot_no = 5;
        } else if (AppUtil.islowerbound(value, 57, 71)) {
            slot_no = 4;
        } else if (AppUtil.islowerbound(value, 42, 57)) {
            slot_no = 3;
        } else if (AppUtil.islowerbound(value, 28, 42)) {
            slot_no = 2;
        } else if (AppUtil.islowerbound(value, 14, 28)) {
            slot_no = 1;
        } else if (AppUtil.islowerbound(value, 0, 14)) {
            slot_no = 0;
        }
        return slot_no;
    }

    /**
     * Truncates toward zero: 11 dp at density 2.75 is 30.25, which gives 30.
     */
    public int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Traces the rectangle between y and baseY with the paint's dash effect. Callers pass
     * baseY 5, so its vertical edges run up to y 5.
     */
    public void drawDottedLine(Canvas canvas, float x, float y, float x1, float y1, float baseY, Paint paint) {
        Path path = new Path();

        path.moveTo(x, baseY);
        path.lineTo(x, y);
        path.lineTo(x1, y1);
        path.lineTo(x1, baseY);
        path.lineTo(x, baseY);
        canvas.drawPath(path, paint);
    }

    /**
     * Tests a square box of half-width radius, not a true circle. A touch 5 px right and 5 px down
     * from a point of radius 5 counts, though it is about 7.07 px from the center.
     */
    private boolean inCircle(final float x, final float y, final float circleCenterX,
                             final float circleCenterY, final float radius) {
        final float disX = Math.abs(x - circleCenterX);
        final float disY = Math.abs(y - circleCenterY);
        return disX <= radius && disY <= radius;
    }

    /**
     * Stores the center, radius and raw value for hit tests, the fill outline and the
     * selected-value label.
     */
    public void addPoint(float circleCenterX, float circleCenterY, float circleRadius, float val) {
        ChartPoints point = new ChartPoints();
        point.mCircleCenterX = circleCenterX;
        point.mCircleCenterY = circleCenterY;
        point.mCircleRadius = circleRadius;
        point.mValue = val;
        chartPoints.add(point);
    }
}
