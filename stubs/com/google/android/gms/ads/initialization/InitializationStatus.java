package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads: the start-up status. */
public class InitializationStatus {
}
