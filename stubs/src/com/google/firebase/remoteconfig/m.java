package com.google.firebase.remoteconfig;

/** Stand-in for a Remote Config value (see FirebaseRemoteConfig): its text and where it came from. */
public class m {
    private final String value;
    private final int source;

    m(String value, int source) {
        this.value = value;
        this.source = source;
    }

    /** As a long; an empty value is 0. */
    public long a() {
        return value.trim().isEmpty() ? 0L : Long.parseLong(value.trim());
    }

    public String b() {
        return value;
    }

    public boolean c() {
        return value.trim().matches("(?i)1|true|t|yes|y|on");
    }

    /** 0 static (no value), 1 default, 2 remote. */
    public int d() {
        return source;
    }
}
