package com.android.billingclient.api;

/** Stand-in for the Play Billing Library: a callback. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
