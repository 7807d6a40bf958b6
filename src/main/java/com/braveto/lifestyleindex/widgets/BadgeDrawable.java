/*
 * Draws a count badge. setCount stores the number and calls invalidateSelf so the host redraws,
 * and draw sizes the circle and text from the current bounds each time. setAlpha and
 * setColorFilter apply to both paints alike.
 */
package com.braveto.lifestyleindex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The count badge on the notification icon (the ic_badge layer): a red circle with the count in
 * white in the top right corner of its bounds. Nothing is drawn for a count of 0.
 */
public class BadgeDrawable extends Drawable {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final float textSize;
    private int count;

    public BadgeDrawable(Context context) {
        badgePaint.setColor(Color.RED);
        badgePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Ten scaled pixels, so it follows the user's font-size setting; it is only an upper
        // limit, and draw may shrink it.
        textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count <= 0)
            return;
        String text = Integer.toString(count);
        Rect bounds = getBounds();
        // The diameter is half the shorter side, and the circle touches the top and right edges;
        // e.g. bounds of 48×40 give radius 10 and a center 10 px in from the right and top.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        // The text is capped at 1.4 × radius. With radius 10 and 10 sp at a scaled density of 3
        // (30 px), the size becomes 14 px.
        textPaint.setTextSize(Math.min(textSize, radius * 1.4f));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // drawText's y is the baseline, so adding half the measured text height puts the middle of
        // the digits on centerY.
        canvas.drawText(text, centerX, centerY + textBounds.height() / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because everything outside the circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
