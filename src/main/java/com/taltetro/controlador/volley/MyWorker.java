/*
 * Runs as a WorkManager worker that reports the install referrer to a remote endpoint during the
 * first day after its first run. Building the worker starts an install-referrer connection whose
 * callback stores REFERRER_DATA once. doWork retries until that key exists. On its first pass it
 * posts the referrer with a bx--prefixed id to the data endpoint; on later passes it posts to the
 * verify endpoint with the stored id as is. Once a day has passed since TIMESTART, doWork cancels
 * all work. The id and referrer keys are the same default shared preferences that FirstLaunch
 * uses, and requests go through VolleyQueue.
 */
package com.taltetro.controlador.volley;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.WorkManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWorker extends Worker implements InstallReferrerStateListener {
    /**
     * Set only by the OK branch of the connection callback; until then it is null.
     */
    ReferrerDetails referrerDetails;
    private String androidVersion = Build.VERSION.RELEASE;
    private Context context;
    InstallReferrerClient referrerClient;
    public MyWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);
        this.context = appContext;
        Log.d("MyWorker", "MyWorker: ");

        // Each worker instance opens its own connection as soon as it is built, and WorkManager
        // builds a new instance for each run and retry. The result arrives asynchronously and can
        // come after doWork has already checked REFERRER_DATA.
        referrerClient = InstallReferrerClient.newBuilder(appContext).build();
        referrerClient.startConnection(this);


    }
    /**
     * Stores the server-issued id with apply, which updates memory at once and writes to disk in
     * the background, unlike the commit in FirstLaunch's copy.
     */
    private synchronized static void saveDeviceId(Context context, String deviceId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_id", deviceId);
        editor.apply();
    }
    /**
     * The first call records the current time under TIMESTART, and every later call returns that
     * same value, so the one-day window starts at the first doWork rather than at install.
     */
    private long getFirstLaunchTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (!sp.contains("TIMESTART")) {
            sp.edit().putLong("TIMESTART", System.currentTimeMillis()).apply();
            // Reading straight after apply returns the new value, because apply updates the
            // in-memory map immediately.
            return sp.getLong("TIMESTART", 0);
        } else {
            return sp.getLong("TIMESTART", 0);
        }
    }
    /**
     * Uses the same lookup order as FirstLaunch.getDeviceId: the stored device_id, then
     * ANDROID_ID, then a random UUID, with the chosen value saved.
     */
    public synchronized static String getDeviceId(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String deviceId = prefs.getString("device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }
    private void sendReferrer(String referrer) {
        // These logs run before the empty check, and the getDeviceId call here can itself create
        // and store an id.
        Log.d("MyWorker", "sendWorkPostRequest: " + getDeviceId(context));
        Log.d("MyWorker", "sendWorkPostRequest: " + referrer);
        Log.d("MyWorker", "sendWorkPostRequest: " + androidVersion);
        if (referrer.isEmpty()) {
            return;
        }try {
            JSONObject jsonRequest = new JSONObject();
            // Any id containing "b1-" is routed to sendReferrerRepeat. For example, "b1-42" goes
            // to verify, while a raw ANDROID_ID "f00d" is posted below as "bx-f00d".
            if (getDeviceId(context).contains("b1-")) {
                sendReferrerRepeat(referrer);
            }
            else{
                jsonRequest.put("client_id", "bx-" + getDeviceId(context));
                jsonRequest.put("install_referrer", referrer);
                jsonRequest.put("android_version", androidVersion);
                // The package name is a fixed literal, not read from the context.
                jsonRequest.put("pckage_name", "com.taltetro.controlador");
                Log.d("MyWorker", "sendWorkPostRequest: " + jsonRequest.toString());

                JsonObjectRequest request = new JsonObjectRequest(
                        Request.Method.POST,
                        "https://ltv.calldorado.com/data",
                        jsonRequest,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // client_id is saved before msg is read, so a reply that lacks msg
                                // still keeps the saved id. A reply missing either key ends in the
                                // empty catch.
                                try {
                                    if (response != null) {
                                        if (response.getString("client_id") != null) {
                                            String clientId = response.getString("client_id");
                                            Log.d("MyWorker", "onResponse: " + clientId);
                                            // The next run's "b1-" test sees this server value
                                            // instead of the local one.
                                            saveDeviceId(context, clientId);
                                        }
                                        Log.d("MyWorker", "onResponse: " + response.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
                VolleyQueue.getInstance(context).add(request);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }private void sendReferrerRepeat(String referrer) {
        // Posts to the verify endpoint with the stored id unchanged, without the bx- prefix; an
        // empty referrer sends nothing.
        if (referrer.isEmpty()) {
            return;
        }try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("client_id", getDeviceId(context));
            jsonRequest.put("install_referrer", referrer);
            jsonRequest.put("android_version", androidVersion);
            jsonRequest.put("pckage_name", "com.taltetro.controlador");
            Log.d("MyWorker", "sendWorkPostRequestRepeat: " + jsonRequest.toString());

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://ltv.calldorado.com/data/verify",
                    jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The reply's msg is only logged; unlike sendReferrer, nothing from
                            // the reply is stored.
                            if (response != null ) {
                                try {
                                    Log.d("MyWorker", "onResponse: " + response.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                // Returns the base headers unchanged, so the request carries the same headers it
                // would have without this override.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return super.getHeaders();
                }
            };
            VolleyQueue.getInstance(context).add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        Log.d("MyWorker", "doWork: ");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // Check if 1 day has passed since the first run
        if (System.currentTimeMillis() >= (getFirstLaunchTime() + DateUtils.DAY_IN_MILLIS)) {
            // For example, with TIMESTART at t, any run at t plus 24 hours or later cancels every
            // unfinished WorkManager job of the app, this one included, and still returns success.
            WorkManager.getInstance().cancelAllWork();
        }

        else {

                Log.d("MyWorker", "doWork: test");
                // first_launch defaults to true. It is cleared after the first attempt even when
                // the stored referrer was empty and nothing was sent, so every later run takes the
                // repeat path.
                boolean firstLaunch = settings.getBoolean("first_launch", true);
                if (firstLaunch) {
                        // Until the referrer connection has stored REFERRER_DATA, the run is retried.
                        if (!settings.contains("REFERRER_DATA")) {
                            // WorkManager schedules the retry with this request's backoff policy,
                            // and the new worker reconnects to the referrer service.
                            return ListenableWorker.Result.retry();
                        }
                        // An empty REFERRER_DATA makes both send methods return without a request.
                        sendReferrer(settings.getString("REFERRER_DATA", ""));

                    // sendReferrer only queues the request, so the flag is cleared whether or not
                    // the post later succeeds.
                    settings.edit().putBoolean("first_launch", false).apply();

                }
                else {
                    // Every run after the first, inside the one-day window, posts the stored
                    // referrer again; an absent key reads as "" and sends nothing.
                    sendReferrerRepeat(settings.getString("REFERRER_DATA", ""));

                }
            }

            // Success is returned on the cancel path and on both send paths; only a missing
            // REFERRER_DATA on the first pass retries.
            return ListenableWorker.Result.success();
        }

        @Override
        public void onInstallReferrerSetupFinished ( int responseCode){

            // Unlike FirstLaunch, the OK case only stores the referrer; sending waits for doWork.
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    try {
                        Log.d("MyWorker", "onInstallReferrerSetupFinished: 1");
                        referrerDetails = referrerClient.getInstallReferrer();

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                        // An existing REFERRER_DATA is never overwritten, including one that
                        // FirstLaunch wrote.
                        if (!sp.contains("REFERRER_DATA")) {
                            sp.edit().putString("REFERRER_DATA", referrerDetails.getInstallReferrer()).apply();
                        }

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                // Only logged here. REFERRER_DATA stays absent, so doWork keeps retrying its first
                // run.
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    Log.d("MyWorker", "onInstallReferrerSetupFinished: 2");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    Log.d("MyWorker", "onInstallReferrerSetupFinished: 3");
                    break;
            }
            // Reached for every response code, so each worker's connection is closed once setup
            // reports back.
            referrerClient.endConnection();
        }

        /**
         * A lost connection is ignored; if it drops before an OK result, REFERRER_DATA can stay
         * absent and the first pass keeps retrying.
         */
        @Override
        public void onInstallReferrerServiceDisconnected () {

        }
    }
