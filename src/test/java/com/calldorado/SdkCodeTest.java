/*
 * Robolectric tests drive the bundled SDK only through its public calls and check what it leaves
 * in SharedPreferences. Opt-in settings sit in "optin_prefs", event counters and state in the file
 * read by stat, the update opt-in setup in the client config file, and consent and unanswered
 * calls in the default preferences. Each test starts with Host.start, so singletons such as
 * PreferencesManager and UnansweredCallsList bind to that test's fresh application. A plain
 * Activity that has been set up hosts the dialogs.
 */
package com.calldorado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.ThirdPartyConsentDialog;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.util.AdLoadingIntentBuilder;
import com.calldorado.util.AdvertisingIdTask;
import com.calldorado.util.ResourceBytes;
import com.calldorado.util.UnansweredCallsList;
import com.calldorado.util.UpdateOptinHelper;
import com.taltetro.controlador.DataBinderMapperImpl;
import com.taltetro.controlador.Host;
import com.taltetro.controlador.R;
import com.taltetro.controlador.sdk.ThirdPartyRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The caller-ID SDK code that the app carries, from its public calls. */
@RunWith(RobolectricTestRunner.class)
public class SdkCodeTest {
    private Application app;
    private Activity activity;

    /**
     * Host.start runs before the application is fetched, so no singleton from an earlier test
     * keeps a stale context.
     */
    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so dialogs shown on it are
        // attached to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The SDK counts each event under "stat_" plus the event name; 0 means the event was never
     * recorded.
     */
    private int stat(String event) {
        return app.getSharedPreferences("calldorado_sdk", Context.MODE_PRIVATE).getInt("stat_" + event, 0);
    }

    @Test
    public void optinPreferencesKeepTheirDefaultsAndStoredValues() {
        PreferencesManager preferences = PreferencesManager.getInstance(app);
        assertTrue(preferences.isOptinLocationRequested());
        assertTrue(preferences.isOptinConsentDialogUpdateShownFirst());
        assertFalse(preferences.isOptinWelcomeRequested());
        preferences.setOptinLocationRequested(false);
        assertFalse(preferences.isOptinLocationRequested());

        // checkAndSetFlag returns the flag's previous value and sets it, so the first call on
        // "first_call" gives false and the second gives true.
        assertFalse(preferences.checkAndSetFlag("first_call"));
        assertTrue(preferences.checkAndSetFlag("first_call"));

        assertTrue(preferences.isOptinCtaChineseFirst());
        preferences.setOptinCtaChineseFirst(false);
        assertFalse(preferences.isOptinCtaChineseFirst());
    }

    @Test
    public void theIntervalChecksCountWholeHours() {
        PreferencesManager preferences = PreferencesManager.getInstance(app);
        SharedPreferences prefs = app.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE);
        // With no "shown" timestamp stored, the re-opt-in interval counts as passed.
        assertTrue(preferences.isReoptinIntervalPassed());
        // commit writes synchronously, so the two-hour intervals are in place before the next
        // check reads them.
        prefs.edit().putLong("firebase_reoptin_interval_hours", 2).putLong("firebase_notification_interval_hours", 2).commit();
        // 90 minutes is one whole hour, which is below the two-hour interval, so the interval has
        // not passed.
        preferences.setOptinShownTimestamp(System.currentTimeMillis() - 90 * 60 * 1000);
        assertFalse(preferences.isReoptinIntervalPassed());
        // Exactly two hours reaches the interval, so the interval counts as passed.
        preferences.setOptinShownTimestamp(System.currentTimeMillis() - 2 * 3600 * 1000);
        assertTrue(preferences.isReoptinIntervalPassed());
        // Zero hours since the notification is below two, so the notification interval has not
        // passed.
        preferences.setNotificationSentTimestamp(System.currentTimeMillis());
        assertFalse(preferences.isNotificationIntervalPassed());
    }

    @Test
    public void theScreensOrderIsParsedIntoPageNames() {
        PreferencesManager preferences = PreferencesManager.getInstance(app);
        // With nothing stored, each order comes from built-in defaults, and the Q order places the
        // overlay page second.
        assertEquals(List.of("welcome_page", "location_page", "chinese_page", "overlay_page"), preferences.getScreensOrder());
        assertEquals(List.of("welcome_page", "overlay_page", "location_page", "chinese_page"), preferences.getScreensOrderQ());
        app.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE).edit()
                .putString("firebase_screens_order", "overlay,unknown, welcome,overlay").putString("firebase_screens_order_q", "").commit();
        // The string is split on commas without trimming. "unknown" and " welcome", which has a
        // leading space, are dropped, and the repeated "overlay" is kept twice.
        assertEquals(List.of("overlay_page", "overlay_page"), preferences.getScreensOrder());
        // A stored empty string gives an empty list rather than the default order.
        assertTrue(preferences.getScreensOrderQ().isEmpty());
    }

    @Test
    public void textsAndColoursFallBackToTheResources() {
        PreferencesManager preferences = PreferencesManager.getInstance(app);
        assertEquals(Color.parseColor("#1565C0"), preferences.getPrimaryColor());
        // The header colours are white followed by the primary colour.
        assertEquals(List.of(Color.WHITE, Color.parseColor("#1565C0")), preferences.getHeaderColors());
        assertEquals(app.getString(R.string.intro_text), preferences.getIntroText());
        assertEquals("Notas", preferences.getHeaderTextPhone());
        assertEquals("Notas", preferences.getHeaderTextWelcome());
        app.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE).edit()
                .putString("primaryColorHex", "#000000").putString("headerTextPhone", "Teléfono").commit();
        // A stored hex value replaces the resource colour, and a stored header text replaces the
        // resource text.
        assertEquals(Color.BLACK, preferences.getPrimaryColor());
        assertEquals("Teléfono", preferences.getHeaderTextPhone());
    }

    @Test
    public void theConsentDialogShowsTheTermsAndAcceptSavesTheList() {
        ThirdPartyList list = ThirdPartyRegistry.buildProviders(app);
        // Partner 1 is marked for later consent, so the test can check that accepting clears that
        // mark before the list is saved.
        list.get(1).setConsentLater(true);
        List<ThirdPartyList> updated = new ArrayList<>();
        assertTrue(PreferencesManager.getInstance(app).isOptinConsentDialogUpdateShownFirst());
        // The dialog is already showing when created. Creating it clears the "update shown first"
        // flag and writes flow_key 1 to the default preferences.
        Dialog dialog = ThirdPartyConsentDialog.createConsentDialog(activity, list, false, updated::add);

        assertTrue(dialog.isShowing());
        assertFalse(PreferencesManager.getInstance(app).isOptinConsentDialogUpdateShownFirst());
        TextView terms = dialog.findViewById(R.id.terms);
        // " More info" is added to the terms because the partners carry urls.
        assertEquals(app.getString(R.string.consent_dialog_terms_text) + " More info", terms.getText().toString());
        assertEquals("Notas works with data partners to stay free.", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("flow_key", 0));

        // Accept dismisses the dialog, hands the same list object to the callback, and saves all 4
        // partners with no later-consent entry. It also sets accepted_key and the first-accept
        // flag and counts two stats.
        dialog.findViewById(R.id.accept_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(list), updated);
        ThirdPartyList saved = ThirdPartyList.restoreListFromPref(app);
        assertEquals(4, saved.size());
        assertNull(saved.getThirdPartyConsentLater());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("accepted_key", false));
        assertTrue(PreferencesManager.getInstance(app).isOptinConsentDialogUpdateAcceptedFirst());
        assertEquals(1, stat("optin_consent_dialog_update_accepted"));
        assertEquals(1, stat("optin_consent_dialog_update_accepted_first"));
    }

    @Test
    public void backOnTheConsentDialogSavesWithItsOwnStatAndNoLinkWithoutUrls() {
        ThirdPartyList list = new ThirdPartyList();
        ThirdParty partner = ThirdPartyRegistry.buildProviders(app).get(0);
        // A partner with no urls leaves the terms text without the " More info" suffix.
        partner.setUrls(null);
        list.add(partner);
        List<ThirdPartyList> updated = new ArrayList<>();
        Dialog dialog = ThirdPartyConsentDialog.createConsentDialog(activity, list, false, updated::add);
        assertEquals(app.getString(R.string.consent_dialog_terms_text), ((TextView) dialog.findViewById(R.id.terms)).getText().toString());

        // A single ACTION_DOWN of back is enough to save the list and call the callback once. It
        // is counted under its own back stat, not as an accept.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, updated.size());
        assertEquals(1, stat("optin_consent_dialog_update_back"));
        assertEquals(0, stat("optin_consent_dialog_update_accepted"));
        assertEquals(1, ThirdPartyList.restoreListFromPref(app).size());
    }

    @Test
    public void unansweredCallsAreCountedSortedCompletedAndCleared() {
        long now = System.currentTimeMillis();
        // The same number is added twice with its national form, so the two calls are counted
        // under one entry.
        UnansweredCallsList.getInstance(app).addItem("+34600111222", "600111222", now - 1000, true, false);
        UnansweredCallsList.getInstance(app).addItem("+34600333444", "", now - 500, false, false);
        UnansweredCallsList.getInstance(app).addItem("+34600111222", "600111222", now, true, false);
        String[] next = UnansweredCallsList.getInstance(app).getNextCall(null);
        assertEquals("+34600111222", next[0]);
        // Index 3 of the returned array holds the call count as a string; two adds give "2".
        assertEquals("2", next[3]);

        // Passing a number returns the entry that follows it.
        assertEquals("+34600333444", UnansweredCallsList.getInstance(app).getNextCall("+34600111222")[0]);
        UnansweredCallsList.getInstance(app).addItem("+34600555666", "", now, false, false);
        // Completion is reported with the national digits only, yet it removes the "+34600555666"
        // entry.
        UnansweredCallsList.getInstance(app).notifyCallCompleted("600555666");
        // A new number found only inside a stored one is a call of its own.
        UnansweredCallsList.getInstance(app).addItem("600333", "", now, false, false);
        assertEquals("600333", UnansweredCallsList.getInstance(app).getNextCall(null)[0]);
        // A second clear on an empty list does not fail, and afterwards there is no next call.
        UnansweredCallsList.getInstance(app).clear();
        UnansweredCallsList.getInstance(app).clear();
        assertNull(UnansweredCallsList.getInstance(app).getNextCall(null));
    }

    @Test
    public void oldAndBrokenUnansweredCallsAreDropped() {
        // A call two days old is dropped when read, and the stored list is rewritten as an empty
        // string.
        UnansweredCallsList.getInstance(app).addItem("+34600111222", "", System.currentTimeMillis() - 2 * 86400000L, false, false);
        assertNull(UnansweredCallsList.getInstance(app).getNextCall(null));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("unanswered_calls_linked_list", null));

        // A malformed stored string is treated the same way: there is no next call and the store
        // is reset to "".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("unanswered_calls_linked_list", "roto_,@x_;@").commit();
        assertNull(UnansweredCallsList.getInstance(app).getNextCall(null));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("unanswered_calls_linked_list", null));
    }

    /**
     * Turns the update opt-in on for all four audiences and for the "notification" and "aftercall"
     * events, with delays given in days. It then calls Calldorado.n with the real-time caller ID
     * toggle set to true.
     */
    private void configureUpdateOptin(String delays) {
        app.getSharedPreferences("calldorado_client_config", Context.MODE_PRIVATE).edit()
                .putBoolean("update_optin_enabled", true).putString("update_optin_audience", "organic,campaign,eea,noneea")
                .putString("update_optin_events", "notification,aftercall").putString("update_optin_delays", delays).commit();
        Calldorado.n(app, Map.of(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID, true));
    }

    private String timestamps() {
        // The comma-separated schedule, or null before scheduleUpdateOptin has run.
        return app.getSharedPreferences("calldorado_client_config", Context.MODE_PRIVATE).getString("update_optin_timestamps", null);
    }

    @Test
    public void theUpdateOptinIsDueByItsConfigAndSchedule() {
        // With no config written, the opt-in is not due for any event.
        assertFalse(UpdateOptinHelper.shouldShowUpdate(app, "notification"));
        configureUpdateOptin("0,3");
        assertTrue(UpdateOptinHelper.shouldShowUpdate(app, "notification"));
        // Before scheduling, only "notification" is due; "aftercall" is not, and an event outside
        // the list never is.
        assertFalse(UpdateOptinHelper.shouldShowUpdate(app, "aftercall"));
        assertFalse(UpdateOptinHelper.shouldShowUpdate(app, "other"));

        long before = System.currentTimeMillis();
        UpdateOptinHelper.scheduleUpdateOptin(app);
        String[] slots = timestamps().split(",");
        assertEquals(2, slots.length);
        assertTrue(Long.parseLong(slots[0]) >= before);
        // Delays of 0 and 3 days become two timestamps exactly 3 × 86400000 ms apart, and the
        // first is at or after the time taken before the call.
        assertEquals(3 * 86400000L, Long.parseLong(slots[1]) - Long.parseLong(slots[0]));
        // Moving the clock past the first slot makes "aftercall" due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(UpdateOptinHelper.shouldShowUpdate(app, "aftercall"));

        UpdateOptinHelper.scheduleUpdateNotifications(app);
        // One alarm is set for each of the two slots.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    /**
     * Records each listener callback in the order it arrives, so the whole sequence of choices can
     * be checked at once.
     */
    private static class Choices implements UpdateOptinHelper.UpdateOptinListener {
        final List<String> made = new ArrayList<>();

        public void onAccept() {
            made.add("accept");
        }

        public void onCancel() {
            made.add("cancel");
        }

        public void onAskLater() {
            made.add("later");
        }

        public void onNeverAskAgain() {
            made.add("never");
        }
    }

    @Test
    public void eachUpdateOptinChoiceRecordsItsStateStatsAndListenerCall() {
        configureUpdateOptin("0,3");
        UpdateOptinHelper.scheduleUpdateOptin(app);
        Choices choices = new Choices();

        UpdateOptinHelper.showWithListener(activity, choices);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Notas", ((TextView) dialog.findViewById(com.calldorado.android.R.id.update_optin_title)).getText().toString());
        // The "never" button is hidden on the first showing.
        assertEquals(View.GONE, dialog.findViewById(com.calldorado.android.R.id.update_optin_never).getVisibility());
        // Showing the dialog rewrites the first slot as "0".
        assertTrue(timestamps().startsWith("0,"));
        dialog.findViewById(com.calldorado.android.R.id.update_optin_later).performClick();
        assertEquals(1, stat("update_optin_shown_first_time"));

        UpdateOptinHelper.showUpdateOptin(activity, 0.5f);
        dialog = ShadowDialog.getLatestDialog();
        // On later showings, such as those through showUpdateOptin, "never" is visible.
        assertEquals(View.VISIBLE, dialog.findViewById(com.calldorado.android.R.id.update_optin_never).getVisibility());
        dialog.findViewById(com.calldorado.android.R.id.update_optin_never).performClick();
        // After "never" is pressed, the opt-in is no longer due, even for the "notification"
        // event.
        assertFalse(UpdateOptinHelper.shouldShowUpdate(app, "notification"));

        UpdateOptinHelper.showUpdateOptin(activity, 0.5f);
        ShadowDialog.getLatestDialog().cancel();
        // The cancel is delivered through the main looper, so it is idled here to record "cancel"
        // before the next dialog is accepted.
        ShadowLooper.idleMainLooper();
        UpdateOptinHelper.showUpdateOptin(activity, 0.5f);
        ShadowDialog.getLatestDialog().findViewById(com.calldorado.android.R.id.update_optin_accept).performClick();

        assertEquals(Arrays.asList("later", "never", "cancel", "accept"), choices.made);
        assertEquals(1, stat("update_optin_pressed_later"));
        assertEquals(1, stat("update_optin_pressed_dont_ask_again"));
        assertEquals(1, stat("update_optin_pressed_back"));
        assertEquals(1, stat("update_optin_accepted"));
        // Every showing counts once, which makes 4 here.
        assertEquals(4, stat("update_optin_shown"));
        assertEquals(2, stat("config_sync"));
        // The stored state is 1 after the final accept.
        assertEquals(1, app.getSharedPreferences("calldorado_sdk", Context.MODE_PRIVATE).getInt("update_optin_state", 0));
    }

    @Test
    public void theAdvertisingIdTaskHandsItsListenerTheResult() throws Exception {
        // The "none" sentinel tells "not called yet" apart from "called with null".
        Object[] received = {"none"};
        new AdvertisingIdTask(app, "test", id -> received[0] = id).execute();
        // The task answers from another thread, so the main looper is polled until the listener
        // has run.
        Host.idleUntil(() -> !"none".equals(received[0]));
        assertNull(received[0]);
    }

    @Test
    public void theAdLoadingIntentTargetsTheServiceWithItsAction() {
        Intent intent = new AdLoadingIntentBuilder(app).setAction("load").build();
        assertEquals(AdLoadingService.class.getName(), intent.getComponent().getClassName());
        assertEquals("load", intent.getAction());
        // The builder sets only the component and the action, and adds no extras.
        assertNull(intent.getExtras());
        // Without setAction, the intent has no action.
        assertNull(new AdLoadingIntentBuilder(app).build().getAction());
    }

    @Test
    public void theEmbeddedBlocksGiveWhatTheirCodeGives() {
        assertEquals(0, ResourceBytes.assembleBlocks().length);
    }

    @Test
    public void theDataBindingMapperListsItsTwoDependencies() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // The dependency mappers are listed in a fixed order: the base adapters first and the
        // SDK's opt-in mapper second.
        assertEquals(2, mapper.collectDependencies().size());
        assertTrue(mapper.collectDependencies().get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
        assertTrue(mapper.collectDependencies().get(1) instanceof com.calldorado.optin.DataBinderMapperImpl);
        // Neither a single view nor an array of views gives a binder for the notes layout.
        assertNull(mapper.getDataBinder(null, new View(app), R.layout.layout_nota));
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.layout_nota));
    }
}
