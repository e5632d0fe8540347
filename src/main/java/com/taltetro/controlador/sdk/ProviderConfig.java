/*
 * Wraps one provider's remote on/off flag read from FirebaseRemoteConfig. CUEBIQ reads
 * "cu_enabled", while OPEN_SIGNAL and any other provider read "os_enable". The flag is read on
 * each forProvider call, so every ThirdPartyManager.isProviderActive check sees the currently
 * activated config.
 */
package com.taltetro.controlador.sdk;

import com.calldorado.optin.ThirdPartyConstants;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ProviderConfig {
    private boolean enabled;

    private ProviderConfig(boolean enabled, String conditions) {
        this.enabled = enabled;
    }

    public static ProviderConfig forProvider(ThirdPartyConstants.Providers provider) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        switch (provider) {
            case CUEBIQ:
                return new ProviderConfig(remoteConfig.getBoolean("cu_enabled"),
                        remoteConfig.getString("cu_conditions"));

            case OPEN_SIGNAL:
                return new ProviderConfig(remoteConfig.getBoolean("os_enable"),
                        remoteConfig.getString("os_conditions"));

            // Providers other than the two above fall back to the OPEN_SIGNAL keys.
            default:
                return new ProviderConfig(remoteConfig.getBoolean("os_enable"),
                        remoteConfig.getString("os_conditions"));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
