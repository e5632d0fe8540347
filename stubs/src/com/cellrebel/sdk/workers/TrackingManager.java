package com.cellrebel.sdk.workers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the CellRebel SDK (it can't be had). Initialisation is kept per app in memory;
 * tracking and the tracked data live in the app's "cellrebel_sdk" preferences.
 */
public class TrackingManager {
    private static final Map<Context, String> clientKeys = new WeakHashMap<>();

    public interface ClearUserDataListener {
        void onResult(boolean success);
    }

    private static Context app(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("cellrebel_sdk", Context.MODE_PRIVATE);
    }

    private static synchronized boolean initialised(Context context) {
        return clientKeys.containsKey(app(context));
    }

    public static synchronized void init(Context context, String clientKey) {
        clientKeys.put(app(context), clientKey);
    }

    /** Tracks when initialised, which records data. */
    public static void startTracking(Context context) {
        if (initialised(context)) {
            state(context).edit().putBoolean("tracking", true).putLong("last_track", System.currentTimeMillis()).commit();
        }
    }

    public static void stopTracking(Context context) {
        state(context).edit().putBoolean("tracking", false).commit();
    }

    /** Clears the tracked data; it fails when the SDK was not initialised in this app. */
    public static void clearUserData(Context context, ClearUserDataListener listener) {
        boolean initialised = initialised(context);
        if (initialised) {
            state(context).edit().remove("last_track").commit();
        }
        listener.onResult(initialised);
    }
}
