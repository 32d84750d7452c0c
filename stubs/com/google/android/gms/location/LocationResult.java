package com.google.android.gms.location;

import android.location.Location;

/** Stand-in for Google Play services location: a location update. */
public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
