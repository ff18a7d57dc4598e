// Stand-in for the Play in-app billing AIDL: there is no Play Store here, so the service answers BILLING_UNAVAILABLE
// (nothing for sale, nothing bought). Only a test's own call of Stub.setService puts another answer in place.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    final class Stub {
        private static final IInAppBillingService UNAVAILABLE = new IInAppBillingService() {
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                return unavailable();
            }

            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                return unavailable();
            }

            public IBinder asBinder() {
                return null;
            }
        };
        private static IInAppBillingService service = UNAVAILABLE;

        static Bundle unavailable() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 3);
            return bundle;
        }

        public static void setService(IInAppBillingService testService) {
            service = testService != null ? testService : UNAVAILABLE;
        }

        /**
         * Ignores the binder and returns the shared service, unlike the AIDL Stub, which wraps the
         * binder in a proxy.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return service;
        }
    }
}
