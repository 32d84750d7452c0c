package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: a map style (JSON). */
public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
