/*
 * Builds a context whose resources resolve in a given language code, leaving the passed context as
 * it was.
 */
package com.taltetro.controlador;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources resolve in the given language.
 */
public class LocaleHelper {
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // The configuration is copied rather than changed in place, so only the returned context
        // uses the new locale, and the caller must use that context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
