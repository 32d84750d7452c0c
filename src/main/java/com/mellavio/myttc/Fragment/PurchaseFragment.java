/*
 * Runs the in-app purchase that removes ads through the Play Billing library and stores the
 * outcome. onActivityCreated keeps the activity and opens a BillingClient whose purchaseListener
 * receives every purchase update. The buy button queries the product details and launches the
 * billing flow, and the restore button asks the client for owned in-app purchases. Both paths end
 * in savePremiumStatus, which writes the premium flag to two preference stores and to
 * App.isPremium. Every dialog and toast from a billing callback is posted through
 * activity.runOnUiThread.
 */
package com.mellavio.myttc.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.mellavio.myttc.App;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/** The remove-ads page: buys the remove-ads product, or restores an earlier purchase of it. */
public class PurchaseFragment extends BaseFragment {
    /**
     * Cached in onActivityCreated. The billing callbacks use it after the calls that started them
     * have returned, for strings, preferences and the UI thread.
     */
    Activity activity;
    /**
     * Null until startConnection builds it during onActivityCreated.
     */
    BillingClient billingClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase, container, false);
        // The buy button starts the purchase flow. Restore passes true, so the user sees a dialog
        // or toast with the outcome.
        view.findViewById(R.id.btnBuy).setOnClickListener(v -> startPurchase());
        view.findViewById(R.id.btnRestore).setOnClickListener(v -> restorePurchases(true));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        // Connects once per activity creation. The listener for purchase updates is fixed when the
        // client is built.
        startConnection();
    }
    private void acknowledgePurchase(Purchase purchase)
    {
        // Only a completed purchase that is not yet acknowledged goes further. A pending or
        // already acknowledged purchase is left alone, and premium is not saved here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
            builder.setPurchaseToken(purchase.getPurchaseToken());
            AcknowledgePurchaseParams acknowledgeParams =builder.build();
            billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // Premium is saved only after the acknowledgement succeeds. A failed
                    // acknowledgement leaves the stored status unchanged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        savePremiumStatus(true);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showPurchaseSuccessDialog(activity);

                            }
                        });

                    }

                }
            });
        }

    }
    private void savePremiumStatus(boolean status)
    {
        // The same flag goes to a named private preference file, to Preferences under IS_PREMIUM
        // and to App.isPremium, so all three hold the same value after this call.
        SharedPreferences.Editor editor = activity.getSharedPreferences("MyTTCPreferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("_isPremiumUser", status);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
        Preferences.putBoolean(activity, Preferences.PrefKey.IS_PREMIUM, status);
        App.isPremium=status;

    }
    /**
     * Receives the result of each billing flow started by startPurchase.
     */
    private final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                try {
                    // Only the first purchase in the list is checked. If it is not the remove-ads
                    // product, or reading it throws, the user sees the payment-failed toast.
                    Purchase purchase = list.get(0);
                    if (purchase.getSkus().get(0).equals(activity.getString(R.string.purchaseid_remove_ads))) {
                        acknowledgePurchase(purchase);
                        // Returning here skips the failure toast below.
                        return;
                    }
                }catch (Exception e){}
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToastRes(activity.getApplicationContext(),R.string.unable_payment);

                    }
                });
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // An already owned product counts as success and is saved at once, with no
                // acknowledgement step.
                savePremiumStatus(true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showPurchaseSuccessDialog(activity);

                    }
                });
            } else {
                billingResult.getResponseCode();
            }
        }
    };


    public void startPurchase()
    {
        // The product id comes from a string resource, the same one the purchase and restore
        // checks compare against.
        final String removeAdsSku = activity.getString(R.string.purchaseid_remove_ads);
        List<String> stringList = new ArrayList<>();
        stringList.add(removeAdsSku);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(stringList);
        // INAPP marks a one-time product rather than a subscription.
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
                // The outcome of the flow arrives in purchaseListener, not in this callback.
                billingClient.launchBillingFlow(activity,flowParams);
            }
        });


    }
    public void restorePurchases(final boolean shouldShowToast) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Only the first owned purchase is inspected. Every other case, including a failed
                // query or an empty list, ends at savePremiumStatus(false) below.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list!=null && list.size()>0) {
                    Purchase purchase = list.get(0);
                    if(purchase.getSkus().contains(activity.getString(R.string.purchaseid_remove_ads)) && purchase.getPurchaseState()==1)
                    {
                        savePremiumStatus(true);
                        if(shouldShowToast)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showPurchaseSuccessDialog(activity);

                                }
                            });
                        return;
                    }
                }
                // Clears the premium flag, so a restore that finds nothing also removes a premium
                // status saved earlier.
                savePremiumStatus(false);
                if(shouldShowToast)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(activity,activity.getString(R.string.no_purchase_found));
                        }
                    });
            }
        });
    }


    public void startConnection()
    {
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // Allows purchases that complete later. acknowledgePurchase ignores such a purchase until
        // its state is PURCHASED.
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
