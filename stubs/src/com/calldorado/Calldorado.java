package com.calldorado;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.calldorado.data.Setting;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the caller-ID SDK, an ad service that is not rebuilt here. It keeps what the app
 * hands it (conditions, settings toggles, stats, extras, the CCPA flag in the app's
 * "calldorado_sdk" preferences; the cleaner and the after-call view in memory) and answers from
 * that. Its screens: SettingsActivity (b) and AftercallActivity.
 */
public class Calldorado {
    public static final String DATA_CLEARED = "com.calldorado.android.intent.DATA_CLEARED";
    public static final String SETUP_AFTERCALL = "com.calldorado.android.intent.SETUP_AFTERCALL";
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    static CalldoradoCustomView customView;
    static CalldoradoThirdPartyCleaner cleaner;

    public enum Condition {
        EULA, PRIVACY_POLICY
    }

    public enum SettingsToggle {
        COMPLETED_CALL, MISSED_CALL, NO_ANSWER_CALL, UNKNOWN_CALL, NOTIFICATION_REMINDERS, REAL_TIME_CALLER_ID,
        TUTORIALS_ENABLED, CALLER_ID_FOR_CONTACTS, LOCATION_ENABLED
    }

    public interface FullCallback {
        void onInitDone(boolean enabled, String[] permissions, int[] grantResults);
    }

    static SharedPreferences state(Context context) {
        return context.getSharedPreferences("calldorado_sdk", Context.MODE_PRIVATE);
    }

    /** The conditions recorded so far. */
    public static Map<Condition, Boolean> e(Context context) {
        Map<Condition, Boolean> conditions = new HashMap<>();
        for (Condition condition : Condition.values()) {
            if (state(context).contains("condition_" + condition)) {
                conditions.put(condition, state(context).getBoolean("condition_" + condition, false));
            }
        }
        return conditions;
    }

    public static void a(Context context, Map<Condition, Boolean> conditions) {
        SharedPreferences.Editor editor = state(context).edit();
        for (Map.Entry<Condition, Boolean> condition : conditions.entrySet()) {
            editor.putBoolean("condition_" + condition.getKey(), condition.getValue());
        }
        editor.commit();
    }

    public static void n(Context context, Map<SettingsToggle, Boolean> toggles) {
        SharedPreferences.Editor editor = state(context).edit();
        for (Map.Entry<SettingsToggle, Boolean> toggle : toggles.entrySet()) {
            editor.putBoolean("toggle_" + toggle.getKey(), toggle.getValue());
        }
        editor.commit();
    }

    public static Setting getSettings(Context context) {
        Map<SettingsToggle, Boolean> toggles = new HashMap<>();
        for (SettingsToggle toggle : SettingsToggle.values()) {
            toggles.put(toggle, state(context).getBoolean("toggle_" + toggle, false));
        }
        return new Setting(toggles);
    }

    /** Calls back whether the SDK is enabled (both conditions accepted) and its permissions' state. */
    public static void r(Context context, FullCallback callback) {
        Map<Condition, Boolean> conditions = e(context);
        int[] grantResults = new int[PERMISSIONS.length];
        for (int i = 0; i < PERMISSIONS.length; i++) {
            grantResults[i] = context.checkSelfPermission(PERMISSIONS[i]);
        }
        callback.onInitDone(Boolean.TRUE.equals(conditions.get(Condition.EULA))
                && Boolean.TRUE.equals(conditions.get(Condition.PRIVACY_POLICY)), PERMISSIONS.clone(), grantResults);
    }

    /** Starts the SDK: it asks the app for its data cleaner and its after-call view. */
    public static void q(Context context) {
        state(context).edit().putBoolean("started", true).commit();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CLEANER_CLASS_SET_IT_ACTION"));
        context.sendBroadcast(new Intent(SETUP_AFTERCALL).setPackage(context.getPackageName()));
    }

    public static void o(Context context, Bundle extras) {
        SharedPreferences.Editor editor = state(context).edit();
        for (String key : extras.keySet()) {
            editor.putString("extra_" + key, String.valueOf(extras.get(key)));
        }
        editor.commit();
    }

    /** Opens the SDK's settings screen. */
    public static void b(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Counts the event. */
    public static void sendStat(Context context, String event) {
        synchronized (Calldorado.class) {
            SharedPreferences state = state(context);
            state.edit().putInt("stat_" + event, state.getInt("stat_" + event, 0) + 1).commit();
        }
    }

    public static void l(CalldoradoCustomView view) {
        customView = view;
    }

    /** Whether the SDK may sell the user's data (CCPA). */
    public static void c(Context context, boolean dataSaleAllowed) {
        state(context).edit().putBoolean("ccpa_data_sale_allowed", dataSaleAllowed).commit();
    }

    public static void p(Context context, CalldoradoThirdPartyCleaner thirdPartyCleaner) {
        cleaner = thirdPartyCleaner;
    }
}
