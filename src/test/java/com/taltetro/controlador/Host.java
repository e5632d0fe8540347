/*
 * Acts as the host for the Robolectric tests. start() nulls the static singletons of four classes
 * by reflection and then registers the androidx start-up provider, so library initialisers run as
 * they would in a new process. It is meant to be called first in every test set-up.
 * installPlayStore adds a store package whose install referrer service binds to a local
 * GetInstallReferrerService. idleUntil waits for answers that arrive from other threads.
 */
package com.taltetro.controlador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.calldorado.optin.PreferencesManager;
import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.taltetro.controlador.volley.VolleyQueue;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Plays the host's part under Robolectric: what Android does before the app runs (the manifest's
 * start-up provider), the Play Store's referrer service, and a fresh process for each test (the
 * app's and the libraries' singletons are dropped, as a new process would have them).
 */
public final class Host {
    private Host() {
    }

    /** A new process: its singletons are gone, WorkManager starts from the manifest's provider. */
    public static void start() {
        // Only static, non-primitive fields whose type is the class itself or Context are cleared.
        // These hold the cached instance and its context, while other statics stay untouched.
        for (Class<?> type : new Class<?>[]{PreferencesManager.class, VolleyQueue.class, AppInitializer.class, WorkManagerImpl.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                        && (field.getType() == type || field.getType() == android.content.Context.class)) {
                    try {
                        field.setAccessible(true);
                        // The field is static, so the target object is null. If the field were
                        // final, set would throw IllegalAccessException, and the test would fail
                        // with an IllegalStateException.
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // The authority is the package name plus ".androidx-startup", the one the start-up
        // provider is declared with, so its initialisers, WorkManager among them, run against the
        // new application.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.taltetro.controlador.androidx-startup");
    }

    /** The Play Store with its install referrer service, answering the system property "playstore.referrer". */
    public static void installPlayStore(Application app) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(83_000_000);
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // The service is registered and given the referrer bind action, so a client's bind intent
        // resolves to it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding to that component returns the binder of a service created in this process, so
        // the referrer answers come from local code.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new GetInstallReferrerService().onBind(null));
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The loop polls up to 200 times, 25 ms apart, about five seconds in all, and then stops
        // without failing; the caller's assertion reports the result.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // A last idle delivers anything posted after the final check.
        ShadowLooper.idleMainLooper();
    }
}
