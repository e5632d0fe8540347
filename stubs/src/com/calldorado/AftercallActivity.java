package com.calldorado;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the caller-ID SDK's after-call screen: started with the extra "phone_number" and,
 * for a known contact, "contact_name", it shows the caller and the app's custom view, built afresh
 * for each screen.
 */
public class AftercallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phoneNumber = getIntent().getStringExtra("phone_number");
        String contactName = getIntent().getStringExtra("contact_name");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView caller = new TextView(this);
        caller.setText(contactName != null && !contactName.isEmpty() ? contactName + " " + phoneNumber : phoneNumber);
        layout.addView(caller);
        if (Calldorado.customView != null) {
            Calldorado.customView.setCall(phoneNumber, contactName);
            // The app's view is built afresh for each screen, out of the earlier screen's layout.
            ViewGroup group = Calldorado.customView.getLinearViewGroup();
            if (group.getParent() != null) {
                ((ViewGroup) group.getParent()).removeView(group);
            }
            group.removeAllViews();
            layout.addView(Calldorado.customView.getRootView(), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
    }
}
