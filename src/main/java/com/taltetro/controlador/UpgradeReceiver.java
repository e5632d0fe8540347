package com.taltetro.controlador;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.PreferencesManager;
import com.taltetro.controlador.sdk.ThirdPartyManager;

import androidx.core.content.ContextCompat;

import java.util.Map;

/**
 * Syncs the Calldorado EULA and privacy-policy answers into the opt-in preferences, then starts
 * third-party libraries, migrating users once.
 */
public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("from UpgradeReceiver", "onReceive: ");

        PreferencesManager prefs = PreferencesManager.getInstance(context);
        Map<Calldorado.Condition, Boolean> conditions = Calldorado.e(context);
        boolean conditionsAccepted = false;

        // The null check avoids an unboxing crash when the condition is absent.
        if (conditions.get(Calldorado.Condition.EULA) != null) {
            prefs.setOptinEulaAccepted(conditions.get(Calldorado.Condition.EULA).booleanValue());
            conditionsAccepted = conditions.get(Calldorado.Condition.EULA);
        }
        if (conditions.get(Calldorado.Condition.PRIVACY_POLICY) != null) {
            prefs.setOptinPpAccepted(conditions.get(Calldorado.Condition.PRIVACY_POLICY).booleanValue());
            // When both conditions are present, the privacy-policy answer overrides the EULA
            // answer as the acceptance flag.
            conditionsAccepted = conditions.get(Calldorado.Condition.PRIVACY_POLICY);
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Migration runs only once; the flag is set below whether or not the user counted as
        // accepted.
        if (!defaultPrefs.getBoolean("dau_3rd_party_user_reloaded", false)) {
            Log.d("from UpgradeReceiver", "onReceive: migrating user ");
            // A granted coarse-location permission also counts as acceptance.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || conditionsAccepted) {
                // commit writes synchronously, so the flag is stored before the third parties
                // start.
                defaultPrefs.edit().putBoolean("accepted_key", true).commit();
                Log.d("from UpgradeReceiver", "onReceive: conditions accepted");

                OptinApi.Legality.e(context, true);
                ThirdPartyManager.runThirdParties(context, "upgrade");
            }
            defaultPrefs.edit().putBoolean("dau_3rd_party_user_reloaded", true).apply();

        } else {
            //No need for migration, just try to start the 3rd party libraries
            Log.d("from UpgradeReceiver", "onReceive: no need for migration, trying to start third parties");
            if (defaultPrefs.getBoolean("accepted_key", false)) {
                OptinApi.Legality.e(context, true);
            }
            ThirdPartyManager.runThirdParties(context, "upgrade");
        }
    }
}
