package com.google.firebase.remoteconfig;

/** Stand-in for a Remote Config value (see FirebaseRemoteConfig): its text and where it came from. */
public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    /** As a long; an empty value is 0. */
    public long asLong() {
        return value.trim().isEmpty() ? 0L : Long.parseLong(value.trim());
    }

    public String asString() {
        return value;
    }

    /**
     * Unrecognised text gives false here; Firebase throws IllegalArgumentException for it.
     */
    public boolean asBoolean() {
        return value.trim().matches("(?i)1|true|t|yes|y|on");
    }

    /** One of FirebaseRemoteConfig's VALUE_SOURCE_ constants. */
    public int getSource() {
        return source;
    }
}
