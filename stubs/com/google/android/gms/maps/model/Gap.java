package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: a gap of a line pattern. */
public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
