package com.taltetro.controlador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calldorado.Calldorado;
import com.cellrebel.sdk.workers.TrackingManager;
import com.taltetro.controlador.sdk.CuebiqConsentInit;
import com.taltetro.controlador.sdk.ThirdPartyDataCleaner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

/**
 * Application subclass that starts the SDKs and registers the receiver for the cleaner broadcast.
 * Everything after the OpenSignal check depends on that check returning false.
 */
public class NotasApplicationClass extends MultiDexApplication {
    // Receiver that hands the data cleaner to Calldorado

    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new cleaner instance is handed over on every broadcast received.
            Calldorado.p(context, new ThirdPartyDataCleaner());
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        com.google.firebase.FirebaseApp.initializeApp(this);

        // OpenSignal initialization
        try {
            // Init failures are only logged, so the rest of onCreate still runs.
            com.opensignal.sdk.domain.b.c(
                    getApplicationContext(),
                    "YOUR_OPENSIGNAL_CONFIG_KEY"
            );

            // When this returns true, onCreate ends here: no Cuebiq init, no cleaner receiver and
            // no CellRebel tracking.
            if (com.opensignal.sdk.domain.b.d(this)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SDK Initialization
        CuebiqConsentInit.initCuebiq(this);

        // Setting the listener for the cleaner class broadcast.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // The action string must match the one sent by whoever broadcasts the cleaner request.
        IntentFilter filter = new IntentFilter("CLEANER_CLASS_SET_IT_ACTION");
        broadcastManager.registerReceiver(clearReceiver, filter);

        TrackingManager.init(this, "YOUR_CELLREBEL_CLIENT_KEY");
    }


}
