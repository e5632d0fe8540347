/*
 * Runs the partner startup, the daily alarm, the data cleaner, the CCPA broadcast, the job service
 * and the package-replaced upgrade against one Robolectric application. It checks their effects
 * through shared preferences, alarms, jobs, toasts and broadcasts. setUp calls Host.start() and
 * loads the remote config defaults before every test, so remote flags read as their defaults until
 * a test fetches other values. Many tests call ThirdPartyManager.runThirdParties after changing
 * consent or config. The partner state it leaves in the cuebiq and cellrebel preference files is
 * what the assertions read.
 */
package com.taltetro.controlador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.calldorado.Calldorado;
import com.calldorado.SettingsActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.util.third_party.ThirdPartyListener;
import com.opensignal.sdk.domain.b;
import com.taltetro.controlador.ActivityNotas;
import com.taltetro.controlador.Host;
import com.taltetro.controlador.NotasJobSchedulerService;
import com.taltetro.controlador.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

/** The partners' run, the daily alarm, data deletion, CCPA, the job and the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {
    private Application app;
    /**
     * Preference file where the cuebiq state checked by the tests is kept: initialized,
     * collection, consent flags, flow and text.
     */
    private SharedPreferences cuebiq;
    /**
     * Preference file holding the tracking flag and last_track.
     */
    private SharedPreferences cellrebel;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        cuebiq = app.getSharedPreferences("cuebiq_sdk", Context.MODE_PRIVATE);
        cellrebel = app.getSharedPreferences("cellrebel_sdk", Context.MODE_PRIVATE);
        // The remote config defaults that the app's first start applied.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * Reads the counter stored as "stat_" + event in calldorado_sdk. It gives 0 when the event was
     * never recorded, so a 0 cannot tell "never sent" from "reset".
     */
    private int stat(String event) {
        return app.getSharedPreferences("calldorado_sdk", Context.MODE_PRIVATE).getInt("stat_" + event, 0);
    }

    @Test
    public void withConsentThePartnersStartAndWithoutItTheyStop() {
        // The two runs differ only in OptinApi.Legality.e(app, true) before the first and
        // OptinApi.Legality.d(app, true) before the second. The difference in partner state
        // therefore follows from those calls.
        OptinApi.Legality.e(app, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("accepted_key", true).putInt("flow_key", 1).commit();
        ThirdPartyManager.runThirdParties(app, "test");

        assertTrue(b.d(app));
        assertTrue(cuebiq.getBoolean("initialized", false));
        assertTrue(cuebiq.getBoolean("collection_enabled", false));
        assertTrue(cuebiq.getBoolean("consent_granted", false));
        assertEquals("EXPANSION_NOTICE", cuebiq.getString("consent_flow", null));
        assertEquals(OptinApi.a(app), cuebiq.getString("consent_text", null));
        assertTrue(cellrebel.getBoolean("tracking", false));
        // The first run also registers exactly one alarm.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        OptinApi.Legality.d(app, true);
        ThirdPartyManager.runThirdParties(app, "test");
        assertFalse(b.d(app));
        assertFalse(cuebiq.getBoolean("collection_enabled", true));
        assertFalse(cuebiq.getBoolean("consent_granted", true));
        assertFalse(cellrebel.getBoolean("tracking", true));
    }

    @Test
    public void aRemoteFlagTurnedOffStopsItsPartner() throws Exception {
        OptinApi.Legality.e(app, true);
        ThirdPartyManager.runThirdParties(app, "test");
        // The off flags are fetched only after a first run with consent. The property is cleared
        // right away because this class has no tearDown to do it.
        ConsentTest.remoteValues("os_enable=false\ncu_enabled=false\ncellrebel_enable=false\n");
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().fetchAndActivate();
        System.clearProperty("remoteconfig.values");

        ThirdPartyManager.runThirdParties(app, "test");
        assertFalse(b.d(app));
        assertFalse(cuebiq.getBoolean("collection_enabled", true));
        assertFalse(cellrebel.getBoolean("tracking", true));
    }

    @Test
    public void cuebiqGetsTheConsentTextOfItsFlow() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("accepted_key", true).commit();
        // With accepted_key true and no flow_key, the flow is CONSENT_NOTICE. With flow_key 1 (set
        // in the first test) it is EXPANSION_NOTICE, and with 2 it is SETTINGS. The SETTINGS flow
        // takes its text from the delete-data string resource.
        CuebiqConsentInit.initCuebiq(app);
        assertEquals("CONSENT_NOTICE", cuebiq.getString("consent_flow", null));
        assertEquals(OptinApi.b(app), cuebiq.getString("consent_text", null));

        prefs.edit().putInt("flow_key", 2).commit();
        CuebiqConsentInit.initCuebiq(app);
        assertEquals("SETTINGS", cuebiq.getString("consent_flow", null));
        assertEquals(app.getString(R.string.cdo_delete_data_string), cuebiq.getString("consent_text", null));

        cuebiq.edit().clear().commit();
        prefs.edit().putBoolean("accepted_key", false).commit();
        CuebiqConsentInit.initCuebiq(app);
        // When consent is not accepted, consent_granted is not written at all. That is why the
        // file is cleared first and the test checks for absence rather than false.
        assertFalse(cuebiq.contains("consent_granted"));
    }

    @Test
    public void theDailyAlarmIsSetOnceAndItsReceiverSendsThePartnersStats() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long before = System.currentTimeMillis();
        // Registering twice still leaves one alarm. It repeats every INTERVAL_DAY and first fires
        // between two and three minutes after the call, for example at before + 150000 ms.
        com.taltetro.controlador.dau.DauAlarmScheduler.registerAlarm(app);
        com.taltetro.controlador.dau.DauAlarmScheduler.registerAlarm(app);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 120_000 && alarm.getTriggerAtMs() < before + 180_000);

        OptinApi.Legality.e(app, true);
        // Sending the PendingIntent directly runs its receiver. Idling the main looper lets the
        // receiver's posted work record the stats and the last-run timestamp.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(1, stat("daily_init_app_data"));
        assertEquals(1, stat("daily_init_data_partner_cu"));
        assertEquals(1, stat("daily_init_data_partner_os"));
        // dau_os_location is not sent by this run.
        assertEquals(0, stat("dau_os_location"));
        long lastRun = PreferenceManager.getDefaultSharedPreferences(app).getLong("dau_timestamp_of_last_run", 0);
        assertTrue(lastRun >= before);

        // After the first alarm is cancelled, registering again only needs some alarm at least a
        // day after the start. This matches the last-run time recorded above, which is at least
        // before.
        alarm.operation.cancel();
        com.taltetro.controlador.dau.DauAlarmScheduler.registerAlarm(app);
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(later -> later.getTriggerAtMs() >= before + AlarmManager.INTERVAL_DAY));
    }

    @Test
    public void theSettingsScreenDeletesThePartnersDataThroughTheAppsCleaner() {
        // ActivityNotas is set up first, so the app's own startup has run before the partners are
        // started and the settings screen is opened.
        Robolectric.buildActivity(ActivityNotas.class).setup();
        OptinApi.Legality.e(app, true);
        ThirdPartyManager.runThirdParties(app, "test");
        ShadowLooper.idleMainLooper();
        assertTrue(app.getSharedPreferences("opensignal_sdk", Context.MODE_PRIVATE).contains("last_measurement"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Same last-child click as ConsentTest.clickAccept, and just as tied to the settings
        // layout's child order.
        layout.getChildAt(layout.getChildCount() - 1).performClick();

        assertFalse(app.getSharedPreferences("opensignal_sdk", Context.MODE_PRIVATE).contains("last_measurement"));
        assertFalse(cellrebel.contains("last_track"));
        assertFalse(b.d(app));
        assertEquals("Your data was deleted", ShadowToast.getTextOfLatestToast());
        // Only the most recent broadcast is checked, so DATA_CLEARED must be the last one sent
        // during the cleanup.
        assertEquals(Calldorado.DATA_CLEARED, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void aPartnerThatCannotDeleteMakesTheCleanerFail() {
        // A wrapper that returns itself from getApplicationContext, so the cleaner receives a
        // context that is not the Application. With it, the cleaner reports onAllFail and never
        // onAllDone.
        Context elsewhere = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // A two-element array lets the anonymous listener record its callbacks, since local
        // variables it captures cannot be reassigned.
        boolean[] answers = new boolean[2];
        new ThirdPartyDataCleaner().doCleaningWork(elsewhere, new ThirdPartyListener() {
            @Override
            public void onAllDone() {
                answers[0] = true;
            }

            @Override
            public void onAllFail() {
                answers[1] = true;
            }
        });
        assertFalse(answers[0]);
        assertTrue(answers[1]);
    }

    @Test
    public void aCcpaChangeIsStoredToldNegatedToTheSdkAndRunsThePartners() {
        OptinApi.Legality.e(app, true);
        // Without a ccpaState extra the state reads as false and nothing is stored under
        // ccpa_data_sale_allowed. With ccpaState true, the stored value is the negation (false)
        // and tracking stops.
        app.sendBroadcast(new Intent("optin.action.ccpa.STATE_CHANGED"));
        ShadowLooper.idleMainLooper();
        assertFalse(OptinApi.Legality.b(app));
        assertFalse(app.getSharedPreferences("calldorado_sdk", Context.MODE_PRIVATE).contains("ccpa_data_sale_allowed"));

        app.sendBroadcast(new Intent("optin.action.ccpa.STATE_CHANGED").putExtra("ccpaState", true));
        ShadowLooper.idleMainLooper();
        assertTrue(OptinApi.Legality.b(app));
        assertFalse(app.getSharedPreferences("calldorado_sdk", Context.MODE_PRIVATE).getBoolean("ccpa_data_sale_allowed", true));
        assertFalse(cellrebel.getBoolean("tracking", true));
    }

    /**
     * JobParameters has no public constructor, so this picks the declared constructor with the
     * most parameters and calls it reflectively. Every int argument gets 3216, the same number
     * used as the pending job's id below, and every boolean gets false. The PersistableBundle
     * carries job_scheduler_sovs set to source. Arguments of any other type stay null. The result
     * depends on the constructor shape of the Android version being run.
     */
    private static JobParameters jobParameters(int source) throws Exception {
        Constructor<?> constructor = Arrays.stream(JobParameters.class.getDeclaredConstructors())
                .max(Comparator.comparingInt(Constructor::getParameterCount)).get();
        Object[] arguments = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                arguments[i] = 3216;
            } else if (types[i] == boolean.class) {
                arguments[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                PersistableBundle extras = new PersistableBundle();
                extras.putInt("job_scheduler_sovs", source);
                arguments[i] = extras;
            }
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(arguments);
    }

    @Test
    public void theJobIsScheduledOnceAndItsServiceHearsDataCleared() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The second call replaces the first: one job remains, with id 3216, and its extras hold
        // the later value 20.
        NotasJobSchedulerService.scheduleJob(app, 10);
        NotasJobSchedulerService.scheduleJob(app, 20);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getPendingJob(3216);
        assertEquals(20, job.getExtras().getInt("job_scheduler_sovs"));

        NotasJobSchedulerService service = Robolectric.buildService(NotasJobSchedulerService.class).create().get();
        b.c(app, "key");
        b.f(app);
        // The broadcast reaches the receiver of the service created above, and the test then
        // checks b.d(app).
        app.sendBroadcast(new Intent(Calldorado.DATA_CLEARED));
        ShadowLooper.idleMainLooper();
        assertFalse(b.d(app));

        // Source 10 makes onStartJob return true and finish the job without a reschedule. Source
        // 30 is not rescheduled either.
        assertTrue(service.onStartJob(jobParameters(10)));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        service.onStartJob(jobParameters(30));
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void anUpgradeCopiesTheAnswersMigratesOnceAndRunsThePartners() {
        // With both conditions true, the upgrade copies them into the opt-in preferences, sets
        // accepted_key, marks dau_3rd_party_user_reloaded and runs the partners.
        Calldorado.a(app, Map.of(Calldorado.Condition.EULA, true, Calldorado.Condition.PRIVACY_POLICY, true));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        ShadowLooper.idleMainLooper();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(PreferencesManager.getInstance(app).isOptinEulaAccepted());
        assertTrue(PreferencesManager.getInstance(app).isOptinPpAccepted());
        assertTrue(prefs.getBoolean("accepted_key", false));
        assertTrue(prefs.getBoolean("dau_3rd_party_user_reloaded", false));
        assertTrue(OptinApi.Legality.c(app));
        assertTrue(b.d(app));
        assertTrue(cellrebel.getBoolean("tracking", false));
    }

    @Test
    public void anUpgradeOfAUserWhoDeclinedMigratesWithoutConsent() {
        // With the privacy policy declined, accepted_key stays false, but
        // dau_3rd_party_user_reloaded is still set, so the migration counts as done.
        Calldorado.a(app, Map.of(Calldorado.Condition.EULA, true, Calldorado.Condition.PRIVACY_POLICY, false));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        ShadowLooper.idleMainLooper();

        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("accepted_key", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dau_3rd_party_user_reloaded", false));
        assertFalse(OptinApi.Legality.c(app));
    }
}
