package com.android.billingclient.api;

/** Stand-in for the Play Billing Library: a callback. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
