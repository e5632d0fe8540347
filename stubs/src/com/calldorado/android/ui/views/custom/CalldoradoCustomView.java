package com.calldorado.android.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the caller-ID SDK's custom after-call view: the app fills getLinearViewGroup and
 * returns its root from getRootView; the after-call screen tells it the caller.
 */
public class CalldoradoCustomView {
    public static String c = "CalldoradoCustomView";
    private final LinearLayout linearViewGroup;
    private String phoneNumber;
    private String contactName;

    public CalldoradoCustomView(Context context) {
        linearViewGroup = new LinearLayout(context);
        linearViewGroup.setOrientation(LinearLayout.VERTICAL);
    }

    public LinearLayout getLinearViewGroup() {
        return linearViewGroup;
    }

    public View getRootView() {
        return linearViewGroup;
    }

    public void setCall(String phoneNumber, String contactName) {
        this.phoneNumber = phoneNumber;
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getContactName() {
        return contactName;
    }
}
