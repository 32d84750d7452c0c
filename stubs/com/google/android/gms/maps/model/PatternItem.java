package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: one piece of a line pattern. */
public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
