// Stand-in for Google Play's in-app billing service (action
// com.android.vending.billing.InAppBillingService.BIND of the Play Store app), a host that can't be
// had here. It answers unpaid: billing is supported, no product is on sale, nothing is owned, and the
// buy intent it gives ends without a purchase. A test binds it itself (see the billing tests).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingService extends Service
{
    // Response codes of the billing v3 API.
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final IInAppBillingService.Stub _binder = new IInAppBillingService.Stub()
    {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type)
        {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
        {
            // Any skusBundle gives an empty DETAILS_LIST here, whereas Google Play lists a JSON
            // detail string for each requested sku it sells.
            Bundle response = response(RESULT_OK);
            response.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return response;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
        {
            Bundle response = response(RESULT_OK);
            Intent buy = new Intent(InAppBillingService.this, BuyActivity.class);
            response.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy, PendingIntent.FLAG_IMMUTABLE));
            return response;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
        {
            Bundle response = response(RESULT_OK);
            response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return response;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
        {
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    private static Bundle response(int responseCode)
    {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", responseCode);
        return response;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return _binder;
    }

    /** The purchase screen of the buy intent: it closes at once, cancelled, with no purchase data. */
    public static class BuyActivity extends Activity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            Intent result = new Intent();
            result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, result);
            finish();
        }
    }
}
