package com.google.android.gms.maps;

/** Stand-in for Google Play services Street View: told when the panorama is ready. */
public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
