/*
 * Forwards verbose messages to android.util.Log only when BuildConfig.DEBUG_MODE is true, so
 * builds with it off print nothing. The one-argument form tags messages with TAG.
 */
package com.braveto.lifestyleindex.utils;

import android.util.Log;

import com.braveto.lifestyleindex.BuildConfig;

public class Logs {
    public final static String TAG = "LifeStyle";
    public static final boolean debug = BuildConfig.DEBUG_MODE;

    public static void v(String tag, String message) {
        if (debug) {
            Log.v(tag, message);
        }

    }

    public static void v(String tag, String message, Throwable t) {
        if (debug) {
            Log.v(tag, message, t);
        }

    }

    public static void v(String msg) {
        if (debug)
            Log.v(TAG, msg);

    }

}
