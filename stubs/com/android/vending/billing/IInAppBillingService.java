package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's in-app billing service (version 3 AIDL; the store is not here). It
 * answers unpaid: no purchases.
 */
public interface IInAppBillingService extends IInterface {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            // Answers locally without calling the binder, where the real stub forwards each call
            // to the bound store service.
            return new IInAppBillingService() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", 0);
                    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    return answer;
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
