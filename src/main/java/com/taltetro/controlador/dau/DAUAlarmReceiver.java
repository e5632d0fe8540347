/*
 * Handles the daily broadcast that DauAlarmScheduler schedules, sending a fixed set of Calldorado
 * stats for the day. Two stats go out on every run. The per-provider ones depend on
 * ThirdPartyManager.isProviderActive, the location permissions and OptinApi.Legality.a. Afterwards
 * it stores the current time under "dau_timestamp_of_last_run" in the default SharedPreferences.
 * DauAlarmScheduler.ranToday reads that value to decide whether the next registration waits a full
 * day.
 */
package com.taltetro.controlador.dau;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.ThirdPartyConstants;
import com.taltetro.controlador.sdk.ThirdPartyManager;

import java.util.Calendar;

public class DAUAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = DAUAlarmReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "DAUAlarm broadcast received, starting alarm");

        // These two stats are sent on each broadcast with no provider, permission or consent
        // check.
        Calldorado.sendStat(context, "daily_init_app_data");
        Calldorado.sendStat(context, "daily_init_data_partner_cellrebel");

        // Only the CUEBIQ block is gated on API 17 or later; on older devices none of its three
        // stats are sent.
        if (Build.VERSION.SDK_INT >= 17) {
            if(ThirdPartyManager.isProviderActive(context,
                    ThirdPartyConstants.Providers.CUEBIQ)) {
                Log.d(TAG, "Sending Cuebiq DAU");
                Calldorado.sendStat(context, "daily_init_data_partner_cu");
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Calldorado.sendStat(context, "dau_cu_location");
                }
                if (OptinApi.Legality.a(context)) {
                    Calldorado.sendStat(context, "dau_cu_consent");
                }
            }
        }

        // Unlike the block above, this one has no API-level check, so it runs on any version when
        // the provider is active.
        if(ThirdPartyManager.isProviderActive(context, ThirdPartyConstants.Providers.OPEN_SIGNAL)) {
            Log.d(TAG, "onReceive: os dau");

            Calldorado.sendStat(context, "daily_init_data_partner_os");
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Calldorado.sendStat(context, "dau_os_location");
            }
            if (OptinApi.Legality.a(context)) {
                Calldorado.sendStat(context, "dau_os_consent");
            }
        }

        //location is only reported when the fine location permission is granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Calldorado.sendStat(context, "dau_cellrebel_location");
        }

        //To make sure we have registered that the worker was just run so we don't do it again immediately.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("dau_timestamp_of_last_run", Calendar.getInstance().getTimeInMillis()).apply();

        Log.d(TAG, "onReceive: ");
    }



}
