package com.calldorado.analytics;

import android.content.Context;
import android.os.Bundle;

import com.calldorado.Calldorado;

/** Stand-in for the caller-ID SDK's stats receiver: each event is counted with the SDK's stats. */
public class StatsReceiver {
    public static void broadcastEvent(Context context, String event, Bundle extras) {
        Calldorado.sendStat(context, event);
    }
}
