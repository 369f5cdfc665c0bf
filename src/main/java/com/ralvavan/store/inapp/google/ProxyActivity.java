/*
 * Stands between the billing flow and the purchase screen: it launches the pending intent found in
 * its "INTENT_TO_LAUNCH" extra for a result under a fresh request code, then hands the result
 * extras to a PurchaseListener and finishes. The listener is looked up in ActivityExtraReference
 * under this class as the key when the activity is constructed, so it must be stored there before
 * the activity starts. Without extras, or if the intent cannot be sent, the activity finishes
 * without calling the listener.
 */
package com.ralvavan.store.inapp.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.support.IntentSupport;

// This activity is just a proxy for the purchase process: it launches the
// purchase pending intent with its own request code and forwards the result
// to the PurchaseListener registered for it.
public class ProxyActivity extends Activity
{
    private static String TAG = "ProxyActivity";

    private BillingService.PurchaseListener _purchaseListener;
    
    public ProxyActivity(){
        ActivityExtraReference activityExtraReference = ActivityExtraReference.getInstance();
        // Read in the constructor rather than in onCreate, so whatever listener is registered for
        // this class at construction time receives the result.
        _purchaseListener = (BillingService.PurchaseListener) activityExtraReference.getExtra(ProxyActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        Intent responseIntent = null;

        if (request != null && request.getExtras() != null)
        {
            PendingIntent intentToLaunch = (PendingIntent) request.getExtras().getParcelable("INTENT_TO_LAUNCH");
            responseIntent = new Intent();
            responseIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            try
            {
                /*
                 * Re-deliver the pending intent, replacing
                 * the request code.
                 */
                startIntentSenderForResult(intentToLaunch.getIntentSender(), IntentSupport.getUniqueRequestId(), responseIntent, 0, 0, 0);
            }
            catch (IntentSender.SendIntentException e)
            {
                Log.e(TAG, "Can't start pendingIntent" + e.getMessage());
                e.printStackTrace();
                this.finish();
            }
        }
        else
        {
            Log.e(TAG, "No extra in intent");
            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (_purchaseListener != null)
        {
            Bundle responseBundle;
            if (data != null && data.getExtras() != null)
            {
                responseBundle = data.getExtras();
            }
            else
            {
                // With no extras an empty bundle is forwarded, whose RESPONSE_CODE reads as 0
                // unless the cancellation below sets it.
                responseBundle = new Bundle();
            }
            // A cancelled activity is reported as USER_CANCELED
            if (resultCode == Activity.RESULT_CANCELED)
            {
                responseBundle.putInt("RESPONSE_CODE", 1);
            }

            Log.d(TAG, "ProxyActivity send result to listener with resultCode " + resultCode + ".");

            _purchaseListener.onPurchaseResult(responseBundle);
        }
        else
        {
            Log.e(TAG, "ProxyActivity cannot recover PurchaseListener !");
        }
        // Finishing on both branches keeps the proxy from staying on screen after the purchase
        // screen closes.
        this.finish();
    }
}
