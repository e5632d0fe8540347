package com.calldorado.util;

import android.content.Context;
import android.os.PowerManager;
import android.preference.PreferenceManager;

/** Stand-in for the caller-ID SDK's device helpers. */
public class DeviceUtils {
    /** The screen is on. */
    public static boolean isActive(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && power.isInteractive();
    }

    /** No campaign referred the install: the stored referrer is absent or organic. */
    public static boolean isOrganicUser(Context context) {
        String referrer = PreferenceManager.getDefaultSharedPreferences(context).getString("REFERRER_DATA", "");
        return referrer.isEmpty() || referrer.contains("utm_medium=organic");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
