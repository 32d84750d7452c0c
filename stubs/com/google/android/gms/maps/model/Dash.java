package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: a dash of a line pattern. */
public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
