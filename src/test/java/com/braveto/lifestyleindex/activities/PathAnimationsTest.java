/*
 * Draws the PathAnimations ring into a bitmap before and after moving the main looper's clock, and
 * samples pixels on the circle of radius 100 to see how far the progress colour has swept. NATIVE
 * graphics mode makes view.draw rasterise real pixels, which the getPixel checks depend on.
 */
package com.braveto.lifestyleindex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.braveto.lifestyleindex.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PathAnimations: the ring animates in steps and is drawn clipped to the swept sector. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathAnimationsTest {

    @Test
    public void startsAndDrawsTheRingClockwiseFromTheTop() {
        PathAnimations activity = Robolectric.buildActivity(PathAnimations.class).setup().get();
        View ring = ((LinearLayout) activity.findViewById(R.id.test_layout)).getChildAt(0);
        int cx = ring.getWidth() / 2, cy = 120, r = 100; // the 240 px progress bitmap, centred at the top
        int progress = Color.rgb(0x43, 0xa0, 0x47);
        // Before the clock moves, the point at 90 degrees, to the right of the centre, is not yet
        // in the progress colour.
        assertTrue(draw(ring).getPixel(cx + r, cy) != progress); // not started: the translucent ring only

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // 60 steps, 20 ms apart
        Bitmap shot = draw(ring);
        // OR-ing in 0xff000000 forces the alpha to opaque, so a pixel of the progress hue with
        // partial alpha still equals the opaque Color.rgb value.
        assertEquals(progress, shot.getPixel(cx + r, cy) | 0xff000000); // 90 degrees: reached
        assertEquals(progress, shot.getPixel(cx, cy + r) | 0xff000000); // 180 degrees: reached
        assertTrue(shot.getPixel(cx - r, cy) != progress); // 270 degrees: past the last step (212)
    }

    /**
     * Renders the view at its laid-out size into a new ARGB_8888 bitmap; setup() must have laid
     * the view out, since createBitmap rejects a zero width or height.
     */
    private static Bitmap draw(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }
}
