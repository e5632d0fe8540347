package com.calldorado.util;

import android.content.Context;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;

/** Stand-in for the caller-ID SDK's configuration sync: update saves it, sync counts a send to the (absent) server. */
public class ConfigSync {
    public static void update(Context context) {
        CalldoradoApplication.getInstance(context).getClientConfig().save();
    }

    public static void sync(Context context) {
        Calldorado.sendStat(context, "config_sync");
    }
}
