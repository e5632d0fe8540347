/*
 * Calls b.g with the given context, prints and swallows any exception it throws, and always
 * returns null whatever happens.
 */
package com.taltetro.controlador;

import android.content.Context;
import android.util.Log;

import com.opensignal.sdk.domain.b;

public class ForgetMeHelper {
    private static final String TAG = ForgetMeHelper.class.getSimpleName();

    public static String forgetMe(Context context) {

        try {
            Log.d(TAG, "forgetMe() getClientIdentifier");
            b.g(context);
        } catch (Exception e  ) {

            e.printStackTrace();
        }

        return null;
    }
}
