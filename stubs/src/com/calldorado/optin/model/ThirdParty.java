package com.calldorado.optin.model;

import java.io.Serializable;

/** Stand-in for the opt-in library's data partner and the user's answer to it. */
public class ThirdParty implements Serializable {
    private String name;
    private int consentId;
    private Acceptance acceptance;
    private Urls urls;
    private String version;
    private long timestamp;
    private boolean consentLater;
    private boolean consentNeverAgain;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getConsentId() {
        return consentId;
    }

    public void setConsentId(int consentId) {
        this.consentId = consentId;
    }

    public Acceptance getAcceptance() {
        return acceptance;
    }

    public void setAcceptance(Acceptance acceptance) {
        this.acceptance = acceptance;
    }

    public Urls getUrls() {
        return urls;
    }

    public void setUrls(Urls urls) {
        this.urls = urls;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isConsentLater() {
        return consentLater;
    }

    public void setConsentLater(boolean consentLater) {
        this.consentLater = consentLater;
    }

    public boolean isConsentNeverAgain() {
        return consentNeverAgain;
    }

    public void setConsentNeverAgain(boolean consentNeverAgain) {
        this.consentNeverAgain = consentNeverAgain;
    }

    @Override
    public String toString() {
        return name + "{eula=" + acceptance.isEulaAccepted() + ", pp=" + acceptance.isPrivacyPolicyAccepted()
                + ", later=" + consentLater + ", never=" + consentNeverAgain + "}";
    }
}
