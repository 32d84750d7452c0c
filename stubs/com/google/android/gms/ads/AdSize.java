package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads: a banner size. */
public class AdSize {
    public final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed at 50, not computed from the device.
        return new AdSize(width, 50);
    }
}
