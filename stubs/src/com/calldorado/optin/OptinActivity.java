package com.calldorado.optin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;

/**
 * Stand-in for the opt-in library's screens, as one plain screen: accepting records the EULA,
 * privacy policy and partner consent, calls the OptinCallback as the welcome and location screens
 * pass, and returns the status extras and the provider list; back returns nothing.
 */
public class OptinActivity extends Activity {
    static OptinCallback callback;
    private ThirdPartyList thirdPartyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesManager preferences = PreferencesManager.getInstance(this);
        thirdPartyList = (ThirdPartyList) getIntent().getSerializableExtra(Utils.EXTRA_THIRD_PARTY_LIST);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(this);
        header.setText(preferences.getHeaderTextWelcome());
        header.setTextColor(preferences.getHeaderColors().get(0));
        header.setBackgroundColor(preferences.getHeaderColors().get(1));
        layout.addView(header);
        TextView intro = new TextView(this);
        intro.setText(preferences.getIntroText() + "\n" + OptinApi.b(this) + "\n" + thirdPartyList.size() + " data partners");
        layout.addView(intro);
        Button accept = new Button(this);
        accept.setText("Accept");
        accept.setOnClickListener(view -> accept());
        layout.addView(accept);
        setContentView(layout);
    }

    private void accept() {
        PreferencesManager preferences = PreferencesManager.getInstance(this);
        preferences.setOptinEulaAccepted(true);
        preferences.setOptinPpAccepted(true);
        OptinApi.Legality.e(this, true);
        for (ThirdParty thirdParty : thirdPartyList) {
            thirdParty.getAcceptance().setEulaAccepted(true);
            thirdParty.getAcceptance().setPrivacyPolicyAccepted(true);
        }
        ThirdPartyList.saveListToPref(this, thirdPartyList);
        callback.a();
        callback.b(OptinCallback.Screens.WELCOME_SCREEN);
        callback.b(OptinCallback.Screens.LOCATION_SCREEN);
        boolean fineLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        callback.d(Manifest.permission.ACCESS_FINE_LOCATION, fineLocation ? OptinCallback.Status.GRANTED : OptinCallback.Status.DENIED);
        callback.c();
        setResult(RESULT_OK, new Intent()
                .putExtra(Utils.EXTRA_EULA_GRANTED, true)
                .putExtra(Utils.EXTRA_PP_GRANTED, true)
                .putExtra(Utils.EXTRA_THIRD_PARTY_LIST, thirdPartyList));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OptinApi.showing = false;
    }
}
