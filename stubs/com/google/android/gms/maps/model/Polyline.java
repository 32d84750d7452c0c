package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Play services maps: a line on a map, as the code drew it. */
public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }
}
