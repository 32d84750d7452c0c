package com.google.android.gms.common.api;

/** Stand-in for Google Play services: an answer with a status. */
public interface Result {
    Status getStatus();
}
