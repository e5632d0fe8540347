package com.calldorado.optin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calldorado.optin.lists.ThirdPartyList;

/**
 * Stand-in for the opt-in library's entry points: the opt-in flow (OptinActivity, started for
 * result 2800 until the user accepts), its consent texts, and the legal state, kept in the
 * opt-in preferences and the app's "optin_legality" preferences.
 */
public class OptinApi {
    public static final int REQUEST_CODE = 2800;
    static boolean showing;

    public static void e(Activity activity, ThirdPartyList thirdPartyList, OptinCallback callback) {
        if (Legality.a(activity)) {
            return;
        }
        OptinActivity.callback = callback;
        showing = true;
        activity.startActivityForResult(new Intent(activity, OptinActivity.class)
                .putExtra(Utils.EXTRA_THIRD_PARTY_LIST, thirdPartyList), REQUEST_CODE);
    }

    /** The text of the expansion notice. */
    public static String a(Context context) {
        return context.getString(R.string.cdo_expansion_notice_text);
    }

    /** The text of the consent notice. */
    public static String b(Context context) {
        return context.getString(R.string.cdo_consent_notice_text);
    }

    /** Whether the opt-in flow is showing. */
    public static boolean c() {
        return showing;
    }

    public static class Legality {
        private static SharedPreferences state(Context context) {
            return context.getSharedPreferences("optin_legality", Context.MODE_PRIVATE);
        }

        /** Both the EULA and the privacy policy are accepted. */
        public static boolean a(Context context) {
            PreferencesManager preferences = PreferencesManager.getInstance(context);
            return preferences.isOptinEulaAccepted() && preferences.isOptinPpAccepted();
        }

        /** The user opted out of the sale of data (CCPA). */
        public static boolean b(Context context) {
            return state(context).getBoolean("ccpa_opted_out", false);
        }

        /** The user consented to the data partners. */
        public static boolean c(Context context) {
            return state(context).getBoolean("third_party_consent", false);
        }

        public static void d(Context context, boolean optedOut) {
            state(context).edit().putBoolean("ccpa_opted_out", optedOut).commit();
        }

        public static void e(Context context, boolean consent) {
            state(context).edit().putBoolean("third_party_consent", consent).commit();
        }
    }
}
