package com.calldorado.util.third_party;

import android.content.Context;

/** Stand-in for the caller-ID SDK's data cleaner type: the app deletes its partners' data in it. */
public abstract class CalldoradoThirdPartyCleaner {
    protected static final String TAG = "ThirdPartyCleaner";

    public abstract void doCleaningWork(Context context, ThirdPartyListener listener);
}
