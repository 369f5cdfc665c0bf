/*
 * Wraps the Google Play In-app Billing v3 remote service behind listener-based calls. Each public
 * operation builds an ApiRequest subclass and calls runRequest. If the binder is connected, the
 * request runs at once; otherwise the service is bound and the request is queued, and
 * onServiceConnected stores the binder and drains the queue in order. Listeners are called from
 * inside each request's run, except purchase, which starts ProxyActivity with Play's buy intent.
 * The queue, binder and package name are static, so all instances share them, and setContext must
 * be called before any request.
 */
package com.ralvavan.store.inapp.google;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.IntentUtils;
import com.ralvavan.utils.support.IntentSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingService extends Service implements ServiceConnection
{
    private static final String TAG = "BillingService";
    /**
     * The Google Play API version in which to make billing requests.
     */
    public static final int API_VERSION = 3;
    /**
     * FIFO of requests waiting for a connection. runRequest fills it and runPendingRequests drains
     * it. Each constructor call replaces this list, dropping anything queued earlier.
     */
    private static LinkedList<ApiRequest> sPendingRequests;
    /**
     * Non-null only between onServiceConnected and either a disconnect or a RemoteException.
     * runIfConnected uses it to decide whether a request can run.
     */
    private static IInAppBillingService sInAppBillingService;
    /**
     * Set by setContext and sent with every remote call.
     */
    private static String sPackageName;

    public BillingService()
    {
        sPendingRequests = new LinkedList<ApiRequest>();
    }

    /**
     * Attaches the given context as this Service's base, so getApplicationContext, bindService and
     * startIntentSender work on this instance.
     */
    public void setContext(Context base)
    {
        attachBaseContext(base);
        sPackageName = getApplicationContext().getPackageName();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // No client binds to this class; it is itself the client of the Play service.
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        Log.i(TAG, "Billing service connected (" + sPendingRequests.size() + " pending requests)");
        // The queue is drained only after the proxy is stored, because each queued request checks
        // it.
        sInAppBillingService = IInAppBillingService.Stub.asInterface(service);
        runPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        Log.w(TAG, "Billing service disconnected");
        // With the binder cleared, the next runRequest binds again and queues its request.
        sInAppBillingService = null;
    }

    /**
     * unbindService throws IllegalArgumentException when nothing is bound. Swallowing it lets this
     * be called before binding or twice.
     */
    public void unbindToIInAppBillingService()
    {
        try
        {
            unbindService(this);
        }
        catch (IllegalArgumentException e)
        {
        }
    }

    private boolean bindToIInAppBillingService()
    {
        try
        {
            // The implicit bind action is made explicit and pinned to the Play Store package
            // before binding.
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            Intent explicitIntent = IntentUtils.createExplicitFromImplicitIntent(getApplicationContext(), intent);
            if (explicitIntent != null)
                explicitIntent.setPackage("com.android.vending");

            // A true result only means binding has started. The binder arrives later in
            // onServiceConnected.
            boolean result = getApplicationContext().bindService(explicitIntent, this, Context.BIND_AUTO_CREATE);
            if (result)
            {
                return true;
            }
            else
            {
                Log.e(TAG, "Could not bind to service.");
            }
        }
        catch (SecurityException e)
        {
            Log.e(TAG, "Security exception: " + e);
        }
        catch (NullPointerException e)
        {
            Log.e(TAG, "Google Play missing " + e);
        }
        return false;
    }

    /**
     * Runs pending requests after the remote billing service is connected. The
     * requests are maintained in a queue and executed sequentially. The
     * execution of each request is tracked with an instance of the ApiRequest
     * class.
     */
    private void runPendingRequests()
    {
        // Tracks the highest startId among finished requests. Every request here is built with -1,
        // so stopSelf is reached only if a request with a non-negative id is queued.
        int maxStartId = -1;
        for (;;)
        {
            ApiRequest request = sPendingRequests.peek();
            if (request == null)
            {
                break;
            }
            // False means the binder is null or the call threw RemoteException. The request stays
            // at the head, a rebind is started, and the next connection resumes from the same
            // request.
            if (request.runIfConnected())
            {
                // Requests are removed only after they run, which keeps the queue order.
                sPendingRequests.remove();
                if (maxStartId < request.getStartId())
                {
                    maxStartId = request.getStartId();
                }
            }
            else
            {
                // Assume billing service is unbound, so re-bind
                bindToIInAppBillingService();
                return;
            }
        }
        if (maxStartId >= 0)
        {
            Log.i(TAG, "Stopping service, startId: " + maxStartId);
            // stopSelf(int) stops the service only if this id is the most recent start id.
            stopSelf(maxStartId);
        }
    }

    public interface BillingSupportedListener
    {
        public void onBillingSupportedResult(boolean isSuccess);
    }

    /**
     * Like the other public operations, this returns true when the request ran now or was queued
     * for after binding. It returns false only when it could not run and binding failed. Results
     * always come through the listener.
     */
    public boolean checkBillingSupported(BillingSupportedListener billingSupportedListener)
    {
        return new CheckBillingSupportedRequest(billingSupportedListener).runRequest();
    }

    public interface ConsumePurchaseListener
    {
        public void onConsumePurchaseResult(int responseCode);
    }

    /**
     * The listener receives the raw response code, where 0 means the purchase was consumed.
     */
    public boolean consumePurchase(String purchaseToken, ConsumePurchaseListener consumePurchaseListener)
    {
        return new ConsumePurchaseRequest(purchaseToken, consumePurchaseListener).runRequest();
    }

    public interface PurchaseListener
    {
        public void onPurchaseResult(Bundle result);
    }

    /**
     * A null productType is treated as "inapp". For subscriptions and consumables, see
     * PurchaseRequest.run.
     */
    public boolean purchase(String productId, String productType, String developerPayload, boolean isConsumable, PurchaseListener purchaseListener)
    {
        return new PurchaseRequest(productId, productType, developerPayload, isConsumable, purchaseListener).runRequest();
    }

    public interface RestorePurchasesListener
    {
        public void onRestorePurchasesResult(Bundle result);
    }

    /**
     * Types other than "inapp" or "subs" give the listener an empty Bundle.
     */
    public boolean restorePurchases(RestorePurchasesListener restorePurchasesListener, String productType)
    {
        return new RestorePurchasesRequest(restorePurchasesListener, productType).runRequest();
    }

    public interface GetInformationsListener
    {
        public void onGetInformationsResult(Bundle resultInApp, Bundle resultSubs);
    }

    /**
     * skus must be an ArrayList, because GetInformationsRequest casts it.
     */
    public boolean getInformations(List<String> skus, GetInformationsListener getInformationsListener)
    {
        return new GetInformationsRequest(skus, getInformationsListener).runRequest();
    }

    private abstract class ApiRequest
    {
        /**
         * Holds whatever run returned. That is a response code or -1 for most requests, and
         * REQUEST_ID only for purchases.
         */
        protected long _requestId;
        protected final int _startId;

        public ApiRequest(int startId)
        {
            _startId = startId;
        }

        public int getStartId()
        {
            return _startId;
        }

        /**
         * Runs the request here and in subclasses.
         * 
         * @return the request ID associated with the API request
         * @throws RemoteException
         *             if a problem occurred while connecting to the billing
         *             service
         */
        protected abstract long run() throws RemoteException;

        /**
         * Runs the request without throwing RemoteException.
         * 
         * @return <code>true</code> if no remote exception occurred;
         *         <code>false</code> if there was a RemoteException
         */
        public boolean runIfConnected()
        {
            // False when not connected or when run threw RemoteException. In the latter case
            // onRemoteException has already cleared the binder.
            boolean isRequestSent = false;
            if (sInAppBillingService != null)
            {
                try
                {
                    _requestId = run();

                    Log.i(TAG, "Request id sent : " + _requestId);

                    isRequestSent = true;
                }
                catch (RemoteException e)
                {
                    onRemoteException(e);
                }
            }
            return isRequestSent;
        }

        /**
         * Runs the request. Calls runIfConnected to run the request if
         * InAppBillingService is connected. Otherwise, call
         * bindToIInAppBillingService to bind to the service and adds this
         * request to the queue of pending requests.
         */
        public boolean runRequest()
        {
            // A queued request still counts as success here; its outcome reaches the listener
            // after the connection.
            boolean isSuccess = true;
            if (!runIfConnected())
            {
                if (bindToIInAppBillingService())
                {
                    // add this runnable to the queue of pending requests
                    sPendingRequests.add(this);
                }
                else
                {
                    isSuccess = false;
                }
            }
            return isSuccess;
        }

        /**
         * This is called when a RemoteException occurs from trying to run this
         * request. Logs the error and drops the reference to the billing service.
         * 
         * @param e
         *            the exception that occurred
         */
        protected void onRemoteException(RemoteException e)
        {
            Log.w(TAG, "Remote billing service crashed : " + e.getMessage());
            // Clearing the binder makes later requests rebind instead of calling a dead proxy.
            sInAppBillingService = null;
        }

        /**
         * Creates a Bundle for use in a Google Play request and initializes the
         * Bundle with the specified billing request name.
         * 
         * @param method
         *            the name of the billing request
         * @return a Bundle holding the request name, API version and package name
         */
        protected Bundle makeRequestBundle(String method)
        {
            Bundle request = new Bundle();
            request.putString("BILLING_REQUEST", method);
            // The literal 3 matches API_VERSION.
            request.putInt("API_VERSION", 3);
            request.putString("PACKAGE_NAME", sPackageName);
            return request;
        }
    }

    /**
     * Checks if in-app billing is supported.
     */
    private class CheckBillingSupportedRequest extends ApiRequest
    {
        protected BillingSupportedListener _billingSupportedListener;

        public CheckBillingSupportedRequest(BillingSupportedListener BillingSupportedListener)
        {
            super(-1);
            _billingSupportedListener = BillingSupportedListener;
        }

        @Override
        protected long run() throws RemoteException
        {
            // A response of 0 is the billing OK code. The listener gets true only for it, and the
            // raw code becomes the request id.
            int response = sInAppBillingService.isBillingSupported(3, sPackageName, "inapp");
            Log.i(TAG, "CheckBillingSupported response code : " + response);
            _billingSupportedListener.onBillingSupportedResult(response == 0);
            return response;
        }
    }

    /**
     * Consume a previously-purchased in-app product. Consuming a product means
     * that it can be purchased again.
     */
    private class ConsumePurchaseRequest extends ApiRequest
    {
        protected String _purchaseToken;
        protected ConsumePurchaseListener _consumePurchaseListener;

        public ConsumePurchaseRequest(String purchaseToken, ConsumePurchaseListener consumePurchaseListener)
        {
            super(-1);
            _purchaseToken = purchaseToken;
            _consumePurchaseListener = consumePurchaseListener;
        }

        @Override
        protected long run() throws RemoteException
        {
            // The token comes from a purchase's data JSON, as PurchaseRequest.run shows when it
            // consumes an owned item.
            int response = sInAppBillingService.consumePurchase(3, sPackageName, _purchaseToken);
            _consumePurchaseListener.onConsumePurchaseResult(response);
            return response;
        }
    }


    private class PurchaseRequest extends ApiRequest
    {
        protected final String _productId;
        protected final String _developerPayload;
        protected final String _productType;
        protected final boolean _isConsumable;
        protected final PurchaseListener _purchaseListener;

        public PurchaseRequest(String productId, String productType, String developerPayload, boolean isConsumable, PurchaseListener purchaseListener)
        {
            super(-1);

            // A null type falls back to "inapp".
            String productTypeToUse = "inapp";
            if (productType != null)
            {
                productTypeToUse = productType;
            }

            _isConsumable = isConsumable;
            _productId = productId;
            _developerPayload = developerPayload;
            _productType = productTypeToUse;
            _purchaseListener = purchaseListener;
        }

        @Override
        protected long run()
        {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString("ITEM_ID", _productId);
            request.putString("ITEM_TYPE", _productType);
            long requestId = -1;
            if (_developerPayload != null)
            {
            	request.putString("DEVELOPER_PAYLOAD", _developerPayload);
            }

            Bundle response = null;
            boolean alreadyPurchasedSubscription = false;

            boolean responseIsNotNull = true;
            // For subscriptions, the owned list is checked first. An already-owned subscription
            // skips the buy intent and is reported as success.
            if (_productType.equalsIgnoreCase("subs"))
            {
                try
                {
                    // Only the first page of owned subscriptions is inspected, since no
                    // continuation token is followed.
                    response = sInAppBillingService.getPurchases(3, sPackageName, _productType, null);
                    if (response != null)
                    {
                        ArrayList<String> skuList = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        if (skuList != null && skuList.contains(_productId))
                        {
                            alreadyPurchasedSubscription = true;
                        }
                    }
                }
                catch (RemoteException e)
                {
                    Log.e(TAG, "[PurchaseRequest] sInAppBillingService.getPurchases error : " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // When the subscription is owned, response is non-null and the flag is true, so this
            // runs only for new purchases or after a failed lookup.
            if (response == null || !alreadyPurchasedSubscription)
            {
                try
                {
                    response = sInAppBillingService.getBuyIntent(3, sPackageName, _productId, _productType, _developerPayload);
                }
                catch (RemoteException e)
                {
                    Log.e(TAG, "[PurchaseRequest] sInAppBillingService.getBuyIntent error : " + e.getMessage());
                    e.printStackTrace();
                }
            }


            // 7: item already owned
            if (_isConsumable && response != null && response.getInt("RESPONSE_CODE") == 7)
            {
                Log.w("GoogleInAppBillManager", "We have to consume the previous bought transaction, in order to make a new one...");

                Bundle responseInAppRestore;
                try
                {
                    // Follows continuation tokens so the SKU list and purchase-data list cover
                    // every page. Both are appended in step, so index i in one matches index i in
                    // the other.
                    responseInAppRestore = sInAppBillingService.getPurchases(3, sPackageName, "inapp", null);
                    ArrayList<String> skuList = responseInAppRestore.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> receipList = responseInAppRestore.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    while (responseInAppRestore.getString("INAPP_CONTINUATION_TOKEN") != null)
                    {
                        responseInAppRestore = sInAppBillingService.getPurchases(3, sPackageName, "inapp", responseInAppRestore.getString("INAPP_CONTINUATION_TOKEN"));
                        skuList.addAll(responseInAppRestore.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                        receipList.addAll(responseInAppRestore.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
                    }

                    // Example: with skuList [a, b], receipList [da, db] and product b, index 1
                    // matches, db is parsed for purchaseToken, and that token is consumed.
                    for (int i = 0; i < skuList.size(); i++)
                    {
                        if (skuList.get(i).contentEquals(_productId))
                        {
                            String receip = receipList.get(i);
                            JSONObject jsonObject = new JSONObject(receip);
                            String purchaseToken = jsonObject.getString("purchaseToken");

                            // Only a 0 result triggers a new buy intent. Otherwise response still
                            // carries code 7 and goes to the listener.
                            int responseConsume = sInAppBillingService.consumePurchase(3, sPackageName, purchaseToken);

                            // If the consume succeed, retry new purchase (of the same product)...
                            if (responseConsume == 0)
                            {
                                response = sInAppBillingService.getBuyIntent(3, sPackageName, _productId, _productType, _developerPayload);
                                Log.w("GoogleInAppBillManager", "... Consume done");
                            }
                            // Only the first matching purchase is consumed.
                            break;
                        }
                    }
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // An owned subscription yields a Bundle holding only RESPONSE_CODE 0, with no purchase
            // data.
            if (alreadyPurchasedSubscription)
            {
                responseIsNotNull = false;
                response = new Bundle();
                response.putInt("RESPONSE_CODE", 0);
                _purchaseListener.onPurchaseResult(response);
            }
            else if (response != null)
            {
                // REQUEST_ID falls back to -1 when absent. This value becomes run's return value.
                requestId = response.getLong("REQUEST_ID", -1);
                // BUY_INTENT is the PendingIntent that opens the Play purchase screen. Without it,
                // the listener is called below with the raw response.
                PendingIntent pendingIntent = response.getParcelable("BUY_INTENT");
                if (pendingIntent != null)
                {
                    responseIsNotNull = false;

                    // The buy intent is sent to ProxyActivity inside another PendingIntent. A
                    // unique request code keeps it from matching an earlier PendingIntent for the
                    // same intent.
                    Intent intent = new Intent(getApplicationContext(), ProxyActivity.class);
                    Bundle extras = new Bundle();
                    extras.putParcelable("INTENT_TO_LAUNCH", pendingIntent);
                    intent.putExtras(extras);

                    PendingIntent pendingIntentToStart = PendingIntent.getActivity(getApplicationContext(), IntentSupport.getUniqueRequestId(), intent, 0);

                    ActivityExtraReference activityExtraReference = ActivityExtraReference.getInstance();
                    // The listener is not put in the intent. It is parked in the
                    // ActivityExtraReference singleton, keyed by ProxyActivity.class.
                    activityExtraReference.putExtra(ProxyActivity.class, _purchaseListener);

                    try
                    {
                        // If launching fails, the error is only logged. The listener is not
                        // called, because the flag was already cleared above.
                        startIntentSender(pendingIntentToStart.getIntentSender(), null, 0, 0, 0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Reached when no buy intent was obtained. The listener gets the failing Bundle, which
            // is null if getBuyIntent threw or was never called.
            if (responseIsNotNull)
            {
                Log.e(TAG, "PurchaseRequest didn't retrieve pendingIntent (pending intent null).");
                _purchaseListener.onPurchaseResult(response);
            }

            return requestId;
        }
    }

    private class RestorePurchasesRequest extends ApiRequest
    {
        protected RestorePurchasesListener _restorePurchasesListener;
        protected String _purchaseType;

        public RestorePurchasesRequest(RestorePurchasesListener restorePurchasesListener, String productType)
        {
            super(-1);
            _restorePurchasesListener = restorePurchasesListener;
            _purchaseType = productType;
        }

        @Override
        protected long run() throws RemoteException
        {
        	// The default empty Bundle means unsupported types reach the listener with no data,
        	// and run returns -1.
        	Bundle response = new Bundle();
            
            if (_purchaseType != null && (_purchaseType.equals("inapp") || _purchaseType.equals("subs")))
            {
            	response = getPurchases(_purchaseType);
            }

			_restorePurchasesListener.onRestorePurchasesResult(response);

            // A missing RESPONSE_CODE yields -1.
            return response.getInt("RESPONSE_CODE", -1);
        }
    }

    /**
     * Pages through getPurchases while each page has code 0 and a non-empty continuation token. It
     * returns the last page when fewer than two pages succeeded, or one merged Bundle otherwise.
     * If the first page fails, that failing response is returned and no further pages are
     * requested.
     */
    private Bundle getPurchases(String productType) throws RemoteException
    {
        List<Bundle> results = new ArrayList<Bundle>();

        Bundle response = new Bundle();

        boolean wantAnotherPage = true;

        String continuationToken = "";
        while (wantAnotherPage)
        {
            // response always holds the latest page, which is what gets returned when nothing is
            // merged.
            response = sInAppBillingService.getPurchases(API_VERSION, sPackageName, productType, continuationToken);
            continuationToken = "";
            // A failing or null page is not collected, and the empty token ends the loop.
            if (response != null && response.getInt("RESPONSE_CODE") == 0)
            {
                continuationToken = response.getString("INAPP_CONTINUATION_TOKEN", "");
                results.add(response);
            }
            if (!TextUtils.isEmpty(continuationToken))
            {
                wantAnotherPage = true;
            }
            else
            {
                wantAnotherPage = false;
            }
        }

        // Pattern MergeResponse
        if (results.size() > 1)
        {
            boolean isOk = false;
            ArrayList<String> sku = new ArrayList<String>();
            ArrayList<String> receiptList = new ArrayList<String>();
            ArrayList<String> signatureList = new ArrayList<String>();

            for (Bundle b : results)
            {
                if (b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") != null)
                {
                    isOk = true;
                    sku.addAll(b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                    receiptList.addAll(b.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
                    signatureList.addAll(b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));
                }
            }

            response = new Bundle();
            if (isOk)
            {
                response.putInt("RESPONSE_CODE", 0);
                response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", sku);
                response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", receiptList);
                response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);
            }
        }

        return response;
    }

    private class GetInformationsRequest extends ApiRequest
    {
        protected List<String> _skus;
        protected GetInformationsListener _getInformationsListener;

        public GetInformationsRequest(List<String> skus, GetInformationsListener getInformationsListener)
        {
            super(-1);
            _getInformationsListener = getInformationsListener;
            _skus = skus;
        }

        @Override
        protected long run() throws RemoteException
        {
            // The same SKU list is queried once as "inapp" and once as "subs". The listener
            // receives both Bundles, and run returns -1.
            Bundle querySkus = new Bundle();
            // The cast requires the caller's list to be an ArrayList, or it throws
            // ClassCastException.
            querySkus.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) _skus);
            Bundle getBundleDetailResultInApp = sInAppBillingService.getSkuDetails(3, sPackageName, "inapp", querySkus);
            Bundle getBundleDetailResultSubs = sInAppBillingService.getSkuDetails(3, sPackageName, "subs", querySkus);

            _getInformationsListener.onGetInformationsResult(getBundleDetailResultInApp, getBundleDetailResultSubs);

            return -1;
        }
    }
}
