package com.calldorado.util.third_party;

/** Stand-in for the caller-ID SDK's answer to a data cleaner (see Calldorado). */
public interface ThirdPartyListener {
    void onAllDone();

    void onAllFail();
}
