/*
 * Handles the package-first-launch broadcast by reading the install referrer through the
 * install-referrer client and reporting it to a remote endpoint with Volley. The referrer is saved
 * under REFERRER_DATA only when that key is absent. It is then posted together with a bx--prefixed
 * device id and the Android release. The device id comes from default shared preferences, else
 * ANDROID_ID, else a random UUID, and a client_id in the server's reply replaces it. Requests go
 * through the shared VolleyQueue.
 */
package com.taltetro.controlador.volley;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLaunch extends BroadcastReceiver {
    /**
     * The OS release string, for example "13", is read once per receiver instance and sent as
     * android_version.
     */
    private String androidVersion = Build.VERSION.RELEASE;

    /**
     * Overwrites device_id with the server's value. commit writes to disk on the calling thread,
     * unlike the apply used in getDeviceId.
     */
    private static synchronized void saveDeviceId(Context context, String deviceId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_id", deviceId);
        editor.commit();
    }

    /**
     * Resolves the id once and stores it: a stored non-empty device_id wins, then ANDROID_ID, then
     * a random UUID. The chosen value is saved so that later calls return it. apply updates the
     * in-memory preferences at once, so a second call sees the value straight away.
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

    private void sendReferrer(String referrer, Context c) {
        // An empty referrer sends nothing and leaves device_id untouched.
        if (referrer.isEmpty()) {
            return;
        }
        try {
            JSONObject jsonRequest = new JSONObject();
            // For example, a stored id "abc" goes out as "bx-abc". The client_id in the reply is
            // stored as given, and a later call prefixes that stored value with bx- again.
            jsonRequest.put("client_id", "bx-" + getDeviceId(c));
            jsonRequest.put("install_referrer", referrer);
            jsonRequest.put("android_version", androidVersion);

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://ltv.calldorado.com/data",
                    jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String clientId = response.getString("client_id");
                                // A reply without client_id makes getString throw JSONException,
                                // which is printed, and the old id is kept.
                                saveDeviceId(c, clientId);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Network and server errors are dropped here; this receiver makes no
                        // retry.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );

            Log.d("FirstLaunch", "sendWorkPostRequest: " + jsonRequest.toString());
            // Queued on the process-wide queue; the response listener runs later on the main
            // thread, after onReceive has returned.
            VolleyQueue.getInstance(c).add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("FirstLaunch", "onReceive: " + intent.getAction());
        // Every other action is only logged.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_FIRST_LAUNCH)) {

            // The connection is made asynchronously; the listener below receives the outcome and
            // ends the connection itself.
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {

                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                Log.d("FirstLaunch", "onInstallReferrerSetupFinished: 1");
                                ReferrerDetails response = referrerClient.getInstallReferrer();

                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                                // Only the first referrer ever stored is kept, but the value just
                                // read is the one that gets sent.
                                if (!sp.contains("REFERRER_DATA")) {
                                    sp.edit().putString("REFERRER_DATA", response.getInstallReferrer()).apply();
                                }
                                sendReferrer(response.getInstallReferrer(), context);

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Log.d("FirstLaunch", "onInstallReferrerSetupFinished: 2");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Log.d("FirstLaunch", "onInstallReferrerSetupFinished: 3");
                            break;
                    }
                    // Runs after every response code, unlisted ones included, so the connection is
                    // closed once setup reports back.
                    referrerClient.endConnection();
                }

                // A dropped service connection is ignored and no reconnect is attempted.
                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });

        }
    }

}
