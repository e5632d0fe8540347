/*
 * Performs the cleaning step for CalldoradoThirdPartyCleaner by running
 * ThirdPartyManager.deleteUserData. Its single combined result goes to the listener
 * asynchronously: onAllDone when true, onAllFail otherwise.
 */
package com.taltetro.controlador.sdk;

import android.content.Context;
import android.util.Log;

import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;

public class ThirdPartyDataCleaner extends CalldoradoThirdPartyCleaner {
    @Override
    public void doCleaningWork(Context context, ThirdPartyListener listener) {
        Log.d(TAG, "doCleaningWork: ");
        ThirdPartyManager.deleteUserData(context, new ThirdPartyManager.DeleteCallback() {
            @Override
            public void onResult(boolean deleteSuccesfull) {
                Log.d(TAG, "deleteSuccesfull: " + deleteSuccesfull);

                if (deleteSuccesfull) {
                    listener.onAllDone();
                } else {
                    listener.onAllFail();
                }
            }
        });
    }
}
