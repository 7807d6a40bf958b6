package cn.jiguang.c;

import android.util.Log;

/** STAND-IN for the push SDK's logger: debug, error and warning lines to the Android log. */
public class d {
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.w(tag, msg);
    }
}
