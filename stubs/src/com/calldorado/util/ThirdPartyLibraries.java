package com.calldorado.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the caller-ID SDK's state of the data partners' update opt-in, in its
 * "calldorado_sdk" preferences: 0 never asked, 1 accepted, 2 cancelled or later, 3 never again.
 */
public class ThirdPartyLibraries {
    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("calldorado_sdk", Context.MODE_PRIVATE);
    }

    /** The user declined, for now or for good. */
    public static boolean isBlocked(Context context) {
        int state = state(context).getInt("update_optin_state", 0);
        return state == 2 || state == 3;
    }

    /** The user did not refuse for good. */
    public static boolean isAllowed(Context context) {
        return state(context).getInt("update_optin_state", 0) != 3;
    }

    public static void setUpdateOptinState(Context context, int state) {
        state(context).edit().putInt("update_optin_state", state).commit();
    }
}
