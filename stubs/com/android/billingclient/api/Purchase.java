package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Play Billing Library: a purchase of one product. */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Stays false after acknowledgePurchase, unlike the real store's later queries.
     */
    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return "token-" + sku;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }
}
