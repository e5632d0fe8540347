package com.google.android.finsky.externalreferrer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the Play Store's install referrer service (the store is a host, not here). It
 * answers, on the installreferrer library's own service interface, the referrer that the system
 * property "playstore.referrer" gives, and the time this service was created as the install
 * time. The start and the tests install it as the host's part under the package
 * com.android.vending.
 */
public class GetInstallReferrerService extends Service {
    private final long createdSeconds = System.currentTimeMillis() / 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", System.getProperty("playstore.referrer", ""));
                answer.putLong("referrer_click_timestamp_seconds", createdSeconds);
                answer.putLong("install_begin_timestamp_seconds", createdSeconds);
                return answer;
            }
        };
    }
}
