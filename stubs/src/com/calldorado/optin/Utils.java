package com.calldorado.optin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.calldorado.Calldorado;
import com.calldorado.optin.lists.ThirdPartyList;

/** Stand-in for the opt-in library's helpers around its result, links and events. */
public class Utils {
    static final String EXTRA_EULA_GRANTED = "status_consent_eula_granted";
    static final String EXTRA_PP_GRANTED = "status_consent_pp_granted";
    static final String EXTRA_THIRD_PARTY_LIST = "third_party_list";

    /** The opt-in status of a result: another request, cancelled, or what was granted. */
    public static String f0(int optinRequestCode, int requestCode, int resultCode, Intent data) {
        if (requestCode != optinRequestCode) {
            return "not_optin";
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return "cancelled";
        }
        return "eula_" + data.getBooleanExtra(EXTRA_EULA_GRANTED, false) + "_pp_" + data.getBooleanExtra(EXTRA_PP_GRANTED, false);
    }

    /** The provider list of a result. */
    public static ThirdPartyList e0(Intent data) {
        return (ThirdPartyList) data.getSerializableExtra(EXTRA_THIRD_PARTY_LIST);
    }

    /** A link that counts the event and opens the address; linkColor null keeps the theme's. */
    public static CharSequence createLinkSpan(Context context, Integer linkColor, String text, String url, String event) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Calldorado.sendStat(context, event);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                if (linkColor != null) {
                    paint.setColor(linkColor);
                }
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }

    public static CharSequence getDialogDescription(Context context) {
        return context.getString(R.string.cdo_consent_dialog_description, PreferencesManager.getAppName(context));
    }

    /** Marks the event under a key of its own, apart from the app's flags; true when it was marked before. */
    public static boolean checkAndMarkEvent(Context context, String event) {
        return PreferencesManager.getInstance(context).checkAndSetFlag("event_" + event);
    }
}
