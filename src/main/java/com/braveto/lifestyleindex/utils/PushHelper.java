/*
 * Declares one static method that takes a Context; its body runs no statements.
 */
package com.braveto.lifestyleindex.utils;

import android.content.Context;

public class PushHelper {

    public static void registerForPushNotificaiton(Context context) {
    }

}
