package com.calldorado.optin;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;

/**
 * Builds the dialog in which the user accepts the updated third-party consent.
 */
public class ThirdPartyConsentDialog {

    private static final String TAG = ThirdPartyConsentDialog.class.getSimpleName();

    public interface ThirdPartyUpdateListener {
        void onThirdPartyListUpdated(ThirdPartyList newThirdPartyList);
    }

    /**
     * Returns the dialog already shown. listener must be non-null, because accepting or pressing
     * back calls it.
     */
    public static Dialog createConsentDialog(final Context context,
                                              final ThirdPartyList thirdPartyList,
                                              boolean shouldCheckNever, ThirdPartyUpdateListener listener) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.dialog_third_party_consent, null);
        dialog.setContentView(dialogLayout);
        // Touching outside does nothing and the key listener consumes every key, so the dialog
        // closes only through the accept button or the back key.
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }

        final PreferencesManager preferencesManager = PreferencesManager.getInstance(context);

        Button acceptButton = dialog.findViewById(R.id.accept_button);
        TextView description = dialog.findViewById(R.id.description);

        ThirdParty firstValidThirdPartyWebsite = thirdPartyList.getThirdPartyWithFirstValidUrls();

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(context.getString(R.string.consent_dialog_terms_text));

        // The "more info" link is appended only when some third party has valid URLs. Otherwise
        // only the terms text shows.
        if (firstValidThirdPartyWebsite != null) {
            stringBuilder.append(" ");
            stringBuilder.append(Utils.createLinkSpan(context,
                    null, context.getString(R.string.consent_dialog_more_info), firstValidThirdPartyWebsite.getUrls().getEula(), "optin_more_info_eula"));
        } else {
            Log.e(TAG, "showDialog: no urls to show!");
        }

        TextView terms = dialog.findViewById(R.id.terms);
        terms.setText(stringBuilder);
        terms.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView icon = dialog.findViewById(R.id.icon);
        // If the package icon cannot be found, the ImageView keeps whatever the layout gave it.
        try {
            Drawable ic = context.getPackageManager().getApplicationIcon(context.getPackageName());
            icon.setImageDrawable(ic);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        description.setText(Utils.getDialogDescription(context));

        Log.d(TAG, "showDialog: ");
        if(ThirdPartyList.restoreListFromPref(context).getThirdPartyConsentLater() != null) {
            Log.d(TAG, "showDialog: show never");
        }

        // The flag is cleared on the first show, so this event is marked only once, however often
        // the dialog is built.
        if (preferencesManager.isOptinConsentDialogUpdateShownFirst()) {
            preferencesManager.setOptinConsentDialogUpdateShownFirst(false);
            Utils.checkAndMarkEvent(context, "optin_consent_dialog_update_shown_first");
        }

        // This is the default shared preferences file, separate from "optin_prefs".
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.edit().putInt("flow_key", 1).apply();

        // Resets the passed-in list in memory only. It is persisted when the user accepts or
        // presses back.
        thirdPartyList.setAllThirdPartiesConsentLater(false);
        thirdPartyList.setAllThirdPartiesConsentNeverAsk(false);

        acceptButton.setOnClickListener(view -> {
            thirdPartyList.setAllThirdPartiesConsentLater(false);
            thirdPartyList.setAllThirdPartiesConsentNeverAsk(false);
            ThirdPartyList.saveListToPref(context, thirdPartyList);

            // The first-accept stat is sent only if the flag is not yet set and
            // Utils.checkAndMarkEvent returns false. The flag is then set, so later accepts send
            // only the general stat.
            if (!preferencesManager.isOptinConsentDialogUpdateAcceptedFirst()
                    && !Utils.checkAndMarkEvent(context, "optin_consent_dialog_update_accepted_first")) {
                Calldorado.sendStat(context, "optin_consent_dialog_update_accepted_first");
            }
            preferencesManager.setOptinConsentDialogUpdateAcceptedFirst(true);
            Calldorado.sendStat(context, "optin_consent_dialog_update_accepted");
            sp.edit().putBoolean("accepted_key", true).apply();
            // The listener runs before dismiss, while the dialog is still showing.
            listener.onThirdPartyListUpdated(thirdPartyList);

            dialog.dismiss();

        });

        // Back saves the list and sets the same flags as accepting, but sends its own "back" stat
        // instead of the accept stats.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyevent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Calldorado.sendStat(context, "optin_consent_dialog_update_back");
                thirdPartyList.setAllThirdPartiesConsentLater(false);
                thirdPartyList.setAllThirdPartiesConsentNeverAsk(false);
                ThirdPartyList.saveListToPref(context, thirdPartyList);
                preferencesManager.setOptinConsentDialogUpdateAcceptedFirst(true);
                sp.edit().putBoolean("accepted_key", true).apply();
                listener.onThirdPartyListUpdated(thirdPartyList);

                dialog.dismiss();

            }
            // Returning true for every key consumes all key events, not just back.
            return true;
        });

        dialog.show();

        return dialog;
    }
}
