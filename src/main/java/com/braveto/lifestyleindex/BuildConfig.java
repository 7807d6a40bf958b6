package com.braveto.lifestyleindex;

/**
 * Build switches. aapt makes no BuildConfig, so it lives with the sources.
 */
public final class BuildConfig {
    /**
     * Turns on the Logs output (debug build).
     */
    public static final boolean DEBUG_MODE = true;
}
