/*
 * Loads FirebaseRemoteConfig settings and defaults, then fetches and activates remote values and,
 * on success, starts the third-party providers. The calls run as a chain. initRemoteConfig applies
 * the settings and XML defaults, the defaults task calls fetchValues when it completes, and the
 * fetch calls onFetchComplete when it completes. The remoteConfig field links the steps, and
 * fetchValues calls initRemoteConfig again if it is still null.
 */
package com.taltetro.controlador.sdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.calldorado.optin.OptinApi;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.taltetro.controlador.R;

public class RemoteConfigFetcher {
    private static final String TAG = RemoteConfigFetcher.class.getSimpleName();
    private FirebaseRemoteConfig remoteConfig;

    private void fetchValues(AppCompatActivity activity) {
        if (remoteConfig != null) {
            // The listener is bound to the activity, so under the Tasks API it is removed when the
            // activity stops and a later result is dropped.
            remoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> onFetchComplete(activity, task));
        } else {
            initRemoteConfig(activity);
        }
    }

    private void onFetchComplete(AppCompatActivity activity, Task task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "fetchRemoteConfigData: OS_ENABLE = " + remoteConfig.getBoolean("os_enable"));
            Log.d(TAG, "fetchRemoteConfigData: OS_CONDITIONS = " + remoteConfig.getString("os_conditions"));
            Log.d(TAG, "fetchRemoteConfigData: CU_CONDITIONS = " + remoteConfig.getString("cu_conditions"));
            Log.d(TAG, "fetchRemoteConfigData: CU_ENABLE = " + remoteConfig.getString("cu_enabled"));
            Log.d(TAG, "fetchRemoteConfigData: REOPTIN_DAYS = " + remoteConfig.getString("reoptin_days"));
            Log.d(TAG, "fetchRemoteConfigData: REOPTIN_HOURS_INTERVAL = " + remoteConfig.getString("reoptin_hours_interval"));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // The re-opt-in values are stored as strings under the same key names they have in
            // remote config.
            prefs.edit().putString("reoptin_days", remoteConfig.getString("reoptin_days")).apply();
            prefs.edit().putString("reoptin_hours_interval", remoteConfig.getString("reoptin_hours_interval")).apply();

            // Third parties start only when OptinApi.c() is false; a failed fetch never starts
            // them from here.
            if (activity != null && !OptinApi.c()) {
                ThirdPartyManager.runThirdParties(activity, "Firebase");
            }
        } else {
            Log.d(TAG, "Firebase fetch failed");
        }
    }

    private void onDefaultsApplied(AppCompatActivity activity, Task task) {
        fetchValues(activity);
    }

    public void initRemoteConfig(AppCompatActivity activity) {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // A zero minimum interval makes every fetchAndActivate go to the server rather than reuse
        // a cached fetch.
        builder.setMinimumFetchIntervalInSeconds(0);
        FirebaseRemoteConfigSettings remoteConfigSettings = builder.build();

        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener(task -> onDefaultsApplied(activity, task));
    }

}
