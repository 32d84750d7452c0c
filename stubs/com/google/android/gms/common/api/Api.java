package com.google.android.gms.common.api;

/** Stand-in for Google Play services: names an API a client uses. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
