/*
 * Reports whether the device's Android API level is at least apiLevel.
 */
package com.braveto.lifestyleindex.utils;

import android.os.Build;

public class Compat {

    public static boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
