/*
 * Loads each typeface on first use and keeps it in a static field for the rest of the process.
 * Every view then shares one Typeface instead of reading the asset again.
 */
package com.braveto.lifestyleindex.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;

/**
 * The app's Neo Sans typeface, loaded once from assets/fonts.
 */
public class FontHelper {
    private static Typeface neoSans, neoSansBold;

    public static Typeface getNeoSansFont() {
        if (neoSans == null)
            neoSans = Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/NeoSans.ttf");
        return neoSans;
    }

    private static Typeface getNeoSansBoldFont() {
        if (neoSansBold == null)
            neoSansBold = Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/NeoSans-Bold.ttf");
        return neoSansBold;
    }

    /**
     * Gives each view the regular face; calling it with no views does nothing.
     */
    public static void apply(TextView... views) {
        for (TextView view : views)
            view.setTypeface(getNeoSansFont());
    }

    public static void applyBold(TextView... views) {
        for (TextView view : views)
            view.setTypeface(getNeoSansBoldFont());
    }
}
