package com.taltetro.controlador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.opensignal.sdk.domain.b;

/**
 * Handles the Calldorado DATA_CLEARED broadcast.
 */
public class CalldoradoDataClearedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Acts only on the DATA_CLEARED action and when ForgetMeHelper.forgetMe returns non-null.
        // An exception from the call below is printed and swallowed, so the receiver does not
        // crash.
        if (intent != null && "com.calldorado.android.intent.DATA_CLEARED".equals(intent.getAction())
                && ForgetMeHelper.forgetMe(context) != null) {
            try {
                b.g(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
