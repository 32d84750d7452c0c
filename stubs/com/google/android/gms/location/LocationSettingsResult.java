package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** Stand-in for Google Play services location: the answer of a settings check. */
public final class LocationSettingsResult implements Result {
    private final Status status;

    LocationSettingsResult(int code) {
        status = new Status(code);
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
