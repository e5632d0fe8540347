package com.calldorado.optin.model;

import java.io.Serializable;

/** Stand-in for the opt-in library's links of a provider. */
public class Urls implements Serializable {
    private final String privacyPolicy;
    private final String eula;
    private final String dataTransfer;

    public Urls(String privacyPolicy, String eula, String dataTransfer) {
        this.privacyPolicy = privacyPolicy;
        this.eula = eula;
        this.dataTransfer = dataTransfer;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getEula() {
        return eula;
    }

    public String getDataTransfer() {
        return dataTransfer;
    }
}
