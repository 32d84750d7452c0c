package com.google.android.gms.maps;

/** Stand-in for Google Play services maps: the map's controls, kept as set. */
public final class UiSettings {
    /**
     * These flags are only recorded and change nothing on screen, unlike Google Maps, which shows
     * or hides each control.
     */
    private boolean zoomControls, myLocationButton = true, mapToolbar = true, compass = true, rotateGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}
