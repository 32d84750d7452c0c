package com.android.billingclient.api;

/** Stand-in for the Play Billing Library: a product that can be bought. */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
