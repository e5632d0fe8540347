/*
 * Builds the list of provider records for the opt-in library, and stores the user's EULA and
 * privacy-policy choices in its preferences. buildProviders calls four private factories in a
 * fixed order. Each factory returns a record with a name from ThirdPartyConstants, consent id 0,
 * an Acceptance of two false flags, the same three policy URLs, a version string and the time it
 * was built. applyConsent does not touch the list; it only passes the two booleans to
 * PreferencesManager.
 */
package com.taltetro.controlador.sdk;

import android.content.Context;

import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.ThirdPartyConstants;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.Acceptance;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.model.Urls;

public class ThirdPartyRegistry {
    private static ThirdParty createCuebiqProvider(){
        // All four factories fill the same six fields with the same values except the provider
        // name and the version string, so a change to a shared value has to be repeated in each
        // factory.
        ThirdParty cuebiq = new ThirdParty();
        cuebiq.setName(ThirdPartyConstants.Providers.CUEBIQ.toString());
        cuebiq.setConsentId(0);
        // Each record starts with both acceptance flags false; no code here sets them to anything
        // else.
        cuebiq.setAcceptance(new Acceptance(false, false));
        cuebiq.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        cuebiq.setVersion("5.3.3");
        // The timestamp is read at build time, so each buildProviders call stamps its records with
        // the moment of that call.
        cuebiq.setTimestamp(System.currentTimeMillis());

        return cuebiq;
    }
        public static ThirdPartyList buildProviders(Context context) {
        ThirdPartyList providers = new ThirdPartyList();

        // Adds one record per factory in this fixed order. Only the third factory receives the
        // context, and its body never reads it.
        providers.add(createOpenSignalProvider());
        providers.add(createCuebiqProvider());
        providers.add(createP3Provider(context));
        providers.add(createTutelaProvider());

        return providers;
    }

    private static ThirdParty createOpenSignalProvider() {
        ThirdParty openSignal = new ThirdParty();
        openSignal.setName(ThirdPartyConstants.Providers.OPEN_SIGNAL.toString());
        openSignal.setConsentId(0);
        openSignal.setAcceptance(new Acceptance(false, false));
        openSignal.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        openSignal.setVersion("72.0.5");
        openSignal.setTimestamp(System.currentTimeMillis());

        return openSignal;
    }
    private static ThirdParty createP3Provider(Context ctx){
        ThirdParty p3 = new ThirdParty();
        p3.setName(ThirdPartyConstants.Providers.P3.toString());
        p3.setConsentId(0);
        p3.setAcceptance(new Acceptance(false, false));
        p3.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        p3.setVersion("20190802193258");
        p3.setTimestamp(System.currentTimeMillis());

        return p3;

    }
    /**
     * eulaAccepted is passed to setOptinEulaAcceptedSync and privacyAccepted to setOptinPpAcceptedSync. Keep this pairing when editing
     * either argument.
     */
    public static void applyConsent(Context context, boolean eulaAccepted,
                                    boolean privacyAccepted) {
        // The manager is fetched from the caller's context on every call, and both values are
        // written on every call regardless of their previous state.
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        preferencesManager.setOptinEulaAcceptedSync(eulaAccepted);
        preferencesManager.setOptinPpAcceptedSync(privacyAccepted);
    }
    private static ThirdParty createTutelaProvider(){
        ThirdParty tutela = new ThirdParty();
        tutela.setName(ThirdPartyConstants.Providers.TUTELA.toString());
        tutela.setConsentId(0);
        tutela.setAcceptance(new Acceptance(false, false));
        tutela.setUrls(new Urls("https://legal.calldorado.com/privacy-policy/v1/", "https://legal.calldorado.com/usage-and-privacy-terms/v1/", "https://legal.calldorado.com/privacy-policy/#transfer-of-data"));
        tutela.setVersion("1.0");
        tutela.setTimestamp(System.currentTimeMillis());

        return tutela;
    }
}
