/*
 * Registers with PurchasingService as its PurchasingListener and converts each SDK response into
 * calls on a single PurchaseListener. Because Amazon purchase responses do not carry the caller's
 * payload, initiatePurchaseRequest saves it in private SharedPreferences under the request id, and
 * onPurchaseResponse reads it back into the receipt JSON. Restored receipts build up in
 * _transactionsRestoring across pages until hasMore is false; a copy is then delivered and the
 * list emptied. Product data is mapped to ItemData, and purchases are reported to Amazon as
 * fulfilled before the listener hears of them.
 */
package com.ralvavan.store.inapp.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPurchaseObserver implements PurchasingListener {
    public interface PurchaseListener {
        void onIsBillingSupportedResponse(boolean sandbox);

        void onPurchaseAmazonResponse(String requestId, String purchaseData, String dataSignature);

        void onPurchaseAmazonError(String productId, String data, PurchaseResponse.RequestStatus purchaseRequestStatus);

        void onRestoreAmazonResponse(List<TransactionData> oldPurchaseTransactions);

        void onRestoreAmazonResponseFailed();

        void onItemDataResponse(List<ItemData> itemDataList);

        void onAmazonUserIdResponse(boolean requestSuccessful, String amazonUserId);

    }

    //--------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------
    private static final String TAG = "AmazonPurchaseObserver";
    // file to store purchase requests payloads
    private static final String AVE_PAYLOAD_SAVE = "AFAvePayloadFile";

    //--------------------------------------------------
    // MEMBERS
    //--------------------------------------------------
    private Context _context;
    /**
     * Single callback target, set through setPurchaseListener after construction;
     * onPurchaseResponse and requestBillingSupported call it without a null check, so it must be
     * set before those run.
     */
    private PurchaseListener _purchaseListener;
    /**
     * Holds restored purchases across paged purchase-update responses until the last page arrives.
     */
    private List<TransactionData> _transactionsRestoring;
    /**
     * Only the constructor assigns this flag, and requestBillingSupported reports it as the
     * sandbox value.
     */
    private boolean _isSdkAvailable;

    //--------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------
    public AmazonPurchaseObserver(Context context) {
        _context = context;

        _isSdkAvailable = false;

        // Created before the first updates request so that responses have a list to add to.
        _transactionsRestoring = new ArrayList<>();

        // register observer for purchases.
        PurchasingService.registerListener(_context, this);

        // initialize a purchase history request by resetting offset
        initiatePurchaseUpdatesRequest(false);
    }

    public void setPurchaseListener(PurchaseListener listener) {
        _purchaseListener = listener;
    }

    //--------------------------------------------------
    // Service methods
    //--------------------------------------------------
    public void requestBillingSupported() {
        // Answers synchronously on the caller's thread instead of asking the SDK.
        _purchaseListener.onIsBillingSupportedResponse(_isSdkAvailable);
    }

    //--------------------------------------------------
    // Overided methods
    //--------------------------------------------------

    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
        String userId = userDataResponse.getUserData().getUserId();
        // Success is judged only from the request status; the user id is read first, whatever the
        // status.
        boolean requestSuccessful = userDataResponse.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL;
        if (_purchaseListener != null) {
            _purchaseListener.onAmazonUserIdResponse(requestSuccessful, userId);
        }
    }

    /**
     * Internal method returning a list of items, descriptions and skus.
     *
     * @param itemsResponse
     */
    @Override
    public void onProductDataResponse(ProductDataResponse itemsResponse) {

        Log.w(TAG, "onProductDataResponse");
        // One ItemData per returned product, in the order the SDK's map gives its keys.
        List<ItemData> itemDataList = itemDataResponseToList(itemsResponse.getProductData());

        if (_purchaseListener != null) {
            _purchaseListener.onItemDataResponse(itemDataList);
        }
    }

    /**
     * Invoked by the Amazon Appstore SDK to send the request statuses back
     * to the application.
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Log.w(TAG, "onPurchaseResponse +> "
                + purchaseResponse.getRequestId().toString()
                + " : " + purchaseResponse.getRequestStatus());

        // Only SUCCESSFUL sets this flag, so every other status takes the failure branch below.
        boolean success = false;
        // notify Amazon that the purchase is fulfilled
        switch (purchaseResponse.getRequestStatus()) {
            case SUCCESSFUL:
                success = true;

                // Fulfillment is reported to Amazon using the receipt id before the listener
                // receives the purchase.
                PurchasingService.notifyFulfillment(purchaseResponse.getReceipt().
                                getReceiptId()
                        , FulfillmentResult.FULFILLED);
                break;
            case ALREADY_PURCHASED:
                try {
                    // An already-owned item is also marked fulfilled; any Throwable is caught, and
                    // an extra warning is logged when LicensingService reports sandbox mode.
                    PurchasingService.notifyFulfillment(purchaseResponse.getReceipt().getReceiptId()
                            , FulfillmentResult.FULFILLED);
                } catch (Throwable t) {
                    // notifyFulfillment may fail in sandbox mode
                    if (com.amazon.device.drm.model.AppstoreSDKModes.SANDBOX.name().equals(com.amazon.device.drm.LicensingService.getAppstoreSDKMode())) {
                        Log.w(TAG, "Error detected in SandboxMode during notifyFulfillment +> "
                                + t.getClass().getSimpleName());
                    }
                    t.printStackTrace();
                }
                // The first argument is the user id from the response, and the data string is
                // empty.
                _purchaseListener.onPurchaseAmazonError(purchaseResponse.getUserData().getUserId(), "", purchaseResponse.getRequestStatus());
                break;
            default:
                break;
        }

        if (success) {
            Log.d(TAG, "Purchase successful status : " + purchaseResponse.getRequestStatus().name() + ".");
            //TODO: may be we should detect if payload is signed
            String responseJson = responseToJson(purchaseResponse, true);
            // The request id is the key the payload was saved under; no signature exists for
            // Amazon receipts, so null is sent.
            _purchaseListener.onPurchaseAmazonResponse(purchaseResponse.getRequestId().toString(), responseJson, null);
        } else {
            Log.e(TAG, "Purchase failed status : " + purchaseResponse.getRequestStatus().name() + ".");
            // Every status other than SUCCESSFUL ends here, with the user id and an empty data
            // string.
            _purchaseListener.onPurchaseAmazonError(purchaseResponse.getUserData().getUserId(), "", purchaseResponse.getRequestStatus());
        }
    }

    /**
     * Invoken by the Amazon Appstore SDK to coordinate the response of
     * an invocation of the getPurchaseUpdates method.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {

        Log.w(TAG, "onPurchaseUpdatesResponse : " + purchaseUpdatesResponse);
        switch (purchaseUpdatesResponse.getRequestStatus()) {
            case SUCCESSFUL:
                //TODO: may be we should detect if payload is signed
                // get the receipts and add to transactions
                Collection<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
                for (Receipt receipt : receipts) {
                    // Subscription receipts are only logged and never added to the restored list;
                    // all other receipts are turned into JSON, marked fulfilled and typed as
                    // inapp.
                    if (receipt.getProductType() == ProductType.SUBSCRIPTION) {
                        Log.d("_debug", "Get Subscription");
                    } else {
                        Log.d("_debug", "Get Product");
                        String json = receiptToJson(receipt, purchaseUpdatesResponse.getUserData().getUserId());
                        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                        TransactionData data = new TransactionData();
                        data.setReceipJson(json);
                        data.setSignature(null);
                        data.setApiVersion(null);
                        data.setPurchaseType(InAppManager.InAppItemType.inapp);
                        _transactionsRestoring.add(data);
                    }
                }
                // More pages keep the list intact (false means no clearing) so the next page adds
                // to it.
                if (purchaseUpdatesResponse.hasMore()) {
                    // automatic call to get next page in Amazon SDK
                    initiatePurchaseUpdatesRequest(false);
                } else if (_purchaseListener != null) {

                    // when finished, return list of transactions, and clear previous
                    _purchaseListener.onRestoreAmazonResponse(new ArrayList<>(_transactionsRestoring));
                    // The listener got a copy, so emptying the list here does not touch what it
                    // received.
                    _transactionsRestoring.clear();
                }
                break;
            default:
                // Any failed page reports failure and delivers none of the receipts gathered so
                // far.
                if (_purchaseListener != null) {
                    _purchaseListener.onRestoreAmazonResponseFailed();
                }
                break;
        }
    }

    /**
     * Returns the SDK request id; the payload can only be saved after the purchase call, because
     * that id is its key.
     */
    public String initiatePurchaseRequest(String sku, HashMap<String, String> payload) {
        Log.w(TAG, "initiate purchase request");
        String requestId;

        // initiate the purchase request in Amazon SDK
        requestId = PurchasingService.purchase(sku).toString();

        // store the payload in prefences to be found in response
        // because it's not included in the SDK's purchase response
        if (payload != null) {
            // E.g. {issueId=7, sku=abc} is stored as {"issueId":"7","sku":"abc"}.
            JSONObject object = new JSONObject(payload);
            saveRequestPayload(requestId, object);
        }

        return requestId;
    }

    /**
     * Pass true to begin a new restore with an empty list, false to keep adding, as paging and the
     * constructor do.
     */
    public String initiatePurchaseUpdatesRequest(boolean freshStart) {
        // clear previous transactions
        if (freshStart) {
            _transactionsRestoring.clear();
        }

        // initiate the purchase updates request
        String requestId = PurchasingService.getPurchaseUpdates(true).toString();

        return requestId;
    }

    //--------------------------------------------------
    // Storage methods
    //--------------------------------------------------

    private void saveRequestPayload(String requestId, JSONObject payload) {
        // One private preferences file holds every saved payload, keyed by request id.
        SharedPreferences storage = _context.getSharedPreferences(AVE_PAYLOAD_SAVE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.putString(requestId + "", payload.toString());
        // apply writes to disk in the background, but the in-memory value is visible at once to
        // retreiveRequestPayload in the same process.
        editor.apply();
    }

    /**
     * Builds the restored-receipt JSON, e.g.
     * {"sessionID":"u1","purchaseToken":"r1","sku":"abc","iapVersion":"2.0","store":"amazonAppStore"}.
     */
    private String receiptToJson(Receipt r, String sessionID) {
        Map<String, String> jsonMap = new HashMap<>();
        //TODO: retreive sessionId if getUserData is universal
        jsonMap.put("sessionID", sessionID);
        jsonMap.put("purchaseToken", r.getReceiptId());
        jsonMap.put("sku", r.getSku());
        // Same value as AmazonInAppManager.IAP_VERSION.
        jsonMap.put("iapVersion", "2.0");
        jsonMap.put("store", "amazonAppStore");
        return new JSONObject(jsonMap).toString();
    }

    /**
     * Same fields as receiptToJson but without "sku"; the saved payload is added when
     * addDebugPayload is true.
     */
    private String responseToJson(PurchaseResponse pr, boolean addDebugPayload) {
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("sessionID", pr.getUserData().getUserId());
        jsonMap.put("purchaseToken", pr.getReceipt().getReceiptId());
        jsonMap.put("iapVersion", "2.0");
        jsonMap.put("store", "amazonAppStore");
        String payload = retreiveRequestPayload(pr.getRequestId().toString()).toString();
        // The saved JSON goes in as a string under "payload", which
        // AmazonInAppManager.payloadFromAmazonReceip reads back.
        if (payload != null && addDebugPayload) {
            jsonMap.put("payload", payload);
        }
        return new JSONObject(jsonMap).toString();
    }

    private List<ItemData> itemDataResponseToList(Map<String, Product> amazonProdMap) {
        List<ItemData> itemDataList = new ArrayList<>();
        for (String sku : amazonProdMap.keySet()) {
            itemDataList.add(amazonItemToItemData(amazonProdMap.get(sku)));
        }
        return itemDataList;
    }

    private ItemData amazonItemToItemData(Product amazonProd) {
        // Copies sku, title, description, price and small icon URL from the Amazon product.
        ItemData itemData = new ItemData(amazonProd.getSku());
        itemData.setTitle(amazonProd.getTitle());
        itemData.setDescription(amazonProd.getDescription());
        itemData.setPrice(amazonProd.getPrice());
        itemData.setIconUrl(amazonProd.getSmallIconUrl());
        return itemData;
    }

    private JSONObject retreiveRequestPayload(String requestId) {
        SharedPreferences storage = _context.getSharedPreferences(AVE_PAYLOAD_SAVE, Context.MODE_PRIVATE);
        // A missing entry gives "", which JSONObject rejects, so this method returns null both for
        // unknown request ids and for unparsable stored text.
        String payload = storage.getString(requestId, "");
        JSONObject payloadJson = null;
        try {
            payloadJson = new JSONObject(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payloadJson;
    }
}
