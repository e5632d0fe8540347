package com.opensignal.sdk.domain;

import android.content.Context;
import android.content.SharedPreferences;

import com.opensignal.ve.c.c.a;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the OpenSignal SDK's entry points (the SDK can't be had). Per app: whether it was
 * initialised and whether its process work, the data collection, runs in this process are kept in
 * memory; the collected data lives in the app's "opensignal_sdk" preferences.
 */
public class b {
    private static final Map<Context, String> configKeys = new WeakHashMap<>();
    private static final Map<Context, Boolean> collecting = new WeakHashMap<>();

    private static Context app(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences data(Context context) {
        return context.getSharedPreferences("opensignal_sdk", Context.MODE_PRIVATE);
    }

    /** Initialises the SDK with the app's config key. */
    public static synchronized void c(Context context, String configKey) {
        configKeys.put(app(context), configKey);
    }

    /** Whether the SDK's process work (data collection) runs in this process. */
    public static synchronized boolean d(Context context) {
        return collecting.containsKey(app(context));
    }

    /** Deletes the collected data; it fails when the SDK was not initialised in this app. */
    public static void e(Context context, a callback) {
        boolean initialised;
        synchronized (b.class) {
            initialised = configKeys.containsKey(app(context));
        }
        if (initialised) {
            data(context).edit().clear().commit();
        }
        callback.onResult(initialised);
    }

    /** Starts the data collection, which records a measurement. */
    public static synchronized void f(Context context) {
        if (configKeys.containsKey(app(context))) {
            collecting.put(app(context), true);
            data(context).edit().putLong("last_measurement", System.currentTimeMillis()).commit();
        }
    }

    /** Stops the data collection. */
    public static synchronized void g(Context context) {
        collecting.remove(app(context));
    }
}
