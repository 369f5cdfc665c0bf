/*
 * Adapts Amazon purchasing to the InAppManager contract: each request method stores the caller's
 * listener in a field, then hands the work to AmazonPurchaseObserver or PurchasingService, and the
 * observer's PurchaseListener callbacks come back here and are forwarded to the stored listener.
 * requestInAppBillingSupported must run first, because onIsBillingSupportedResponse sets the
 * sandbox flag that purchases, restores and error messages read. Only one listener per kind of
 * request is kept, so a second request of the same kind before the first answers replaces the
 * first caller's listener.
 */
package com.ralvavan.store.inapp.amazon;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.ralvavan.inapp.amazon.R;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonInAppManager extends InAppManager implements AmazonPurchaseObserver.PurchaseListener {
    //--------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------

    public static final String IAP_VERSION = "2.0";

    private static final String LOG_TAG = "AmazonInAppManager";

    //--------------------------------------------------
    // MEMBERS
    //--------------------------------------------------
    private Context _context;

    /**
     * One-shot listener: onIsBillingSupportedResponse calls it once and then clears it.
     */
    private InAppBillingSupportedListener _inAppBillingSupportedListener;
    /**
     * Stays false until onIsBillingSupportedResponse stores the value reported by the observer.
     */
    private boolean _isSandboxMode;
    private InAppBillingPurchaseListener _inAppBillingPurchaseListener;
    private InAppBillingItemDatasListener _inAppBillingItemDatasListener;
    private InAppBillingRestoreListener _inAppBillingRestoreListener;
    private AmazonPurchaseObserver _purchaseObserver;
    private AmazonSDKTester _amazonSDKTester;


//----------------------------------------------
    // CONSTRUCTOR
    //----------------------------------------------

    public AmazonInAppManager(final Context context) {
        super(context);

        // sandbox mode is set once billing support has been checked
        _isSandboxMode = false;

        _context = context;

        // The observer needs the context to register with PurchasingService; this manager is
        // attached as its listener right after it is built, so later responses reach the callback
        // methods below.
        _purchaseObserver = new AmazonPurchaseObserver(context);
        _purchaseObserver.setPurchaseListener(this);
        _amazonSDKTester = new AmazonSDKTester(_context);
    }

    //----------------------------------------------
    // IMPLEMENTED METHODS
    //----------------------------------------------

    @Override
    public InAppManagerFactory.InAppStoreProfile getInAppStoreProfile() {
        return InAppManagerFactory.InAppStoreProfile.AMAZON;
    }

    @Override
    public boolean isItemDataSupported() {
        return true;
    }

    @Override
    public boolean isRestoreTransactionsEnabled() {
        return true;
    }

    @Override
    public void runTest(String signedData, String signature) {
    }

    @Override
    public void requestInAppBillingSupported(InAppBillingSupportedListener inAppBillingSupportedListener) {
        // Must be stored before the next call, because the observer answers synchronously from
        // requestBillingSupported by calling onIsBillingSupportedResponse.
        _inAppBillingSupportedListener = inAppBillingSupportedListener;
        _purchaseObserver.requestBillingSupported();
    }

    @Override
    public void requestPurchase(String skuAndroid, InAppItemType inAppItemType,
                                HashMap<String, String> developperPayload, InAppBillingPurchaseListener inAppBillingPurchaseListener) {

        Log.w(LOG_TAG, "Amazon requestPurchase" + (_isSandboxMode ? " in sandbox mode" : ""));
        boolean canMakePurchase = true;
        _inAppBillingPurchaseListener = inAppBillingPurchaseListener;

        if (_isSandboxMode) {
            // In sandbox mode the payload map is turned into JSON for the SDK tester, e.g.
            // {issueId=7} becomes {"issueId":"7"}.
            String value = (new JSONObject(developperPayload)).toString();
            if (!_amazonSDKTester.setProduct(skuAndroid, value)) {
                canMakePurchase = false;
                // A refused product ends the purchase here: the error goes out at once with a
                // localized message and displayError true, and no Amazon request is made.
                inAppBillingPurchaseListener.onInAppPurchaseError(INAPP_ERROR, _context.getString(R.string.afinappa_error), true);
            }
        }

        if (canMakePurchase) {
            // The caller's map is not copied, so the "sku" entry below is added to the map the
            // caller passed in; a null map is replaced by a new one.
            HashMap<String, String> payload = developperPayload;
            if (payload == null) {
                payload = new HashMap<String, String>();
            }
            payload.put("sku", skuAndroid);

            // The observer saves this payload under the Amazon request id, so it can be put back
            // into the receipt when the response arrives.
            _purchaseObserver.initiatePurchaseRequest(skuAndroid, payload);
        }
    }

    @Override
    public void requestRestoreTransactions(InAppBillingRestoreListener inAppBillingRestoreListener) {
        _inAppBillingRestoreListener = inAppBillingRestoreListener;
        // Passing true empties transactions left over from an earlier restore before the new
        // request starts.
        _purchaseObserver.initiatePurchaseUpdatesRequest(true);
    }

    @Override
    public void requestItemData(List<String> skuList, InAppBillingItemDatasListener inAppBillingItemDatasListener) {
        // Copying into a set drops duplicate skus; results come back through onItemDataResponse
        // and do not keep the order of skuList.
        Set<String> skusAmazon = new HashSet<String>();
        skusAmazon.addAll(skuList);

        _inAppBillingItemDatasListener = inAppBillingItemDatasListener;
        PurchasingService.getProductData(skusAmazon);
    }

    private void requestAmazonUserId() {
        // The answer arrives in onAmazonUserIdResponse, which only logs it.
        PurchasingService.getUserData();
    }

    //----------------------------------------------
    // OVERRIDDEN METHODS
    //----------------------------------------------

    @Override
    public void onPurchaseAmazonResponse(String requestId, String purchaseData, String dataSignature) {
        Log.i(LOG_TAG, "onPurchaseAmazonResponse.");

        Log.d(LOG_TAG, "reqId:" + requestId + " json:" + purchaseData + " sign:" + dataSignature);

        Log.w(LOG_TAG,"payload = " + payloadFromAmazonReceip(purchaseData));

        // Each id stays null when the payload lacks its key or cannot be parsed as JSON.
        String issueId = null;
        String titleId = null;
        String subscriptionId = null;
        try {
            // The receipt's "payload" field holds the JSON that requestPurchase had saved, so the
            // developer payload keys are read back from it here.
            JSONObject payload = new JSONObject(payloadFromAmazonReceip(purchaseData));
            if (payload.has(DEVELOPER_PAYLOAD_ISSUE_ID))
                issueId = payload.getString(DEVELOPER_PAYLOAD_ISSUE_ID);

            if (payload.has(DEVELOPER_PAYLOAD_TITLE_ID))
                titleId = payload.getString(DEVELOPER_PAYLOAD_TITLE_ID);

            if (payload.has(DEVELOPER_PAYLOAD_SUBSCRIPTION_ID))
                subscriptionId = payload.getString(DEVELOPER_PAYLOAD_SUBSCRIPTION_ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(LOG_TAG, "payloadFromAmazonReceip" + issueId + " - " + titleId + " - " + subscriptionId);

        if (_inAppBillingPurchaseListener != null) {
            PurchaseData data = new PurchaseData();
            data.setRequestId(requestId);
            data.setReceipJson(purchaseData);
            data.setSignature(dataSignature);
            data.setIssueId(issueId);
            data.setSubscriptionId(subscriptionId);
            data.setTitleId(titleId);
            data.setPayload(payloadFromAmazonReceip(purchaseData));
            // Amazon responses carry no API version or signature, so the validator gets null for
            // both; the sandbox flag lets it tell test purchases apart.
            data.setApiVersion(null);
            data.setIsSandboxMode(_isSandboxMode);

            _inAppBillingPurchaseListener.onRequestShouldBeValidated(data);
        } else {
            Log.e(LOG_TAG, "_inAppBillingPurchaseListener is null.");
        }
    }

    @Override
    public void onRestoreAmazonResponse(List<TransactionData> oldPurchaseTransactions) {
        Log.e(LOG_TAG, "onRestoreAmazonResponse.");

        // Outside sandbox mode the transactions are forwarded exactly as the observer built them.
        if (_isSandboxMode) {
            //When in SandboxMode, we set on TransactionData if the purchase was made in Sandbox Mode.
            for (TransactionData transaction : oldPurchaseTransactions) {
                transaction.setIsSandboxMode(_isSandboxMode);
            }
        }

        if (_inAppBillingRestoreListener != null) {
            _inAppBillingRestoreListener.onTransactionsRestored(oldPurchaseTransactions);
        }
    }

    @Override
    public void onRestoreAmazonResponseFailed() {
        Log.e(LOG_TAG, "onRestoreAmazonResponseFailed.");
        if (_inAppBillingRestoreListener != null) {
            // INAPP_RESTORE_FAILED has the same value, 0, as INAPP_ERROR, and the detail string is
            // empty.
            _inAppBillingRestoreListener.onTransactionsFailed(INAPP_RESTORE_FAILED, "");
        }
    }


    @Override
    public void onPurchaseAmazonError(String productId, String data, PurchaseResponse.RequestStatus purchaseRequestStatus) {
        Log.e(LOG_TAG, "onPurchaseAmazonError.");

        // Amazon statuses map onto the shared error codes: ALREADY_PURCHASED and INVALID_SKU get
        // their own codes, and every other status becomes INAPP_ERROR with the observer's data
        // passed through.
        if (purchaseRequestStatus == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
            _inAppBillingPurchaseListener.onInAppPurchaseError(INAPP_ERROR_ALREADY_PURCHASED, data, true);
        } else if (purchaseRequestStatus == PurchaseResponse.RequestStatus.INVALID_SKU) {
            // The invalid-sku message is a localized string only in sandbox mode; otherwise it is
            // empty.
            String message = "";
            if (_isSandboxMode) {
                message = _context.getString(R.string.afinappa_sandbox_invalid_sku);
            }
            _inAppBillingPurchaseListener.onInAppPurchaseError(INAPP_ERROR_SKU_INVALID, message, true);

        } else {
            _inAppBillingPurchaseListener.onInAppPurchaseError(INAPP_ERROR, data, true);
        }
    }

    @Override
    public void onIsBillingSupportedResponse(boolean isSandboxMode) {

        _isSandboxMode = isSandboxMode;

        // Billing counts as supported unless sandbox mode is on and the SDK tester is missing;
        // e.g. sandbox true with no tester gives the listener (this, false, true).
        boolean isInAppBillingSupported = true;

        // Initialize sandbox mode if needed
        if (_isSandboxMode) {

            // If sdk tester is absent from the device, inapp billing is not supported.
            if (!_amazonSDKTester.isSdkTesterAvailable()) {
                isInAppBillingSupported = false;
            }
        }


        Log.i(LOG_TAG,
                "Amazon is billing supported : " + isInAppBillingSupported
                        + " (Sandbox=" + _isSandboxMode
                        + " / SdkTesterAvailable="
                        + _amazonSDKTester.isSdkTesterAvailable() + ")");

        if (_inAppBillingSupportedListener != null) {
            _inAppBillingSupportedListener.onInAppBillingSupported(this, isInAppBillingSupported, _isSandboxMode);
            // Clearing the field keeps a later support response from reaching the same caller
            // again.
            _inAppBillingSupportedListener = null;
        }
    }

    @Override
    public void onItemDataResponse(List<ItemData> itemArrayList) {
        if (_inAppBillingItemDatasListener != null) {
            // The list is forwarded as built by the observer; with no listener set, it is dropped.
            _inAppBillingItemDatasListener.onItemDataReceived(itemArrayList);
        }
    }

    @Override
    public void onAmazonUserIdResponse(boolean requestSuccessful, String amazonUserId) {
        Log.d(LOG_TAG, "requestSuccessful:" + requestSuccessful + " userId:" + amazonUserId);
    }

    //----------------------------------------------
    // PARSING METHODS
    //----------------------------------------------

    private static String payloadFromAmazonReceip(String receip) {
        // Returns the string under "payload", or null when the receipt is not JSON or lacks that
        // key, since getString throws JSONException for a missing key; e.g.
        // {"payload":"{\"issueId\":\"7\"}"} yields {"issueId":"7"}.
        String result = null;
        try {
            result = new JSONObject(receip).getString("payload");
            Log.i("BillingUtils", "payloadFromReceip, payload = "
                    + result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
