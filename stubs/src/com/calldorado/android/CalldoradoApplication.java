package com.calldorado.android;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Stand-in for the caller-ID SDK's application object: its configuration and the user's region. */
public class CalldoradoApplication {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI",
            "ES", "SE");
    private final Context context;

    private CalldoradoApplication(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CalldoradoApplication getInstance(Context context) {
        return new CalldoradoApplication(context);
    }

    public ClientConfig getClientConfig() {
        return new ClientConfig(context);
    }

    /** Whether the SIM's country, else the locale's, is in the European Economic Area. */
    public boolean isEea() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return EEA.contains(country.toUpperCase(Locale.ROOT));
    }
}
