/*
 * Shows the saved notes as a list and runs the consent and third-party SDK setup around that list.
 * onCreate applies window settings and records which permissions and legal conditions were already
 * granted. It then builds the list and buttons, schedules background work and starts the opt-in
 * flow through OptinApi with a callback. onActivityResult turns the opt-in result into EULA and
 * privacy-policy conditions for Calldorado. enableCalldoradoSettings compares the current
 * permissions with the record taken in onCreate. onStart reloads every note from NotesDatabase
 * into a new adapter each time the screen becomes visible.
 */
package com.taltetro.controlador;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.ThirdPartyConstants;
import com.calldorado.optin.Utils;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;
import com.cellrebel.sdk.workers.TrackingManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taltetro.controlador.data.Note;
import com.taltetro.controlador.data.NotesDatabase;
import com.taltetro.controlador.dau.DauAlarmScheduler;
import com.taltetro.controlador.sdk.RemoteConfigFetcher;
import com.taltetro.controlador.sdk.ThirdPartyDataCleaner;
import com.taltetro.controlador.sdk.ThirdPartyManager;
import com.taltetro.controlador.sdk.ThirdPartyRegistry;
import com.taltetro.controlador.volley.MyWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ActivityNotas extends LocaleBaseActivity {


    private final static String TAG = ActivityNotas.class.getSimpleName();
    /**
     * Created in onCreate, and opened and closed again inside each onStart, so it is only open
     * while the notes are being read.
     */
    private NotesDatabase notesDatabase;
    private RecyclerView recyclerView;

    private NoteListAdapter notesAdapter;

    {
        // Runs when each instance is constructed, before onCreate. Because of the unique name
        // "MyWorker" and the KEEP policy, an enqueue while that periodic work already exists
        // leaves it unchanged, so creating the activity again does not restart the one-day period.
        WorkManager.getInstance().enqueueUniquePeriodicWork("MyWorker", ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(MyWorker.class, 1, TimeUnit.DAYS).build());
    }

    /**
     * One listener instance serves both the new-note button and the back button wired in onCreate.
     */
    private NotasListListener clickListener = new NotasListListener(this);

    //calldorado
    private boolean permissionPhoneOldGranted = false;
    /**
     * Like the phone-state flag above, these hold the permission states read in onCreate before
     * the opt-in flow. enableCalldoradoSettings only adds toggles for permissions that were false
     * here and are granted when it runs.
     */
    private boolean permissionContactsOldGranted = false;
    private boolean permissionLocationOldGranted = false;
    /**
     * Becomes true in onCreate only when the stored conditions contain both EULA and
     * PRIVACY_POLICY and both are true.
     */
    private boolean legalityAccepted = false;

    /**
     * Registered in onCreate for the local action "CLEANER_CLASS_SET_IT_ACTION" and unregistered
     * in onDestroy; each broadcast passes a new ThirdPartyDataCleaner to Calldorado.p.
     */
    private BroadcastReceiver calldoradoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calldorado.p(context, new ThirdPartyDataCleaner());
        }
    };

    /**
     * Collects settings toggles, all set to true, in two passes and passes the map on only when it
     * is non-empty. Example: phone granted at start, contacts granted during opt-in and legality
     * accepted at start gives only CALLER_ID_FOR_CONTACTS. Putting the same key twice just stores
     * true again, so the overlap between the passes is harmless.
     */
    private void enableCalldoradoSettings() {
        Log.d(TAG, "enableCalldoradoSettingsIfPermissionsAreThere: permissionPhoneOldGranted = " + permissionPhoneOldGranted + ", permissionContactsOldGranted = " + permissionContactsOldGranted + ", permissionLocationOldGranted = " + permissionLocationOldGranted);

        Map<Calldorado.SettingsToggle, Boolean> settingsToggleBooleanMap = new HashMap<>();

        if (!permissionPhoneOldGranted && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            settingsToggleBooleanMap.put(Calldorado.SettingsToggle.COMPLETED_CALL, true);
            settingsToggleBooleanMap.put(Calldorado.SettingsToggle.MISSED_CALL, true);
            settingsToggleBooleanMap.put(Calldorado.SettingsToggle.NO_ANSWER_CALL, true);
            settingsToggleBooleanMap.put(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS, true);
            settingsToggleBooleanMap.put(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID, true);
            settingsToggleBooleanMap.put(Calldorado.SettingsToggle.TUTORIALS_ENABLED, true);
            settingsToggleBooleanMap.put(Calldorado.SettingsToggle.UNKNOWN_CALL, true);
        }
        if (!permissionContactsOldGranted && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            settingsToggleBooleanMap.put(Calldorado.SettingsToggle.CALLER_ID_FOR_CONTACTS, true);
        }
        if (!permissionLocationOldGranted && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            settingsToggleBooleanMap.put(Calldorado.SettingsToggle.LOCATION_ENABLED, true);
        }

        // This pass ignores the permission record from onCreate. When legalityAccepted was false
        // at start and OptinApi.Legality.a now returns true, every permission granted at this
        // moment adds its toggles, including ones already held at start.
        if (!legalityAccepted && OptinApi.Legality.a(this)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                settingsToggleBooleanMap.put(Calldorado.SettingsToggle.COMPLETED_CALL, true);
                settingsToggleBooleanMap.put(Calldorado.SettingsToggle.MISSED_CALL, true);
                settingsToggleBooleanMap.put(Calldorado.SettingsToggle.NO_ANSWER_CALL, true);
                settingsToggleBooleanMap.put(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS, true);
                settingsToggleBooleanMap.put(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID, true);
                settingsToggleBooleanMap.put(Calldorado.SettingsToggle.TUTORIALS_ENABLED, true);
                settingsToggleBooleanMap.put(Calldorado.SettingsToggle.UNKNOWN_CALL, true);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                settingsToggleBooleanMap.put(Calldorado.SettingsToggle.CALLER_ID_FOR_CONTACTS, true);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                settingsToggleBooleanMap.put(Calldorado.SettingsToggle.LOCATION_ENABLED, true);
            }
        }

        // An empty map means nothing qualified, and then no call is made.
        if (!settingsToggleBooleanMap.isEmpty())
            Calldorado.n(this, settingsToggleBooleanMap);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");

        int OPTIN_REQUEST_CODE = 2800;
        // Only request code 2800 is handled here. The Calldorado.r call at the end still runs for
        // every request code.
        if (requestCode == OPTIN_REQUEST_CODE) { // We should check if the requestCode matches.
            String optinStatus = Utils.f0(OPTIN_REQUEST_CODE, requestCode, resultCode, data);

            PreferencesManager.getInstance(this).setStatus(optinStatus);
            boolean eulaIsAccepted;
            boolean ppIsAccepted;
            // Starts as true, so a result without a P3 entry counts as accepted.
            boolean thirdPartyAccepted = true;
            if (data != null) {
                ThirdPartyList thirdPartyList = Utils.e0(data);
                if (thirdPartyList != null) {
                    ThirdParty p3 = thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.P3.toString());
                    // P3 counts as accepted unless it chose later or never again. If it did,
                    // TUTELA decides instead. Example: P3 set to later and TUTELA with neither
                    // flag gives true; P3 set to later and no TUTELA entry gives false.
                    thirdPartyAccepted = ((p3 == null) || (!p3.isConsentLater() && !p3.isConsentNeverAgain()));
                    if (!thirdPartyAccepted) {
                        ThirdParty tutela = thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.TUTELA.toString());
                        if (tutela != null) {
                            thirdPartyAccepted = !tutela.isConsentLater() && !tutela.isConsentNeverAgain();
                        }
                    }

                    eulaIsAccepted = data.getBooleanExtra("status_consent_eula_granted", false);
                    ppIsAccepted = data.getBooleanExtra("status_consent_pp_granted", false);
                    Log.d(TAG, "onActivityResult: eulaGranted = " + eulaIsAccepted + "  ppGranted = " + ppIsAccepted);

                    if (OptinApi.Legality.a(this)) {
                        enableCalldoradoSettings();
                    }
                    Log.d(TAG, "onActivityResult: calldoradoThirdPartyConsent = " + thirdPartyAccepted);
                    // Each condition needs both its own consent and the third-party result.
                    // Example: eula true, pp true, thirdParty false sets both conditions to false.
                    setCalldoradoConsent(eulaIsAccepted && thirdPartyAccepted, ppIsAccepted && thirdPartyAccepted);
                    ThirdPartyManager.runThirdParties(this, "");
                } else {
                    // With no third-party list in the result, both conditions are set to false.
                    setCalldoradoConsent(false, false);
                }
            } else {
                setCalldoradoConsent(false, false);
            }
        }

        // Runs after any consent above has been set, with onInitDone as the callback.
        Calldorado.r(this,
                this::onInitDone);
    }

    /**
     * Logs the values the callback delivers and starts another remote-config fetch with a new
     * fetcher, as onCreate also does.
     */
    private void onInitDone(
            boolean status,
            String[] strings,
            int[] ints
    ) {
        Log.d(TAG, "onInitDone: enabled = " + status + ", strings=" + Arrays.toString(strings) + ", ints = " + Arrays.toString(ints));
        RemoteConfigFetcher remoteConfigFetcher = new RemoteConfigFetcher();
        remoteConfigFetcher.initRemoteConfig(this);
    }

    private void setCalldoradoConsent(boolean eulaConsent, boolean ppConsent) {
        // Always holds exactly two entries, EULA and PRIVACY_POLICY, before being passed to
        // Calldorado.a.
        Map<Calldorado.Condition, Boolean> condition = new HashMap<>();
        condition.put(Calldorado.Condition.EULA, eulaConsent);
        condition.put(Calldorado.Condition.PRIVACY_POLICY, ppConsent);

        Calldorado.a(this, condition);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature, orientation and fullscreen flag are set before super.onCreate and
        // setContentView, because requestWindowFeature must be called before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // Written on every creation, including the instance that finishes just below.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("dau_3rd_party_user_reloaded", true).apply();

        // An instance that is not the root of its task finishes at once and skips all setup, so
        // notesDatabase, recyclerView and the receiver registration never happen for it.
        if (!isTaskRoot()) {
            Log.d("aftercall", "tries to create another instance when it already exists");

            finish();
            return;
        } else {
            //firebase remote config
            RemoteConfigFetcher remoteConfigFetcher = new RemoteConfigFetcher();
            remoteConfigFetcher.initRemoteConfig(this);

            // The record is taken before the opt-in flow starts, so enableCalldoradoSettings can
            // tell which permissions were granted later.
            permissionPhoneOldGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            permissionContactsOldGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            permissionLocationOldGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            Map<Calldorado.Condition, Boolean> currentConditions = Calldorado.e(this);
            // The values are unboxed only after both keys have been checked, so a missing key
            // leaves legalityAccepted false instead of throwing.
            if (!currentConditions.isEmpty() && currentConditions.containsKey(Calldorado.Condition.EULA) && currentConditions.containsKey(Calldorado.Condition.PRIVACY_POLICY)) {
                legalityAccepted = currentConditions.get(Calldorado.Condition.EULA) && currentConditions.get(Calldorado.Condition.PRIVACY_POLICY);
            }

            setContentView(R.layout.layout_notas);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because the toolbar was set as the action bar
            // just above.
            getSupportActionBar().setTitle(null);


            notesDatabase = new NotesDatabase(this);


            recyclerView = findViewById(R.id.listaNotas);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            FloatingActionButton nuevaNota = findViewById(R.id.botonNuevaNota);
            nuevaNota.setOnClickListener(clickListener);

            ImageButton botonAtras = findViewById(R.id.botonAtras);
            botonAtras.setOnClickListener(clickListener);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Scheduled only on API 21 (Lollipop) and above.
                NotasJobSchedulerService.scheduleJob(this, 10);
            }

            initializeCalldorado();
            ThirdPartyList thirdPartyList = ThirdPartyRegistry.buildProviders(this);
            // Runs only when the install and update times differ. It registers the DAU alarm, and
            // when both conditions are already stored it marks CUEBIQ, P3 and TUTELA as accepted
            // and OPEN_SIGNAL as not accepted in the list built above, before that list goes to
            // the opt-in flow. Each provider is looked up again for every call, and the null check
            // skips providers missing from the list.
            if (isAppUpdated()) {
                Map<Calldorado.Condition, Boolean> conditionsMap = Calldorado.e(this);
                DauAlarmScheduler.registerAlarm(getApplicationContext());
                if (conditionsMap.containsKey(Calldorado.Condition.EULA) && conditionsMap.containsKey(Calldorado.Condition.PRIVACY_POLICY)) {
                    if (thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.CUEBIQ.toString()) != null) {
                        thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.CUEBIQ.toString()).getAcceptance().setEulaAccepted(true);
                        thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.CUEBIQ.toString()).getAcceptance().setPrivacyPolicyAccepted(true);
                    }
                    if (thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.P3.toString()) != null) {
                        thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.P3.toString()).getAcceptance().setEulaAccepted(true);
                        thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.P3.toString()).getAcceptance().setPrivacyPolicyAccepted(true);
                    }
                    if (thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.TUTELA.toString()) != null) {
                        thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.TUTELA.toString()).getAcceptance().setEulaAccepted(true);
                        thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.TUTELA.toString()).getAcceptance().setPrivacyPolicyAccepted(true);
                    }
                    if (thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.OPEN_SIGNAL.toString()) != null) {
                        thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.OPEN_SIGNAL.toString()).getAcceptance().setEulaAccepted(false);
                        thirdPartyList.getThirdPartyByName(ThirdPartyConstants.Providers.OPEN_SIGNAL.toString()).getAcceptance().setPrivacyPolicyAccepted(false);
                    }
                    // Unboxing is safe here because both keys were checked just above.
                    ThirdPartyRegistry.applyConsent(this,
                            conditionsMap.get(Calldorado.Condition.EULA),
                            conditionsMap.get(Calldorado.Condition.PRIVACY_POLICY));
                }
            }
            Log.d(TAG, "initializeCalldorado: " + thirdPartyList.toString());
            // The callback runs on this activity. a() sets both conditions to true and sends a
            // stat. b() runs third parties on a background thread for the location screen. c()
            // calls Calldorado.q and then enableCalldoradoSettings. d() updates tracking when fine
            // location is granted.
            OptinApi.e(this, thirdPartyList, new OptinCallback() {
                @Override
                public void a() {
                    super.a();
                    setCalldoradoConsent(true, true);
                    Calldorado.sendStat(ActivityNotas.this, "dau_cellrebel_consent");
                }

                @Override
                public void b(Screens screens) {
                    super.b(screens);
                    if (screens.equals(Screens.LOCATION_SCREEN)) {
                        // runThirdParties is called off the main thread with the application
                        // context, so the work does not hold the activity.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                ThirdPartyManager.runThirdParties(ActivityNotas.this.getApplicationContext(), "optin");
                                return null;
                            }
                        }.execute();
                    }
                }

                @Override
                public void c() {
                    super.c();
                    Calldorado.q(ActivityNotas.this);
                    enableCalldoradoSettings();
                }

                @Override
                public void d(String s, Status status) {
                    super.d(s, status);
                    if (ContextCompat.checkSelfPermission(ActivityNotas.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        updateCellrebelTracking();
                    }
                }
            });
            initializeCalldorado();
            // Runs with the tag "oncreate" on every full creation, whatever the opt-in flow does.
            ThirdPartyManager.runThirdParties(getApplicationContext(), "oncreate");

            // Registered last, and only on the task-root path; onDestroy unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(calldoradoReceiver, new IntentFilter("CLEANER_CLASS_SET_IT_ACTION"));

        }

    }

    /**
     * Called twice in onCreate, before and after the opt-in flow starts. Each call calls
     * Calldorado.q and then passes a Bundle with the log-level string to Calldorado.o.
     */
    private void initializeCalldorado() {
        Calldorado.q(this);
        Bundle extras = new Bundle();
        extras.putString("logLevelString", "phonestate,waterfall,adservice,uitest,inapp");
        Calldorado.o(this, extras);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_notas, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(calldoradoReceiver);
    }

    /**
     * Returns true for every item, including ids that no case matches, so no item reaches the
     * superclass handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_nueva:
                startActivity(new Intent(this, ActivityNuevaNota.class));
                break;
            case R.id.action_caller_id:
                Calldorado.b(this);
                break;
            case R.id.action_guardar:
                SaveOnExitDialog.showSaveDialog(this);
                break;
            case R.id.action_terms:
                // Builds an ACTION_VIEW intent with the browsable category for the terms page, so
                // a browser app handles it.
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse("http://terms.example/general-terms-conditions/"));
                startActivity(browserIntent);
                break;
            case R.id.action_salir:
                finish();
                break;
        }

        return true;
    }

    /**
     * Reads from the cursor's current position until it is exhausted, using the columns "_id",
     * "titulo" and "texto", then closes it. An empty cursor gives an empty list.
     */
    private ArrayList<Object> cursorToNotes(Cursor cursor) {
        ArrayList<Object> notes = new ArrayList<>();

        while (cursor.moveToNext()) {
            notes.add(new Note(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("titulo")),
                    cursor.getString(cursor.getColumnIndex("texto"))
            ));
        }
        cursor.close();

        return notes;
    }

    /**
     * A new adapter is built on each start, so notes saved in ActivityNuevaNota appear when this
     * screen returns. cursorToNotes closes the cursor before the database is closed.
     */
    @Override
    public void onStart() {
        super.onStart();

        notesDatabase.open();
        ArrayList<Object> notes = cursorToNotes(notesDatabase.queryAll());
        notesAdapter = new NoteListAdapter(this);
        notesAdapter.setItems(notes);
        recyclerView.setAdapter(notesAdapter);
        notesDatabase.close();
    }

    private void updateCellrebelTracking() {
        // Tracking starts only when the remote-config boolean "cellrebel_enable" is true,
        // OptinApi.Legality.b returns false and OptinApi.Legality.c returns true; in any other
        // case tracking is stopped. An unknown remote-config key reads as false.
        if (FirebaseRemoteConfig.getInstance().getBoolean("cellrebel_enable") && !OptinApi.Legality.b(this) && OptinApi.Legality.c(this)) {
            TrackingManager.startTracking(this);
        } else {
            TrackingManager.stopTracking(this);
        }
    }

    public boolean isAppUpdated() {
        // Install and update times differ once the app has been updated.
        try {
            // The package info is fetched twice, once for each timestamp.
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime
                    != getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when the app's own package is not found, and then the app counts as not
        // updated.
        return false;
    }
}
