/*
 * Applies a CCPA state change broadcast by the app. The new state goes to OptinApi, its negation
 * goes to Calldorado, and then the third-party SDKs run again.
 */
package com.taltetro.controlador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinApi;
import com.taltetro.controlador.sdk.ThirdPartyManager;

public class CCPABroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared ignoring case. The log line reads the extra with a default of
        // false even when the extra is absent.
        if (intent != null && "optin.action.ccpa.STATE_CHANGED".equalsIgnoreCase(intent.getAction())) {
            Log.d("CCPABroadcastReceiver", "onReceive: Received CCPA intent From App, enabled: " + intent.getBooleanExtra("ccpaState", false));
            // Nothing changes unless the "ccpaState" extra is present.
            if (intent.hasExtra("ccpaState")) {
                OptinApi.Legality.d(context, intent.getExtras().getBoolean("ccpaState"));
                Calldorado.c(context, !intent.getExtras().getBoolean("ccpaState"));
                ThirdPartyManager.runThirdParties(context, "");
            }
        }
    }
}
