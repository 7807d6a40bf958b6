package com.braveto.lifestyleindex.utils;

/**
 * Values kept in memory for the running process.
 */
public class Constant {
    /**
     * The last token fetched from the auth endpoint; the stored copy is the "Token" preference.
     */
    public static String TOKEN;
    /**
     * Set once the privacy policy has been accepted and the profile sent.
     */
    public static boolean IS_PROFILE;
}
