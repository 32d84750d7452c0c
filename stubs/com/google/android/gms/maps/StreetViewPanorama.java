package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Play services Street View: keeps the position it is given. */
public class StreetViewPanorama {
    private LatLng position;

    public void setPosition(LatLng position) {
        // Stored exactly as given, whereas Street View looks for a nearby panorama.
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
