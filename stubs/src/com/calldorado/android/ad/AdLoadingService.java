package com.calldorado.android.ad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calldorado.Calldorado;

/** Stand-in for the caller-ID SDK's ad service (ads are not rebuilt): it counts each request by action. */
public class AdLoadingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Calldorado.sendStat(this, "ad_loading_" + (intent != null ? intent.getAction() : null));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
