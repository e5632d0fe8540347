/*
 * Creates a fresh NoteSaveView with the receiving context for every broadcast it gets and passes
 * it to Calldorado.l.
 */
package com.taltetro.controlador.nativefield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.Calldorado;

public class SetupFragmentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Calldorado.l(new NoteSaveView(context));
    }
}
