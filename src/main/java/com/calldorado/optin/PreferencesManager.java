package com.calldorado.optin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.calldorado.optin.pages.ChinesePage;
import com.calldorado.optin.pages.LocationPage;
import com.calldorado.optin.pages.OverlayPage;
import com.calldorado.optin.pages.WelcomePage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;

/**
 * Singleton over the "optin_prefs" file. Getters read values stored earlier, falling back to
 * hard-coded or resource defaults, and remote values are copied into the same file so every read
 * is local.
 */
public class PreferencesManager {

    private static final String TAG = PreferencesManager.class.getSimpleName();
    private static PreferencesManager instance;
    private final SharedPreferences prefs;
    private final FirebaseRemoteConfig remoteConfig;
    String booleanType = "boolean";
    String longType = "long";
    String stringType = "string";
    private FirebaseRemoteConfigListener remoteConfigListener = null;
    private Context context;

    /**
     * The application context of the first Context passed in is kept for the life of the process.
     * Later getInstance calls ignore their argument.
     */
    private PreferencesManager(Context context) {
        this.prefs = context.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE);
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        this.context = context.getApplicationContext();

        // Starting the fetch here means it runs once per process, when the singleton is first
        // created.
        fetchRemoteConfig();
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances and start two fetches.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public long getFirebaseNotificationIntervalHours() {
        return prefs.getLong("firebase_notification_interval_hours", 0L);
    }

    /**
     * Default 0 hours means isReoptinIntervalPassed is true until a remote value has been synced.
     */
    private long getReoptinIntervalHours() {
        Log.d(TAG, "getReoptinIntervalHours: " + prefs.getLong("firebase_reoptin_interval_hours", 0L));
        return prefs.getLong("firebase_reoptin_interval_hours", 0L);
    }

    public boolean shouldSendNotification() {
        return prefs.getBoolean("firebase_should_send_notification", true);
    }

    public void setStatus(String status) {
        Log.d(TAG, "Status = " + status);
        prefs.edit().putString("status_display", status).apply();
    }

    public void setThirdPartyList(String list) {
        Log.d(TAG, "list = " + list);
        prefs.edit().putString("third_party_list", list).apply();
    }

    /**
     * Returns null when nothing is stored, unlike getThirdPartyPartnersList, which returns "".
     */
    public String getThirdPartyList() {
        return prefs.getString("third_party_list", null);
    }

    public void setThirdPartyPartnersList(String list) {
        prefs.edit().putString("third_party_partners_list", list).apply();
    }

    public String getThirdPartyPartnersList() {
        return prefs.getString("third_party_partners_list", "");
    }

    /**
     * Test-and-set: returns the earlier value and always leaves the flag true. The first call
     * gives false and every later call gives true. apply() updates memory at once, so a second
     * call in the same process already sees true.
     */
    public boolean checkAndSetFlag(String flag) {
        boolean value = prefs.getBoolean(flag, false);
        prefs.edit().putBoolean(flag, true).apply();
        return value;
    }

    public void setPermissionCallLogAsked(boolean value) {
        prefs.edit().putBoolean("permission_call_log_asked", value).apply();
    }

    public boolean isCcpaActivityShown() {
        return prefs.getBoolean("ccpa_activity_shown", false);
    }

    public void setCcpaActivityShown() {
        prefs.edit().putBoolean("ccpa_activity_shown", true).apply();
    }

    public boolean isCcpaDontsaleConsidered() {
        return prefs.getBoolean("ccpa_dontsale_considered", false);
    }

    public void setCcpaDontsaleConsidered() {
        prefs.edit().putBoolean("ccpa_dontsale_considered", true).apply();
    }

    public boolean isUserUpgradedFirstTime() {
        return prefs.getBoolean("user_upgraded_first_time", false);
    }

    /**
     * commit() writes to disk synchronously before returning, unlike the apply() setters. The same
     * holds for setUserUpgraded and the *Sync setters.
     */
    public void setUserUpgradedFirstTime(boolean value) {
        prefs.edit().putBoolean("user_upgraded_first_time", value).commit();
    }

    public boolean isUserUpgraded() {
        return prefs.getBoolean("user_upgraded", false);
    }

    public void setUserUpgraded(boolean value) {
        prefs.edit().putBoolean("user_upgraded", value).commit();
    }

    public boolean isSellMyInfoEnabled() {
        return prefs.getBoolean("sell_my_info_enabled", false);
    }

    public void setSellMyInfoEnabled(boolean value) {
        prefs.edit().putBoolean("sell_my_info_enabled", value).apply();
    }

    public void enableCcpaTest() {
        prefs.edit().putBoolean("ccpa_test_enabled", true).apply();
    }

    public boolean isCcpaTestEnabled() {
        return prefs.getBoolean("ccpa_test_enabled", false);
    }

    public void setDataSellEnabledFirst() {
        prefs.edit().putBoolean("data_sell_enabled_first", true).apply();
    }

    public boolean isDataSellEnabledFirst() {
        return prefs.getBoolean("data_sell_enabled_first", false);
    }

    /**
     * Defaults to true, so a fresh install counts as "not yet shown".
     */
    public boolean isOptinConsentDialogUpdateShownFirst() {
        return prefs.getBoolean("optin_consent_dialog_update_shown_first", true);
    }

    public void setOptinConsentDialogUpdateShownFirst(boolean shownFirst) {
        prefs.edit().putBoolean("optin_consent_dialog_update_shown_first", shownFirst).apply();
    }

    public boolean isOptinConsentDialogUpdateAcceptedFirst() {
        return prefs.getBoolean("optin_consent_dialog_update_accepted_first", false);
    }

    public void setOptinConsentDialogUpdateAcceptedFirst(boolean acceptedFirst) {
        prefs.edit().putBoolean("optin_consent_dialog_update_accepted_first", acceptedFirst).apply();
    }

    public void incrementOptinCount() {
        int prevCount = prefs.getInt("optin_count", 0);

        prefs.edit().putInt("optin_count", prevCount + 1).apply();
    }

    public int getOptinCount() {
        return prefs.getInt("optin_count", 0);
    }

    public boolean isOptinOverlayRequested() {
        return prefs.getBoolean("optin_overlay_requested", false);
    }

    public void setOptinOverlayRequested(boolean requested) {
        prefs.edit().putBoolean("optin_overlay_requested", requested).apply();
    }

    public boolean isLocationConsentGiven() {
        return prefs.getBoolean("location_consent_given", false);
    }

    public void setLocationConsentGiven(boolean given) {
        prefs.edit().putBoolean("location_consent_given", given).apply();
    }

    public boolean isLocationPermissionGiven() {
        return prefs.getBoolean("location_permission_given", false);
    }

    public void setLocationPermissionGiven(boolean given) {
        prefs.edit().putBoolean("location_permission_given", given).apply();
    }

    public void setNewConsentTimestamp(long newConsentTimestamp) {
        prefs.edit().putLong("new_consent_timestamp", newConsentTimestamp).apply();
    }

    /**
     * Stored values change only in the success branch. A failed fetch leaves earlier synced
     * values, or the getters' defaults, in effect.
     */
    private void fetchRemoteConfig() {
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setMinimumFetchIntervalInSeconds(0);

        FirebaseRemoteConfigSettings remoteConfigSettings = configSettings.build();

        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        Task<Boolean> task = remoteConfig.fetchAndActivate();
        task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "onComplete: SUCEESS");

                    // Each key's type string must match the getter that reads it, such as getLong
                    // for the long keys, or reads of that key throw ClassCastException.
                    syncFirebasePreference("firebase_should_send_notification", booleanType);
                    syncFirebasePreference("firebase_screens_order", stringType);
                    syncFirebasePreference("firebase_screens_order_q", stringType);
                    syncFirebasePreference("firebase_overlay_tutorial_delay_ms", longType);
                    syncFirebasePreference("firebase_reoptin_interval_hours", longType);
                    syncFirebasePreference("firebase_optin_transition_animation", longType);
                    syncFirebasePreference("firebase_notification_interval_hours", longType);

                } else {
                    Log.d(TAG, "onComplete: Not successful " + task.getException());
                }
                // Called on both success and failure, but only if a listener is already set when
                // the task completes.
                if (remoteConfigListener != null) {
                    remoteConfigListener.onFetchComplete();
                }


            }
        });
    }

    /**
     * valueOf throws IllegalArgumentException unless the stored string exactly matches an
     * ImageView.ScaleType constant name, such as "CENTER_CROP".
     */
    public ImageView.ScaleType getOptinImageScaleType() {
        return ImageView.ScaleType.valueOf(prefs.getString("optinImageScaleType", "FIT_CENTER"));
    }

    public long getOptinTransitionAnimation() {
        return prefs.getLong("firebase_optin_transition_animation", 2L);
    }

    /**
     * Elapsed time is cut to whole hours by integer division: 5,400,000 ms is 1.5 h and counts as
     * 1. With no timestamp stored (0), elapsed runs from the epoch, so the check passes. With an
     * interval of 0 it always passes.
     */
    public boolean isNotificationIntervalPassed() {
        Log.d(TAG, "timeIntervalPast: hours past = " + (System.currentTimeMillis() - getNotificationSentTimestamp()) / (3600 * 1000L));
        return ((System.currentTimeMillis() - getNotificationSentTimestamp()) / (3600 * 1000L)) >= getFirebaseNotificationIntervalHours();
    }

    /**
     * Same whole-hour rounding as isNotificationIntervalPassed. An unset timestamp of 0 makes it
     * pass.
     */
    public boolean isReoptinIntervalPassed() {
        Log.d(TAG, "timeIntervalPast: hours past = " + (System.currentTimeMillis() - getOptinShownTimestamp()) / (3600 * 1000L));
        return ((System.currentTimeMillis() - getOptinShownTimestamp()) / (3600 * 1000L)) >= getReoptinIntervalHours();
    }

    /**
     * False only when both the separate "optin_cta_chinese_first" file and "optin_prefs" hold
     * false. A missing key counts as true in the separate file and as false in "optin_prefs".
     */
    public boolean isOptinCtaChineseFirst() {
        return context.getSharedPreferences("optin_cta_chinese_first", Context.MODE_PRIVATE).getBoolean("optin_cta_chinese_first", true)
                || prefs.getBoolean("optin_cta_chinese_first", false);
    }

    /**
     * Writes only the separate file, so a true stored under this key in "optin_prefs" still makes
     * the getter return true.
     */
    public void setOptinCtaChineseFirst(boolean value) {
        context.getSharedPreferences("optin_cta_chinese_first", Context.MODE_PRIVATE).edit().putBoolean("optin_cta_chinese_first", value).apply();
    }

    public long getOptinShownTimestamp() {
        Log.d(TAG, "getOptinShownTimestamp: " + prefs.getLong("optin_shown_timestamp", 0L));
        return prefs.getLong("optin_shown_timestamp", 0L);
    }

    public void setOptinShownTimestamp(long timestampInMillis) {
        prefs.edit().putLong("optin_shown_timestamp", timestampInMillis).apply();
    }

    public void setOptinDropOut(boolean value) {
        prefs.edit().putBoolean("optin_drop_out", value).apply();
    }

    /**
     * The context argument is not used.
     */
    public boolean isFromNotification(Context context) {
        return prefs.getBoolean("fromNotification", false);
    }

    public void setFromNotification(boolean value) {
        prefs.edit().putBoolean("fromNotification", value).apply();
    }

    public boolean isOptinEulaAccepted() {
        return prefs.getBoolean("optin_eula_accepted", false);
    }

    public void setOptinEulaAccepted(boolean value) {
        prefs.edit().putBoolean("optin_eula_accepted", value).apply();
    }

    public void setOptinEulaAcceptedSync(boolean value) {
        prefs.edit().putBoolean("optin_eula_accepted", value).commit();
    }

    public boolean isOptinPpAccepted() {
        return prefs.getBoolean("optin_pp_accepted", false);
    }

    public void setOptinPpAccepted(boolean value) {
        prefs.edit().putBoolean("optin_pp_accepted", value).apply();
    }

    public void setOptinPpAcceptedSync(boolean value) {
        prefs.edit().putBoolean("optin_pp_accepted", value).commit();
    }

    public boolean isOptinWelcomeRequested() {
        return prefs.getBoolean("optin_welcome_requested", false);
    }

    public void setOptinWelcomeRequested(boolean value) {
        prefs.edit().putBoolean("optin_welcome_requested", value).apply();
    }

    /**
     * Defaults to true, unlike the other *Requested flags.
     */
    public boolean isOptinLocationRequested() {
        return prefs.getBoolean("optin_location_requested", true);
    }

    public void setOptinLocationRequested(boolean value) {
        prefs.edit().putBoolean("optin_location_requested", value).apply();
    }

    public void setOptinLocationScreenShown(boolean value) {
        prefs.edit().putBoolean("optin_location_screen_shown", value).apply();
    }

    public long getNotificationSentTimestamp() {
        return prefs.getLong("notification_sent_timestamp", 0);
    }

    public void setNotificationSentTimestamp(long value) {
        prefs.edit().putLong("notification_sent_timestamp", value).apply();
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the stored or default string is not a
     * colour format it accepts.
     */
    public int getPrimaryColor() {
        return Color.parseColor(prefs.getString("primaryColorHex", context.getResources().getString(R.color.primary_color)));
    }

    public String getIntroText() {
        return prefs.getString("introText", context.getString(R.string.intro_text));
    }

    public int getBodyTextColorMain() {
        return Color.parseColor(prefs.getString("bodyTextColorMain", context.getResources().getString(R.color.body_text_color_main)));
    }

    public int getBodyTextColorSecond() {
        return Color.parseColor(prefs.getString("bodyTextColorSecond", context.getResources().getString(R.color.body_text_color_second)));
    }

    public int getCtaTextColor() {
        return Color.parseColor(prefs.getString("CTATextColor", context.getResources().getString(R.color.cta_text_color)));
    }

    /**
     * Fixed order: index 0 is the header text colour and index 1 the header background colour.
     */
    public ArrayList<Integer> getHeaderColors() {
        ArrayList<Integer> colorValues = new ArrayList<>();

        colorValues.add(Color.parseColor(prefs.getString("textHeaderColorHex", context.getResources().getString(R.color.header_text_color))));
        colorValues.add(Color.parseColor(prefs.getString("headerBackgroundColorHex",
                context.getResources().getString(R.color.header_background_color))));

        return colorValues;
    }

    /**
     * Returned unparsed, so callers get the raw colour string.
     */
    public String getProgressBarBackgroundColor() {
        return prefs.getString("progressBarBackgroundColor", context.getString(R.color.progress_bar_background_color));
    }

    public String getProgressBarTextColor() {
        return prefs.getString("progressBarTextColor", context.getString(R.color.cta_text_color));
    }

    public String getNotificationTitleText() {
        return prefs.getString("notificationTitleText", context.getString(R.string.notification_title_text));
    }

    public String getNotificationBodyText() {
        return prefs.getString("notificationBodyText", context.getString(R.string.notification_body_text));
    }

    public String getOverlayPermissionTitleText() {
        return prefs.getString("overlayPermissionTitleText", context.getString(R.string.overlay_permission_title_text));
    }

    public String getOverlayPermissionBodyText() {
        return prefs.getString("overlayPermissionBodyText", context.getString(R.string.overlay_permission_body_text));
    }

    public String getChinesePermissionTitleText() {
        return prefs.getString("chinesePermissionTitleText", context.getString(R.string.chinese_permission_title_text));
    }

    public String getChinesePermissionBodyText() {
        return prefs.getString("chinesePermissionBodyText", context.getString(R.string.chinese_permission_body_text));
    }

    public String getContactsPermissionTitleText() {
        return prefs.getString("contactsPermissionTitleText", context.getString(R.string.contacts_permission_title_text));
    }

    public String getContactsPermissionBodyText() {
        return prefs.getString("contactsPermissionBodyText", context.getString(R.string.contacts_permission_body_text));
    }

    public String getPhonePermissionTitleText() {
        return prefs.getString("phonePermissionTitleText", context.getString(R.string.phone_permission_title_text));
    }

    public String getPhonePermissionBodyText() {
        return prefs.getString("phonePermissionBodyText", context.getString(R.string.phone_permission_body_text));
    }

    public String getLocationPermissionTitleText() {
        return prefs.getString("locationPermissionTitleText", context.getString(R.string.location_permission_title_text));
    }

    public String getLocationPermissionBodyText() {
        return prefs.getString("locationPermissionBodyText", context.getString(R.string.location_permission_body_text));
    }

    public String getCtaButtonOverlayText() {
        return prefs.getString("ctaButtonOverlayText", context.getString(R.string.cta_button_overlay_text));
    }

    public String getCtaButtonPhoneText() {
        return prefs.getString("ctaButtonPhoneText", context.getString(R.string.cta_button_phone_text));
    }

    public String getCtaButtonContactsText() {
        return prefs.getString("ctaButtonContactsText", context.getString(R.string.cta_button_contacts_text));
    }

    public String getCtaButtonChineseText() {
        return prefs.getString("ctaButtonChineseText", context.getString(R.string.cta_button_chinese_text));
    }

    public String getCtaButtonLocationText() {
        return prefs.getString("ctaButtonLocationText", context.getString(R.string.cta_button_location_text));
    }

    /**
     * A stored value always wins. The app label is used only when the key is absent.
     */
    public String getHeaderTextWelcome() {
        return prefs.getString("headerTextWelcome", getAppName(context));
    }

    /**
     * If the bundled resource still reads "Optin Test", the app label is used instead. A stored
     * value overrides both. The same rule holds for the header getters below.
     */
    public String getHeaderTextOverlay() {
        return prefs.getString("headerTextOverlay", context.getString(R.string.header_text_overlay).equals("Optin Test") ? getAppName(context) : context.getString(
                R.string.header_text_overlay));
    }

    public String getHeaderTextPhone() {
        return prefs.getString("headerTextPhone", context.getString(R.string.header_text_phone).equals("Optin Test") ? getAppName(context) : context.getString(
                R.string.header_text_phone));
    }

    public String getHeaderTextChinese() {
        return prefs.getString("headerTextChinese", context.getString(R.string.header_text_chinese).equals("Optin Test") ? getAppName(context) : context.getString(
                R.string.header_text_chinese));
    }

    public String getHeaderTextContacts() {
        return prefs.getString("headerTextContacts", context.getString(R.string.header_text_contacts).equals("Optin Test") ? getAppName(context) : context.getString(
                R.string.header_text_contacts));
    }

    public String getHeaderTextLocation() {
        return prefs.getString("headerTextLocation", context.getString(R.string.header_text_location).equals("Optin Test") ? getAppName(context) : context.getString(
                R.string.header_text_location));
    }

    /**
     * Maps comma-separated tokens to page names in the given order. Tokens are not trimmed, so "
     * overlay" with a space is dropped. Unknown tokens are skipped and duplicates are kept. An
     * empty stored string gives an empty list.
     */
    public ArrayList<String> getScreensOrder() {
        String screensOrder = prefs.getString("firebase_screens_order", "welcome,location,chinese,overlay");
        String[] screensOrderArray = screensOrder.split(",");

        ArrayList<String> screensList = new ArrayList<>();

        for (String s :
                screensOrderArray) {
            switch (s) {
                case "welcome":
                    screensList.add(WelcomePage.PAGE_NAME);
                    break;
                case "overlay":
                    screensList.add(OverlayPage.PAGE_NAME);
                    break;
                case "location":
                    screensList.add(LocationPage.PAGE_NAME);
                    break;
                case "chinese":
                    screensList.add(ChinesePage.PAGE_NAME);
                    break;
            }
        }

        return screensList;
    }

    /**
     * Same parsing as getScreensOrder. Its default puts overlay before location.
     */
    public ArrayList<String> getScreensOrderQ() {
        String screensOrder = prefs.getString("firebase_screens_order_q", "welcome,overlay,location,chinese");
        String[] screensOrderArray = screensOrder.split(",");

        ArrayList<String> screensList = new ArrayList<>();

        for (String s :
                screensOrderArray) {
            switch (s) {
                case "welcome":
                    screensList.add(WelcomePage.PAGE_NAME);
                    break;
                case "overlay":
                    screensList.add(OverlayPage.PAGE_NAME);
                    break;
                case "location":
                    screensList.add(LocationPage.PAGE_NAME);
                    break;
                case "chinese":
                    screensList.add(ChinesePage.PAGE_NAME);
                    break;
            }
        }

        return screensList;
    }

    public void setRemoteConfigListener(FirebaseRemoteConfigListener listener) {
        this.remoteConfigListener = listener;
    }

    public long getOverlayTutorialDelayMs() {
        return prefs.getLong("firebase_overlay_tutorial_delay_ms", 700L);
    }

    /**
     * When labelRes is 0 the manifest label must be a literal string, because nonLocalizedLabel is
     * dereferenced without a null check.
     */
    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private void syncFirebasePreference(String key, String type) {
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        // Only values fetched from Firebase are stored
        if (value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            Log.d(TAG, "setFirebasePreference: Value does NOT exist in firebase: " + value.asString());

        } else {
            Log.d(TAG, "setFirebasePreference: Value exists in firebase: " + value.asString());


            // An unrecognised type string matches no branch and stores nothing.
            if (type.equals(booleanType)) {
                prefs.edit().putBoolean(key, value.asBoolean()).apply();
            } else if (type.equals(stringType)) {
                prefs.edit().putString(key, value.asString()).apply();
                Log.d(TAG, "saveConfigFromFirebase: " + key + " " + value.asString());
            } else if (type.equals(longType)) {
                prefs.edit().putLong(key, value.asLong()).apply();
            }
        }
    }

    /**
     * Called from the fetch completion callback whether or not the fetch succeeded.
     */
    interface FirebaseRemoteConfigListener {
        void onFetchComplete();
    }
}
