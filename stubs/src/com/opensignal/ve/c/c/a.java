package com.opensignal.ve.c.c;

/** Stand-in for the OpenSignal SDK's delete-data callback (see com.opensignal.sdk.domain.b). */
public interface a {
    void onResult(boolean deleteSuccessful);
}
