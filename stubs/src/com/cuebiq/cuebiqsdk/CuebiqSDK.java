package com.cuebiq.cuebiqsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Cuebiq SDK (it can't be had): it keeps, in the app's "cuebiq_sdk"
 * preferences, whether it was initialised, whether it collects, and the consent last given.
 */
public class CuebiqSDK {
    public enum RegulationConsentFlow {
        CONSENT_NOTICE, EXPANSION_NOTICE, SETTINGS
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("cuebiq_sdk", Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {
        state(context).edit().putBoolean("initialized", true).commit();
    }

    public static void setDataCollectionEnabled(Context context, boolean enabled) {
        state(context).edit().putBoolean("collection_enabled", enabled).commit();
    }

    public static void userUpdatedConsentGranting(Context context, boolean granted, RegulationConsentFlow flow, String text) {
        state(context).edit().putBoolean("consent_granted", granted).putString("consent_flow", flow.name())
                .putString("consent_text", text).commit();
    }
}
