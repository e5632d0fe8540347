/*
 * Reads the stored consent flow and accepted flag from the default SharedPreferences, maps them to
 * a CuebiqSDK consent flow and text, and reports them with CuebiqSDK.userUpdatedConsentGranting.
 * Both methods share the static fields, and each call overwrites them. initCuebiq reports only an
 * accepted consent. updateCuebiq, which ThirdPartyManager.checkCuebiq calls, also reports a
 * refusal.
 */
package com.taltetro.controlador.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.calldorado.optin.OptinApi;
import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.taltetro.controlador.R;

public class CuebiqConsentInit {
    public static String flowKey = "flow_key";
    public static String acceptedKey = "accepted_key";
    private static int flow;
    private static boolean accepted;
    private static String consentText;
    private static SharedPreferences prefs;


    public static void initCuebiq(Context context) {
        String TAG = "CuebiqInitClass";
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Accepted needs the stored flag to be true and OptinApi.Legality.b to be false; a missing
        // flag reads as false.
        accepted = prefs.getBoolean(acceptedKey, false)
                && !OptinApi.Legality.b(context);

        flow = prefs.getInt(flowKey, 0);
        CuebiqSDK.RegulationConsentFlow consentFlow;
        // Flow 1 maps to EXPANSION_NOTICE, 2 to SETTINGS with the app's delete-data string, and
        // anything else to CONSENT_NOTICE, including the default 0 when nothing is stored.
        switch (flow) {
            case 1:
                consentFlow = CuebiqSDK.RegulationConsentFlow.EXPANSION_NOTICE;
                consentText = OptinApi.a(context);
                break;
            case 2:
                consentFlow = CuebiqSDK.RegulationConsentFlow.SETTINGS;
                consentText = context.getResources().getString(R.string.cdo_delete_data_string);
                break;
            default:
                consentFlow = CuebiqSDK.RegulationConsentFlow.CONSENT_NOTICE;
                consentText = OptinApi.b(context);
                break;
        }
        Log.d(TAG, "initCuebiq: consent flow = " + flow);
        Log.d(TAG, "initCuebiq: consent accepted = " + accepted);
        Log.d(TAG, "initCuebiq: consent text  = " + consentText);
        // When not accepted, no consent call is made at all from this method.
        if (accepted) {
            CuebiqSDK.userUpdatedConsentGranting(context, accepted, consentFlow, consentText);
        }

    }

    public static void updateCuebiq(Context context) {
        String TAG = "CuebiqInitClass";

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        accepted = prefs.getBoolean(acceptedKey, false)
                && !OptinApi.Legality.b(context);

        flow = prefs.getInt(flowKey, 0);
        CuebiqSDK.RegulationConsentFlow consentFlow;
        switch (flow) {
            case 1:
                consentFlow = CuebiqSDK.RegulationConsentFlow.EXPANSION_NOTICE;
                consentText = OptinApi.a(context);
                break;
            case 2:
                consentFlow = CuebiqSDK.RegulationConsentFlow.SETTINGS;
                consentText = context.getResources().getString(R.string.cdo_delete_data_string);
                break;
            default:
                consentFlow = CuebiqSDK.RegulationConsentFlow.CONSENT_NOTICE;
                consentText = OptinApi.b(context);
                break;
        }
        Log.d(TAG, "updateCuebiq: consent flow = " + flow);
        Log.d(TAG, "updateCuebiq: consent accepted = " + accepted);
        Log.d(TAG, "updateCuebiq: consent text  = " + consentText);

        // Called on every run regardless of accepted, so a stored refusal or a true
        // OptinApi.Legality.b is reported as false.
        CuebiqSDK.userUpdatedConsentGranting(context, accepted, consentFlow, consentText);
    }
}
