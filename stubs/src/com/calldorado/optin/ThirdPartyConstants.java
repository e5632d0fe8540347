package com.calldorado.optin;

/** Stand-in for the opt-in library's provider names. */
public class ThirdPartyConstants {
    public enum Providers {
        OPEN_SIGNAL, CUEBIQ, P3, TUTELA
    }
}
