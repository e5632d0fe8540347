/*
 * Decides from remote config flags and the OptinApi opt-in checks whether each data-collection SDK
 * runs, and deletes their user data on request. runThirdParties is the entry point: it registers
 * the daily alarm, then runs checkOpenSignal, checkCuebiq and checkCellRebel in that order. Each
 * of those starts or stops its SDK from its own check. DAUAlarmReceiver also uses
 * isProviderActive, so its stats follow the same rules. deleteUserData chains b.e and
 * TrackingManager.clearUserData and reports one result through DeleteCallback.
 */
package com.taltetro.controlador.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.calldorado.optin.OptinApi;
import com.calldorado.optin.ThirdPartyConstants;
import com.cellrebel.sdk.workers.TrackingManager;
import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taltetro.controlador.dau.DauAlarmScheduler;
import com.opensignal.sdk.domain.b;

public class ThirdPartyManager {
    private static final String TAG = ThirdPartyManager.class.getSimpleName();

    /**
     * A null context returns false before any config is read; otherwise the remote flag must be
     * on, OptinApi.Legality.c true and OptinApi.Legality.b false.
     */
    public static boolean isProviderActive(Context context, ThirdPartyConstants.Providers provider) {
        return context != null
                && ProviderConfig.forProvider(provider).isEnabled()
                && OptinApi.Legality.c(context)
                && !OptinApi.Legality.b(context);
    }

    private static void checkCuebiq(Context context, String source) {
        boolean conditionsAccepted = isProviderActive(context, ThirdPartyConstants.Providers.CUEBIQ);

        Log.d(TAG, "checkCuebiqConfiguration: conditionsAccepted = " + conditionsAccepted);


        // Initialization needs API 17 or later, but setDataCollectionEnabled below runs on every
        // version and gets false whenever the conditions fail.
        if (Build.VERSION.SDK_INT >= 17 && conditionsAccepted) {
            Log.d(TAG, "checkCuebiqConfiguration: initialize enableSDKCollection");
            CuebiqSDK.initialize(context);
        } else {
            Log.d(TAG, "checkCuebiqConfiguration: disableSDKCollection");
        }
        CuebiqSDK.setDataCollectionEnabled(context, conditionsAccepted);

        CuebiqConsentInit.updateCuebiq(context);
    }

    private static void checkOpenSignal(Context context, String source) {
        boolean conditionsAccepted = isProviderActive(context, ThirdPartyConstants.Providers.OPEN_SIGNAL);

        //initialize
        Log.d(TAG, "checkOpenSignalConfiguration: initialiseSdk");
        // b.c runs with this fixed string on every call, before and regardless of the conditions
        // result.
        b.c(context, "ZcOu4Bj19zuNLEJI9+hIz0eOFeJiTWYBLpTKkSMg/gblBR+tZuTtKgt7mf2FnRovLcu7WJHpqNMg/7zIaRjVUBopOW2y1HYTB+YTCHJgPz2V7Mb7maNRBQHWIT7KTntbIeLaoRaJYgumWp0N1VJjRuYAQvu+eQHQsN6j0Eh8XOBiFogXxIdpwfKaV3EXOy6XhT7frFtIAM/W/qpqL6UKuGPewmDXlEiEBAz3cUmWNj1zVknTAta09RErfKJOy9R4m/3EqUd9Zab5GjCjBtamMtL8V8n8nsA6kNjicy4izgrghHq8gLLVlfTiFOOn1FrrFzCo233LXV0tvqSH5wE3U/Vz0nlPtRlRR33iHhFM25FLvQpG/JJ0/tpF/C7YTvzuJyZv/LSPEaRGBlhh7ZKH2up40UQ4NrKfINc9Nvh6opQGjC09FLXhnSrKu3lZ84A5j8HQaFFbZwaeXVgfPOITqiXKa4yFPIycoc9aVHtShOhl5znFa0KSFyay8cop/HfiepYRVoha7itpaf0nIUh/uMVY5ZQUd3eUZQv77O2JWTE=");



        Log.d(TAG, "checkOpenSignalConfiguration: conditionsAccepted = " + conditionsAccepted);

        //start data collection if true and user has optin.
        //stop data collection if false
        if(conditionsAccepted) {
            //start the data collection
            if(!b.d(context)) {
                Log.d(TAG, "checkOpenSignalConfiguration: startDataCollection");
                b.f(context);
            }
        } else{
            // When conditions fail, b.g is called only if b.d returns true; otherwise nothing more
            // happens.
            Log.d(TAG, "checkOpenSignalConfiguration: isInOpenSignalProcess = " + b.d(context));
            //stop the data collection if in process
            if(b.d(context)){
                Log.d(TAG, "checkOpenSignalConfiguration: stopDataCollection");
                b.g(context);
            }
        }
    }

    public static void deleteUserData(Context context, DeleteCallback callback) {
        Log.d(TAG, "deleteUserData: ");
        // The b.e result decides whether b.g runs, but TrackingManager.clearUserData runs after it
        // either way.
        b.e(context, new com.opensignal.ve.c.c.a() {
            @Override
            public void onResult(boolean deleteSuccessful) {
                if (deleteSuccessful) {
                   try{
                       b.g(context);
                   }catch (Exception e){
                       e.printStackTrace();
                   }
                }


                // If clearUserData fails the result is false; otherwise the b.e result is passed
                // on while b.d returns true, and true is reported when it does not. Example: b.e
                // false, clear true, b.d false gives true.
                TrackingManager.clearUserData(context, newDeleteSuccesful -> {
                    if (newDeleteSuccesful) {
                        if (b.d(context)) {
                            callback.onResult(deleteSuccessful);
                        } else {
                            callback.onResult(true);
                        }
                    } else {
                        callback.onResult(false);
                    }
                });
            }
        });
    }

    public static void runThirdParties(Context context, String source){
        Log.d(TAG, "runThirdparties started from: " + source);
        DauAlarmScheduler.registerAlarm(context);
        checkOpenSignal(context, source);
        checkCuebiq(context, source);
        checkCellRebel(context);
    }

    private static void checkCellRebel(Context context) {
        // This check skips isProviderActive, reading "cellrebel_enable" directly and applying the
        // same two OptinApi checks.
        boolean cellRebelEnabled = FirebaseRemoteConfig.getInstance().getBoolean("cellrebel_enable");
        boolean conditionsAccepted = cellRebelEnabled
                && !OptinApi.Legality.b(context)
                && OptinApi.Legality.c(context);

        // start tracking only when enabled remotely and the opt-in conditions hold
        if (conditionsAccepted) {
            TrackingManager.startTracking(context);
        } else {
            // stopTracking is called on every run where the conditions fail.
            TrackingManager.stopTracking(context);

        }
    }


    /**
     * Receives the single combined outcome of deleteUserData; ThirdPartyDataCleaner maps it to its
     * listener.
     */
    public interface DeleteCallback {
        public void onResult(boolean deleteSuccessful);
    }
}
