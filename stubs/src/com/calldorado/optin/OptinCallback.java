package com.calldorado.optin;

import android.util.Log;

/** Stand-in for the opt-in library's callback, which OptinActivity calls as its screens go by. */
public class OptinCallback {
    private static final String TAG = "OptinCallback";

    public enum Screens {
        WELCOME_SCREEN, LOCATION_SCREEN
    }

    public enum Status {
        GRANTED, DENIED
    }

    /** The user accepted the terms. */
    public void a() {
        Log.d(TAG, "accepted");
    }

    /** A screen was passed. */
    public void b(Screens screens) {
        Log.d(TAG, "screen " + screens);
    }

    /** The flow is done. */
    public void c() {
        Log.d(TAG, "done");
    }

    /** The answer to a permission. */
    public void d(String permission, Status status) {
        Log.d(TAG, permission + " " + status);
    }
}
