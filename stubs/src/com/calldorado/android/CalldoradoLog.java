package com.calldorado.android;

import android.util.Log;

/** Stand-in for the caller-ID SDK's logger: it writes to the Android log. */
public class CalldoradoLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
