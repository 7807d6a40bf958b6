package com.braveto.lifestyleindex.utils;

import android.os.Build;

/**
 * Static wrappers over Build.VERSION.SDK_INT.
 */
public final class Compatibility {

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @param apiLevel the API level to check against.
     * @return true when the current platform's API level is equal to or greater than apiLevel.
     */
    public static boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * @param apiLevel the API level to check against.
     * @return true when the current platform's API level is greater than apiLevel.
     */
    public static boolean isForwardCompatible(int apiLevel) {
        // For apiLevel 21 this is false on 21 and true from 22.
        return Build.VERSION.SDK_INT > apiLevel;
    }

    /**
     * @param apiLevel the API level to check against.
     * @return true when the current platform's API level is less than apiLevel.
     */
    public static boolean isBackwardCompatible(int apiLevel) {
        // Always the exact negation of isCompatible for the same apiLevel.
        return Build.VERSION.SDK_INT < apiLevel;
    }
}
