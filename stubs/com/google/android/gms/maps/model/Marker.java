package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: a marker on a map, as the code placed it. */
public final class Marker {
    private final MarkerOptions options;
    private boolean removed, infoWindowShown, visible = true;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public String getTitle() {
        return options.title;
    }

    public void setTitle(String title) {
        options.title = title;
    }

    public void setSnippet(String snippet) {
        options.snippet = snippet;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setRotation(float rotation) {
        options.rotation = rotation;
    }

    public float getRotation() {
        return options.rotation;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        // Only sets a flag, so the marker's setters keep working, whereas Google Maps takes the
        // marker off the map.
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
