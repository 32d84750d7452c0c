package com.mellavio.myttc.old.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mellavio.myttc.R;
import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.Util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {
    Activity activity;
    BillingClient billingClient;
    public BillingManager(Activity activity)
    {
        this.activity = activity;
        startConnection();
    }
    private void acknowledgePurchase(Purchase purchase)
    {
        if (purchase.b() == Purchase.PurchaseState.PURCHASED && !purchase.f()) {
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
            builder.setPurchaseToken(purchase.c());
            AcknowledgePurchaseParams acknowledgeParams =builder.build();
            billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        savePremiumStatus(true);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppHelpers.showPurchaseSuccessDialog(activity);

                            }
                        });

                    }

                }
            });
        }

    }
    private void savePremiumStatus(boolean status)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences("MyTTCPreferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("_isPremiumUser", status);
        editor.apply();
        PreferenceUtils.putBoolean(activity, PreferenceUtils.PreferenceKey.IS_PREMIUM, status);
        App.isPremium=status;

    }
    private final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                try {
                    Purchase purchase = list.get(0);
                    if (purchase.getSkus().get(0).equals(activity.getString(R.string.purcahse_remove_ads))) {
                        acknowledgePurchase(purchase);
                        return;
                    }
                }catch (Exception e){}
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppHelpers.showToastFromResource(activity.getApplicationContext(),R.string.unable_payment);

                    }
                });
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                savePremiumStatus(true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppHelpers.showPurchaseSuccessDialog(activity);

                    }
                });
            } else {
                billingResult.getResponseCode();
            }
        }
    };


    public void startPurchase()
    {
        final String removeAdsSku = activity.getString(R.string.purcahse_remove_ads);
        List<String> stringList = new ArrayList<>();
        stringList.add(removeAdsSku);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(stringList);
        builder.setType(BillingClient.SkuType.INAPP);
        SkuDetailsParams params =  builder.build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                // Process the result.
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetailsList.get(0));
                BillingFlowParams flowParams = builder.build();
                billingClient.launchBillingFlow(activity,flowParams);
            }
        });


    }
    public void restorePurchases(final boolean shouldShowToast) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list!=null && list.size()>0) {
                    Purchase purchase = list.get(0);
                    if(purchase.getSkus().contains(activity.getString(R.string.purcahse_remove_ads)) && purchase.b()==1)
                    {
                        savePremiumStatus(true);
                        if(shouldShowToast)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppHelpers.showPurchaseSuccessDialog(activity);

                                }
                            });
                        return;
                    }
                }
                savePremiumStatus(false);
                if(shouldShowToast)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppHelpers.showToast(activity,activity.getString(R.string.no_purchase_found));
                        }
                    });
            }
        });
    }


    public void startConnection()
    {
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.enablePendingPurchases();
        builder.setListener(purchaseListener);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingResult.getResponseCode();
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

}
