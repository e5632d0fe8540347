package com.calldorado.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calldorado.Calldorado;

/** Stand-in for the caller-ID SDK's permission handler: it counts each answer, and where it came from, as stats. */
public class CalldoradoPermissionHandler {
    public static void handlePermissionResult(Context context, String[] permissions, int[] grantResults, String source) {
        Calldorado.sendStat(context, "permission_result_" + source);
        for (int i = 0; i < permissions.length; i++) {
            Calldorado.sendStat(context, permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "_granted" : "_denied"));
        }
    }
}
