/*
 * Registers a repeating, inexact, wake-up alarm that broadcasts to DAUAlarmReceiver about once a
 * day, and does nothing if a matching PendingIntent already exists. The first trigger depends on
 * the last-run timestamp that the receiver writes. It is two minutes from now if the receiver has
 * not run today, and a full day from now if it has.
 */
package com.taltetro.controlador.dau;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Calendar;

public class DauAlarmScheduler {
    private static final String TAG = DauAlarmScheduler.class.getSimpleName();

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null instead of creating one, so this only checks;
     * the request code 0 and the intent must match the ones used in registerAlarm.
     */
    private static boolean isAlarmRegistered(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, DAUAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE) != null;
    }

    private static boolean ranToday(SharedPreferences prefs) {
        long ts = prefs.getLong("dau_timestamp_of_last_run", 0);
        if (ts == 0)
            return false;

        Calendar nowCal = Calendar.getInstance();
        Calendar dauWorkerlastRunCal = Calendar.getInstance();
        nowCal.setTimeInMillis(System.currentTimeMillis());
        dauWorkerlastRunCal.setTimeInMillis(ts);

        // Both day of year and year must match in the default time zone, so the same day-of-year
        // in a different year counts as not run today.
        if (nowCal.get(Calendar.DAY_OF_YEAR) == dauWorkerlastRunCal.get(Calendar.DAY_OF_YEAR) && nowCal.get(Calendar.YEAR) == dauWorkerlastRunCal.get(Calendar.YEAR))
            return true;

        return false;
    }

    public static void registerAlarm(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (!isAlarmRegistered(context)) {

            Log.d(TAG, "registerAlarm: ");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, DAUAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Example: last run at 09:00 today and registerAlarm called at 15:00 gives a first
            // trigger at 15:00 tomorrow; with no stored timestamp it is 15:02 today.
            if(ranToday(prefs)){
                Log.d(TAG, "registerAlarm: add a day to the alarm");
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
            }else{
                cal.add(Calendar.MINUTE, 2);
                Log.d(TAG, "registerAlarm: add some minutes to alarm");
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
            Log.d(TAG, "registerAlarm: date = " + DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString());

        } else {
            Log.d(TAG, "registerAlarm: already registered");
        }
    }

}
