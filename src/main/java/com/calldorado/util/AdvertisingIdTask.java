/*
 * Looks up the device's advertising ID info on a background thread through AdvertisingIdClient and
 * hands the result to a listener given at construction. doInBackground calls the fetch, which
 * turns any failure into a null result. onPostExecute casts that result back to Info and passes
 * it, possibly null, to the listener.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.ReceiverCallNotAllowedException;
import android.os.AsyncTask;

import com.calldorado.android.CalldoradoLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * AsyncTask which fetches the advertising ID from the device
 * The new ID will be recieved by the listener in onAdvertisingIdReceived
 */
public class AdvertisingIdTask extends AsyncTask {

    private static final String TAG = AdvertisingIdTask.class.getSimpleName();

    private Context context;
    private AdvertisingIdListener listener;


    /**
     * Interface which returns the advertising id internally
     */
    public interface AdvertisingIdListener {
        void onAdvertisingIdReceived(Info advertisingId);
    }


    /**
     * Creates a new AsyncTask which will fetch the advertising ID from the device
     */
    public AdvertisingIdTask(Context context, String s, AdvertisingIdListener listener) {
        // The string argument is only logged. The listener must be non-null, because onPostExecute
        // calls it without a check.
        this.context = context;
        this.listener = listener;
        CalldoradoLog.debug(TAG, "contstructed from = " + s);
    }


    /**
     * Each of the four caught exceptions is printed and gives a null return, so callers see null
     * rather than an exception.
     */
    private Info fetchAdvertisingId() {
        CalldoradoLog.debug(TAG, "doInBackground()");
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (ReceiverCallNotAllowedException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected Info doInBackground(Object... params) {
        return fetchAdvertisingId();
    }


    @Override
    protected void onPostExecute(Object result) {
        Info adInfo = (Info) result;

        CalldoradoLog.debug(TAG, "onPostExecute()");
        super.onPostExecute(adInfo);
        // Runs on the main thread, and adInfo is null when the fetch failed.
        listener.onAdvertisingIdReceived(adInfo);
    }

}
