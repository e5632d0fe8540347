/*
 * Builds an Intent aimed at AdLoadingService, adding the cmd extra, the msg extra and the action
 * only when each differs from its default of -1 or null.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.ad.AdLoadingService;

public final class AdLoadingIntentBuilder {

    private Context context;
    private String msg;
    /**
     * -1 marks an unset command, so build leaves out the cmd extra.
     */
    private int cmd = -1;
    String action = null;


    public AdLoadingIntentBuilder(Context context) {
        this.context = context;
    }

    public final AdLoadingIntentBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    public final Intent build() {
        Intent i = new Intent(context, AdLoadingService.class);
        if (cmd != -1) {
            i.putExtra("cmd", cmd);
        }
        if (msg != null) {
            i.putExtra("msg", msg);
        }
        if (action != null) {
            i.setAction(action);

        }
        return i;
    }

}
