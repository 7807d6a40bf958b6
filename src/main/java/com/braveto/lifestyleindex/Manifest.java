/*
 * Holds the custom permission that App demands of senders of accept and reject broadcasts.
 */
package com.braveto.lifestyleindex;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.braveto.lifestyleindex.permission.JPUSH_MESSAGE";
    }
}
