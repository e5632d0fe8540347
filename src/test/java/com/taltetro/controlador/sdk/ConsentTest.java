/*
 * Drives the opt-in screen that ActivityNotas launches for a result when it starts. It checks how
 * the returned answers become stored conditions, settings toggles and partner state, and how
 * remote config values reach shared preferences. Each test starts with Host.start() and takes the
 * application from Robolectric. Remote values come from a temporary properties file whose path is
 * set in the system property remoteconfig.values. tearDown clears that property, so one test's
 * values never reach the next. start() builds the activity and idles the main looper, so work
 * posted during startup has run before anything is asserted.
 */
package com.taltetro.controlador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.ThirdPartyConstants.Providers;
import com.calldorado.optin.lists.ThirdPartyList;
import com.opensignal.sdk.domain.b;
import com.taltetro.controlador.ActivityNotas;
import com.taltetro.controlador.Host;
import com.taltetro.controlador.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

/** The opt-in flow on the root ActivityNotas, and remote config. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so a remote source set by remoteValues
        // cannot leak into later tests in the same JVM.
        System.clearProperty("remoteconfig.values");
    }

    /**
     * Package-private and static so that PartnersTest can reuse it. The text is written unchanged,
     * so callers pass newline-separated key=value lines. The file is only deleted when the JVM
     * exits, and the property keeps pointing at it until someone clears it.
     */
    static void remoteValues(String properties) throws Exception {
        File file = File.createTempFile("remote", ".properties");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(properties);
        }
        System.setProperty("remoteconfig.values", file.getPath());
    }

    private ActivityNotas start() {
        ActivityNotas notas = Robolectric.buildActivity(ActivityNotas.class).setup().get();
        // Posted startup work, such as the launch for a result, is only recorded after the main
        // looper is idled.
        ShadowLooper.idleMainLooper();
        return notas;
    }

    @Test
    public void acceptingTheOptinSetsTheConditionsTogglesAndRunsThePartners() throws Exception {
        ActivityNotas notas = start();
        // get (unlike peek) consumes the recorded start, so a second call in the same test would
        // see the next launch, not this one.
        ShadowActivity.IntentForResult optin = shadowOf(notas).getNextStartedActivityForResult();
        assertEquals(OptinActivity.class.getName(), optin.intent.getComponent().getClassName());
        assertEquals(2800, optin.requestCode);
        assertTrue(OptinApi.c());

        // Permissions are granted before the opt-in screen is built, so whatever it checks during
        // setup already sees them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<OptinActivity> screen = Robolectric.buildActivity(OptinActivity.class, optin.intent).setup();
        clickAccept(screen.get());
        // The partner work finishes asynchronously. Host.idleUntil keeps idling until the
        // condition holds, so the assertions below do not race it.
        Host.idleUntil(() -> b.d(app));
        assertEquals(Map.of(Calldorado.Condition.EULA, true, Calldorado.Condition.PRIVACY_POLICY, true), Calldorado.e(app));
        assertTrue(Calldorado.getSettings(app).isEnabled(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID));
        assertFalse(Calldorado.getSettings(app).isEnabled(Calldorado.SettingsToggle.CALLER_ID_FOR_CONTACTS));
        assertTrue(app.getSharedPreferences("cellrebel_sdk", Context.MODE_PRIVATE).getBoolean("tracking", false));

        // The screen's result is handed back to ActivityNotas with receiveResult, the same way the
        // system would deliver it. The list it carries has four entries.
        Intent result = shadowOf(screen.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals(4, ((ThirdPartyList) result.getSerializableExtra("third_party_list")).size());
        shadowOf(notas).receiveResult(optin.intent, Activity.RESULT_OK, result);
        // status_display records the two answers in one string. When the result is cancelled it
        // becomes "cancelled" instead.
        assertEquals("eula_true_pp_true", app.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE).getString("status_display", null));
        assertTrue(app.getSharedPreferences("cuebiq_sdk", Context.MODE_PRIVATE).getBoolean("initialized", false));
    }

    private static void clickAccept(OptinActivity screen) {
        // Assumes the accept control is the last child of the first child of the content frame.
        // Any change to the opt-in layout's child order makes this click a different view.
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(layout.getChildCount() - 1).performClick();
    }

    @Test
    public void aCancelledOptinClearsBothConditions() {
        // Both conditions are set to true first, so the cancelled result has something to clear.
        // Without this seed the test would pass even if a cancel did nothing.
        Calldorado.a(app, Map.of(Calldorado.Condition.EULA, true, Calldorado.Condition.PRIVACY_POLICY, true));
        ActivityNotas notas = start();
        ShadowActivity.IntentForResult optin = shadowOf(notas).getNextStartedActivityForResult();
        shadowOf(notas).receiveResult(optin.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Map.of(Calldorado.Condition.EULA, false, Calldorado.Condition.PRIVACY_POLICY, false), Calldorado.e(app));
        assertEquals("cancelled", app.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE).getString("status_display", null));
    }

    @Test
    public void p3AskedLaterWithoutTutelaWithholdsBothConditions() {
        ActivityNotas notas = start();
        ShadowActivity.IntentForResult optin = shadowOf(notas).getNextStartedActivityForResult();
        // The list is taken from the launch intent and edited: P3 is marked consent-later and
        // TUTELA is removed, and both conditions come back false. Putting TUTELA back from
        // ThirdPartyRegistry.buildProviders, with P3 still marked later, gives both true. So the
        // missing TUTELA entry, not the deferred P3 alone, withholds the conditions.
        ThirdPartyList list = (ThirdPartyList) optin.intent.getSerializableExtra("third_party_list");
        list.getThirdPartyByName(Providers.P3.toString()).setConsentLater(true);
        list.remove(list.getThirdPartyByName(Providers.TUTELA.toString()));
        Intent data = new Intent().putExtra("status_consent_eula_granted", true).putExtra("status_consent_pp_granted", true)
                .putExtra("third_party_list", list);
        shadowOf(notas).receiveResult(optin.intent, Activity.RESULT_OK, data);
        assertEquals(Map.of(Calldorado.Condition.EULA, false, Calldorado.Condition.PRIVACY_POLICY, false), Calldorado.e(app));

        list.add(ThirdPartyRegistry.buildProviders(app).getThirdPartyByName(Providers.TUTELA.toString()));
        // putExtra replaces the earlier list on the same Intent, so the second result differs from
        // the first only in that list.
        shadowOf(notas).receiveResult(optin.intent, Activity.RESULT_OK, data.putExtra("third_party_list", list));
        assertEquals(Map.of(Calldorado.Condition.EULA, true, Calldorado.Condition.PRIVACY_POLICY, true), Calldorado.e(app));
    }

    @Test
    public void afterAnUpdateTheRecordedConditionsAreMappedOntoTheList() {
        // Moving lastUpdateTime one second into the future makes the install look updated after
        // the conditions recorded on the next line. This is what routes start() into mapping the
        // recorded answers onto the list.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = System.currentTimeMillis() + 1000;
        Calldorado.a(app, Map.of(Calldorado.Condition.EULA, true, Calldorado.Condition.PRIVACY_POLICY, false));
        ActivityNotas notas = start();

        // The recorded answers are EULA true and privacy policy false. Each provider's acceptance
        // and the opt-in preferences are then checked one by one.
        ThirdPartyList list = (ThirdPartyList) shadowOf(notas).getNextStartedActivityForResult().intent.getSerializableExtra("third_party_list");
        assertTrue(list.getThirdPartyByName(Providers.CUEBIQ.toString()).getAcceptance().isEulaAccepted());
        assertTrue(list.getThirdPartyByName(Providers.TUTELA.toString()).getAcceptance().isPrivacyPolicyAccepted());
        assertFalse(list.getThirdPartyByName(Providers.OPEN_SIGNAL.toString()).getAcceptance().isEulaAccepted());
        assertTrue(PreferencesManager.getInstance(app).isOptinEulaAccepted());
        assertFalse(PreferencesManager.getInstance(app).isOptinPpAccepted());
    }

    @Test
    public void aFetchStoresTheReoptinValuesAndTheOptinsRemoteKeys() throws Exception {
        // The screen order "overlay,welcome, location" becomes ["overlay_page", "welcome_page"]:
        // the third entry, with its leading space, does not appear in the stored order. The
        // transition animation is not among these values, so its value of 2 comes from elsewhere.
        // firebase_notification_interval_hours is never stored because it is not in the file.
        remoteValues("reoptin_days=3\nreoptin_hours_interval=12\nfirebase_screens_order=overlay,welcome, location\n"
                + "firebase_overlay_tutorial_delay_ms=900\nfirebase_should_send_notification=false\n");
        start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The fetch completes asynchronously, so the test idles until a key appears. The values
        // are stored as strings, such as "3" and "12".
        Host.idleUntil(() -> prefs.contains("reoptin_days"));
        assertEquals("3", prefs.getString("reoptin_days", null));
        assertEquals("12", prefs.getString("reoptin_hours_interval", null));

        PreferencesManager preferences = PreferencesManager.getInstance(app);
        assertEquals(900L, preferences.getOverlayTutorialDelayMs());
        assertFalse(preferences.shouldSendNotification());
        assertEquals(java.util.List.of("overlay_page", "welcome_page"), preferences.getScreensOrder());
        assertEquals(2L, preferences.getOptinTransitionAnimation());
        assertFalse(app.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE).contains("firebase_notification_interval_hours"));
    }

    @Test
    public void withoutARemoteSourceTheDefaultsHoldAndNothingIsStored() {
        // No remoteconfig.values property is set here, so only the defaults apply. Those are
        // os_enable true, reoptin_days "7" and a delay of 700 ms, and none of them is copied into
        // preferences.
        start();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("reoptin_days"));
        assertTrue(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("os_enable"));
        assertEquals("7", com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("reoptin_days"));
        assertEquals(700L, PreferencesManager.getInstance(app).getOverlayTutorialDelayMs());
        assertNull(app.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE).getString("firebase_screens_order", null));
    }
}
