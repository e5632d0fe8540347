package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the configuration that the caller-ID SDK's server sends: read from, and written
 * to, the app's "calldorado_client_config" preferences; nothing is set until that file is.
 */
public class ClientConfig {
    private final SharedPreferences config;

    ClientConfig(Context context) {
        config = context.getSharedPreferences("calldorado_client_config", Context.MODE_PRIVATE);
    }

    public boolean isUpdateOptinHidden() {
        return config.getBoolean("update_optin_hidden", false);
    }

    public boolean isUpdateOptinEnabled() {
        return config.getBoolean("update_optin_enabled", false);
    }

    public String getUpdateOptinAudience() {
        return config.getString("update_optin_audience", null);
    }

    public String getUpdateOptinEvents() {
        return config.getString("update_optin_events", "");
    }

    public String getUpdateOptinDelays() {
        return config.getString("update_optin_delays", "");
    }

    public String getUpdateOptinTimestamps() {
        return config.getString("update_optin_timestamps", "");
    }

    public void setUpdateOptinTimestamps(String timestamps) {
        config.edit().putString("update_optin_timestamps", timestamps).apply();
    }

    /** Writes the configuration to disk. */
    public void save() {
        config.edit().putLong("saved_at", System.currentTimeMillis()).commit();
    }
}
