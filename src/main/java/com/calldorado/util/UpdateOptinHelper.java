/*
 * Decides when to show a consent dialog for updates, shows it, and schedules reminder
 * notifications for it. shouldShowUpdate combines device state, ClientConfig flags, audience and
 * event lists, settings and ThirdPartyLibraries. Timing comes from a comma-separated list of
 * absolute timestamps kept in ClientConfig, built by scheduleUpdateOptin from day delays, where
 * "0" marks a used slot. showUpdateOptin marks the current slot used, reports analytics and builds
 * a Dialog. The dialog's buttons feed an internal listener that stores the choice, syncs config on
 * accept or never-ask, and then forwards to the static listener if one is set.
 */
package com.calldorado.util;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import strings.StringResources;

import com.calldorado.Calldorado;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLog;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.notifications.UpdateNotificationReceiver;
import com.calldorado.data.Setting;
import com.calldorado.permissions.CalldoradoPermissionHandler;

import java.util.Calendar;

public class UpdateOptinHelper {
    public static final String TAG = UpdateOptinHelper.class.getSimpleName();

    /**
     * Static and shared across calls. The dialog callbacks forward to it only when it is non-null,
     * and it stays set after showWithListener until it is replaced.
     */
    public static UpdateOptinListener listener;

    public static void showWithListener(Context context, UpdateOptinListener listener) {
        UpdateOptinHelper.listener = listener;
        // Uses a fixed dim of 0.5 for the area behind the dialog.
        showUpdateOptin(context, 0.5f);
    }

    /**
     * Every condition must hold. The time test passes once the current time is past the first
     * unused slot timestamp, or always for action "notification", which
     * scheduleUpdateNotifications relies on because it schedules future slots.
     */
    public static boolean shouldShowUpdate(Context context, String action) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        Setting setting = Calldorado.getSettings(context);

        return DeviceUtils.isActive(context)
                && !clientConfig.isUpdateOptinHidden()
                && canShow(context, action)
                && setting != null
                && !setting.isDisabled()
                && ThirdPartyLibraries.isAllowed(context)
                && (System.currentTimeMillis() > getUpdateOptinTimestamp(context)
                || action.equals("notification"));
    }

    /**
     * Requires the config switch, a matching audience, and the action being listed among the
     * configured events.
     */
    private static boolean canShow(Context context, String action) {
        return isEnabledByConfig(context) && isCampaignEligible(context) && isEventEnabled(context, action);
    }

    private static boolean isEnabledByConfig(Context context) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        return clientConfig.isUpdateOptinEnabled();

    }

    private static boolean isNotThirdPartyBlocked(Context context) {
        return !ThirdPartyLibraries.isBlocked(context);
    }

    private static boolean isCampaignEligible(Context context) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();

        // The audience check is a plain substring test on the configured audience text. An organic
        // EEA user needs both "organic" and "eea" in it, and a campaign non-EEA user needs both
        // "campaign" and "noneea". Because the test is by substring, "noneea" in the audience also
        // satisfies the "eea" check.
        String acquisitionType = "campaign";
        if (DeviceUtils.isOrganicUser(context)) {
            acquisitionType = "organic";
        }

        String eeaType = "noneea";
        if (CalldoradoApplication.getInstance(context).isEea()) {
            eeaType = "eea";
        }

        return clientConfig.getUpdateOptinAudience() != null && clientConfig.getUpdateOptinAudience().contains(acquisitionType) && clientConfig.getUpdateOptinAudience().contains(eeaType);
    }

    /**
     * A substring test on the configured event list, so the action only has to appear somewhere in
     * its text.
     */
    private static boolean isEventEnabled(Context context, String action) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        if (clientConfig.getUpdateOptinEvents().contains(action)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first non-empty slot that is not "0", so "0,1000,2500," gives 1000. With no such
     * slot, or on a parse error, it returns Long.MAX_VALUE, and the time test in shouldShowUpdate
     * then never passes.
     */
    private static long getUpdateOptinTimestamp(Context context) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        long timeStamp = Long.MAX_VALUE;

        try {
            String[] arrayTimestamp = clientConfig.getUpdateOptinTimestamps().split(",");
            for (int i = 0; i < arrayTimestamp.length; i++) {
                if (TextUtils.isEmpty(arrayTimestamp[i])) {
                    continue;
                }
                if (!arrayTimestamp[i].equals("0")) {
                    timeStamp = Long.valueOf(arrayTimestamp[i]);
                    CalldoradoLog.debug(TAG, "getTimestampForUpdateOptin: " + timeStamp);
                    return timeStamp;
                }
            }

        } catch (Exception e) {
            CalldoradoLog.error(TAG, "getTimestampForUpdateOptin error " + e.getMessage());
        }

        CalldoradoLog.debug(TAG, "getTimestampForUpdateOptin: " + timeStamp);
        return timeStamp;

    }

    /**
     * Turns day delays into absolute times from now, each followed by a comma, and replaces all
     * earlier slots. Delays "0,3" give "now,now+3×86400000,", and a delay of 0 or less means now.
     * A non-numeric delay throws before the store, so the saved slots stay unchanged.
     */
    public static void scheduleUpdateOptin(Context context) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        try {
            Calendar calendar = Calendar.getInstance();
            String timeStampString = "";
            String[] delays = clientConfig.getUpdateOptinDelays().split(",");
            for (String day : delays) {
                int delay = Integer.valueOf(day);
                long timeStamp = delay <= 0 ? calendar.getTimeInMillis() : calendar.getTimeInMillis() + (delay
                        * DateUtils.DAY_IN_MILLIS);
                timeStampString += String.valueOf(timeStamp) + ",";
            }
            clientConfig.setUpdateOptinTimestamps(timeStampString);
        } catch (Exception e) {
            CalldoradoLog.error(TAG, "scheduleUpdateOptin error " + e.getMessage());
        }
    }

    /**
     * Marks a slot used by replacing its text with "0", then pushes the config with
     * ConfigSync.update. String.replace acts on every match of those digits. Long.MAX_VALUE,
     * returned when no slot is left, is never present, so nothing changes in that case.
     */
    private static void consumeUpdateOptinTimestamp(Context context, long timestamp) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        CalldoradoLog.debug(TAG, "consumeUpdateOptinTimestamp: " + timestamp);
        try {
            String timeStampString = String.valueOf(timestamp);
            if (clientConfig.getUpdateOptinTimestamps().contains(timeStampString)) {
                clientConfig.setUpdateOptinTimestamps(clientConfig.getUpdateOptinTimestamps().replace(timeStampString, "0"));
                ConfigSync.update(context);
            }
        } catch (Exception e) {
            CalldoradoLog.error(TAG, "consumeUpdateOptinTimestamp error "+e.getMessage());
        }
    }

    // Allows getting callbacks of actions taken on the visual interface
    public interface UpdateOptinListener {
        void onAccept();

        void onCancel();

        void onAskLater();

        void onNeverAskAgain();
    }

    /**
     * Consumes the current slot before showing, so the next shouldShowUpdate check waits for the
     * following slot. isFirstTime is true while ThirdPartyLibraries does not report blocked. It
     * gates the first-show analytics, and only when it is false is the never-ask button made
     * visible.
     */
    public static void showUpdateOptin(Context context, float dimAmount) {
        consumeUpdateOptinTimestamp(context, getUpdateOptinTimestamp(context));
        final boolean isFirstTime = isNotThirdPartyBlocked(context);
        StatsReceiver.broadcastEvent(context, "update_optin_shown", null);
        if (isFirstTime) {
            StatsReceiver.broadcastEvent(context, "update_optin_shown_first_time", null);
        }
        createDialog(context, isFirstTime, dimAmount, new UpdateOptinListener() {
            @Override
            public void onAccept() {
                // Stores state 1 and reports to the permission handler with empty arrays and the
                // tag UpdateOptinAccept. It then updates and syncs config before telling the
                // outside listener.
                ThirdPartyLibraries.setUpdateOptinState(context, 1);
                StatsReceiver.broadcastEvent(context, "update_optin_accepted", null);
                if (isFirstTime) {
                    StatsReceiver.broadcastEvent(context, "update_optin_accepted_on_first_show", null);
                }

                CalldoradoPermissionHandler.handlePermissionResult(context, new String[]{}, new int[]{}, "UpdateOptinAccept");
                ConfigSync.update(context);
                ConfigSync.sync(context);
                if (listener != null) {
                    listener.onAccept();
                }
            }

            @Override
            public void onCancel() {
                // Back press and ask-later both store state 2 and skip config sync; they differ
                // only in their event and tag.
                ThirdPartyLibraries.setUpdateOptinState(context, 2);
                StatsReceiver.broadcastEvent(context, "update_optin_pressed_back", null);
                CalldoradoPermissionHandler.handlePermissionResult(context, new String[]{}, new int[]{}, "UpdateOptinCancel");
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onAskLater() {
                ThirdPartyLibraries.setUpdateOptinState(context, 2);
                StatsReceiver.broadcastEvent(context, "update_optin_pressed_later", null);
                CalldoradoPermissionHandler.handlePermissionResult(context, new String[]{}, new int[]{}, "UpdateOptinAskLater");
                if (listener != null) {
                    listener.onAskLater();
                }
            }

            @Override
            public void onNeverAskAgain() {
                // Like accept, this choice is pushed with update and sync, here storing state 3.
                ThirdPartyLibraries.setUpdateOptinState(context, 3);
                StatsReceiver.broadcastEvent(context, "update_optin_pressed_dont_ask_again", null);
                CalldoradoPermissionHandler.handlePermissionResult(context, new String[]{}, new int[]{}, "UpdateOptinNeverAskAgain");
                ConfigSync.update(context);
                ConfigSync.sync(context);
                if (listener != null) {
                    listener.onNeverAskAgain();
                }
            }
        }).show();
    }


    /**
     * Builds the dialog but does not show it, so the caller must call show. Touching outside does
     * not cancel, so the dialog closes only through its buttons or back, and each path reaches the
     * given listener.
     */
    private static Dialog createDialog(Context context, boolean isFirstTime, float dimAmount, UpdateOptinListener listener) {

        Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);

        alertDialog.setContentView(inflater.inflate(R.layout.update_optin_dialog, null));
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = null;
        if (alertDialog.getWindow() != null) {
            params = alertDialog.getWindow().getAttributes();
        }

        if (params != null) {
            // Width is the screen width minus twice the pixel value of 32dp, one margin on each
            // side. If 32dp is 96 pixels, a 1080-pixel screen gives 1080 − 192 = 888. dimAmount
            // sets how dark the background gets.
            params.width = DeviceUtils.getScreenWidth(context) - (DeviceUtils.dpToPx(32, context) * 2);
            params.dimAmount = dimAmount;
        }

        TextView title = alertDialog.findViewById(R.id.update_optin_title);
        TextView description = alertDialog.findViewById(R.id.update_optin_description);
        TextView privacyPolicy = alertDialog.findViewById(R.id.update_optin_privacy);
        TextView message = alertDialog.findViewById(R.id.update_optin_message);
        Button acceptButton = alertDialog.findViewById(R.id.update_optin_accept);
        TextView askLaterButton = alertDialog.findViewById(R.id.update_optin_later);
        TextView neverAgainButton = alertDialog.findViewById(R.id.update_optin_never);

        title.setText(DeviceUtils.getAppName(context));
        message.setText(StringResources.getInstance(context).updateOptinMessage);
        acceptButton.setText(StringResources.getInstance(context).updateOptinAccept);
        askLaterButton.setText(StringResources.getInstance(context).updateOptinLater);
        neverAgainButton.setText(StringResources.getInstance(context).updateOptinNeverAskAgain);

        try {
            // Bolds from the first to the last occurrence of the bold phrase. If the phrase is
            // absent, indexOf gives -1, setSpan throws, and the catch shows the plain description.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(StringResources.getInstance(context).updateOptinDescription);
            stringBuilder.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    StringResources.getInstance(context).updateOptinDescription.indexOf(StringResources.getInstance(context)
                            .updateOptinDescriptionBold),
                    StringResources.getInstance(context).updateOptinDescription.lastIndexOf(StringResources.getInstance(context).updateOptinDescriptionBold) + StringResources.getInstance(context).updateOptinDescriptionBold.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            description.setText(stringBuilder);
        } catch (Exception e) {
            description.setText(StringResources.getInstance(context).updateOptinDescription);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(StringResources.getInstance(context).updateOptinPrivacyText);
        // The span bounds are the position of the link phrase in the privacy text and its length.
        // Clicking it opens a web page through ACTION_VIEW.
        final int index = StringResources.getInstance(context).updateOptinPrivacyText.indexOf(StringResources.getInstance(context).updateOptinPrivacyLink);
        spannableStringBuilder.setSpan(new ClickableSpan() {
                                           @Override
                                           public void onClick(View widget) {
                                               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/?p=998"));
                                               context.startActivity(intent);
                                           }
                                       },
                index,
                index + StringResources.getInstance(context).updateOptinPrivacyLink.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4d73d4")),
                index,
                index + StringResources.getInstance(context).updateOptinPrivacyLink.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setText(spannableStringBuilder);

        ImageView popupIcon = alertDialog.findViewById(R.id.update_optin_icon);

        XMLAttributes xmlAttributes = XMLAttributes.getInstance(context);
        // The icon comes as bytes from XMLAttributes and is decoded into a new bitmap each time
        // the dialog is built.
        popupIcon.setImageBitmap(
                BitmapFactory.decodeByteArray(
                        xmlAttributes.getIcon(),
                        0,
                        xmlAttributes.getIcon().length
                )
        );

        // The never-ask button is made visible only when this is not a first showing.
        if (!isFirstTime) {
            alertDialog.findViewById(R.id.update_optin_never).setVisibility(View.VISIBLE);
        }

        // Route the dialog buttons and cancellation to the listener
        acceptButton.setOnClickListener(v -> onAcceptClick(listener, alertDialog, v));
        askLaterButton.setOnClickListener(v -> onAskLaterClick(listener, alertDialog, v));
        neverAgainButton.setOnClickListener(v -> onNeverAskAgainClick(listener, alertDialog, v));
        // Cancel fires on back. Button clicks dismiss instead, which does not trigger the cancel
        // listener, so each close reports one choice.
        alertDialog.setOnCancelListener(dialog -> onCancel(listener, dialog));

        return alertDialog;
    }


    /**
     * There is no dismiss here, because a cancelled Dialog already dismisses itself.
     */
    private static void onCancel(final UpdateOptinListener listener, final DialogInterface dialog) {
        listener.onCancel();
    }

    /**
     * Calls the listener first, then dismisses, in the same order as the other two handlers.
     */
    private static void onAcceptClick(final UpdateOptinListener listener, final Dialog dialog, final View v) {
        listener.onAccept();
        dialog.dismiss();
    }

    private static void onAskLaterClick(final UpdateOptinListener listener, final Dialog dialog, final View v) {
        listener.onAskLater();
        dialog.dismiss();
    }

    private static void onNeverAskAgainClick(final UpdateOptinListener listener, final Dialog dialog, final View v) {
        listener.onNeverAskAgain();
        dialog.dismiss();
    }


    /**
     * Sets one alarm per unused slot, firing UpdateNotificationReceiver at that slot's time.
     * Eligibility is checked with action "notification", which skips the time test. Example:
     * "1000,0,5000," splits into three entries with the trailing empty one dropped, giving alarms
     * with ids 101 and 103.
     */
    public static void scheduleUpdateNotifications(Context context) {
        String[] arrayOfTimestamps = CalldoradoApplication.getInstance(context).getClientConfig().getUpdateOptinTimestamps().split(",");
        boolean shouldShow = shouldShowUpdate(context, "notification");
        if (!shouldShow) return;
        try {
            CalldoradoLog.debug(TAG, "scheduleUpdateNotification: amount = " + arrayOfTimestamps.length);
            for (int i = 0; i < arrayOfTimestamps.length; i++) {
                // The request code is 101 plus the slot index, so each slot has its own
                // PendingIntent. FLAG_CANCEL_CURRENT replaces only the earlier alarm for the same
                // slot.
                int notificationId = i + 101;
                // A consumed slot ("0") gets no alarm.
                if (arrayOfTimestamps[i].equals("0")) continue;
                // An empty or non-numeric entry throws here and ends scheduling for all later
                // slots.
                long timestamp = Long.parseLong(arrayOfTimestamps[i]);

                Intent intent = new Intent(context, UpdateNotificationReceiver.class);
                intent.putExtra("notificationId", notificationId);
                intent.putExtra("skipConditions", false);
                intent.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW");


                final PendingIntent broadcast = PendingIntent.getBroadcast(context,
                        notificationId,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Without an AlarmManager the method returns and sets no further alarms.
                if (am == null) return;

                // Uses exact alarms that may fire in Doze on API 23 and above, exact alarms on 19
                // and above, and an inexact set on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timestamp, broadcast);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, timestamp, broadcast);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, timestamp, broadcast);
                }
                CalldoradoLog.info(TAG, "scheduleUpdateNotification id = " + notificationId);

            }
        } catch (Exception e) {
            CalldoradoLog.error(TAG, e.getMessage());
        }
    }

}
