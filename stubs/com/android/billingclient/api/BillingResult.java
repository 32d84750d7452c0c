package com.android.billingclient.api;

/** Stand-in for the Play Billing Library (a store service, not here): an answer's code. */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
