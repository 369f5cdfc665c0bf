/*
 * Adapts the Google Play billing service to the shared InAppManager contract: purchases,
 * consumption, product lookups and purchase restoration are each sent through one BillingService
 * instance and answered through listener callbacks. Purchase results arrive as Bundles whose
 * RESPONSE_CODE is mapped to the manager's own error numbers, and a successful receipt is wrapped
 * in PurchaseData and handed out for validation before it may be consumed. Product lookups split
 * the SKU list into batches of 20 and rebuild one result list by position. Restoration queries
 * "inapp" and "subs" separately and joins both answers before reporting once.
 */
package com.ralvavan.store.inapp.google;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppBillManager extends InAppManager
{

    private static final String LOG_TAG = "GoogleInAppBillManager";

    private static final boolean ENABLE_LOG = false;

    private BillingService _billingService;

    private Context _context;

    private final int ITEM_DATA_SKU_NUMBER_LIMIT = 19;

    /**
     * The context goes both to the base class and to the BillingService, which is given it before
     * any request can be made through it.
     */
    public GoogleInAppBillManager(Context c)
    {
        super(c);
        _context = c;

        _billingService = new BillingService();
        _billingService.setContext(_context);
    }

    // ============================================================================*
    // Public methodes
    // ============================================================================*

    @Override
    public InAppManagerFactory.InAppStoreProfile getInAppStoreProfile()
    {
        return InAppManagerFactory.InAppStoreProfile.GOOGLE;
    }

    @Override
    public boolean isRestoreTransactionsEnabled()
    {
        return true;
    }

    @Override
    public boolean isItemDataSupported()
    {
        return true;
    }

    /**
     * Forwards the service's answer unchanged as the supported flag, always with false as the
     * third argument, and only when a listener was given.
     */
    @Override
    public void requestInAppBillingSupported(final InAppBillingSupportedListener inAppBillingSupportedListener)
    {
        _billingService.checkBillingSupported(new BillingService.BillingSupportedListener()
        {

            @Override
            public void onBillingSupportedResult(boolean isSupported)
            {
                Log.i(LOG_TAG, "onBillingSupported : " + isSupported);
                if (inAppBillingSupportedListener != null)
                {
                    inAppBillingSupportedListener.onInAppBillingSupported(GoogleInAppBillManager.this, isSupported, false);
                }
            }
        });
    }

    /**
     * The developer payload map is sent as a JSON object string and is read again on success for
     * issueId, subscriptionId and titleId; its keys are otherwise passed through untouched.
     */
    @Override
    public void requestPurchase(String skuAndroid, InAppItemType itemType, final HashMap<String, String> developerPayload, final InAppBillingPurchaseListener inAppBillingPurchaseListener)
    {
        Log.w(LOG_TAG, "Google purchase devPayload = " + developerPayload + " " + skuAndroid);

        String developerPayloadJson = null;

        if (developerPayload != null)
        {
            developerPayloadJson = new JSONObject(developerPayload).toString();
        }

        String itemTypeStr = null;
        // Any item type other than inapp or subs leaves itemTypeStr null and falls back to "inapp"
        // below; the reserved test SKU is always sent as "inapp" whatever type was asked for.
        if (itemType == InAppItemType.inapp)
        {
            itemTypeStr = "inapp";
        }
        else if (itemType == InAppItemType.subs)
        {
            itemTypeStr = "subs";
        }

        if (itemTypeStr == null || skuAndroid.equals("android.test.purchased"))
        {
            itemTypeStr = "inapp";
        }

        // INAPP_IS_CONSUMABLE decides both what the service is told and, in the callback, whether
        // an owned item is consumed right away and which error an already-owned item reports.
        boolean requestSucceeded = _billingService.purchase(skuAndroid, itemTypeStr, developerPayloadJson, InAppManager.INAPP_IS_CONSUMABLE, new BillingService.PurchaseListener()
        {

            @Override
            public void onPurchaseResult(Bundle bundle)
            {
                if (bundle != null)
                {
                    // Response code 0 means the purchase went through, but it is only reported as
                    // a success when the bundle also carries INAPP_PURCHASE_DATA; otherwise error
                    // 2 is reported.
                    if (bundle.getInt("RESPONSE_CODE") == 0)
                    {
                        Log.d(LOG_TAG, "onPurchaseResponse : " + bundleToString(bundle));

                        if (bundle.containsKey("INAPP_PURCHASE_DATA"))
                        {
                            String receipJson = bundle.getString("INAPP_PURCHASE_DATA");
                            String signature = bundle.getString("INAPP_DATA_SIGNATURE");
                            PurchaseData purchaseData = new PurchaseData();

                            // The request id is fixed at "0" and the API version at "3"; the
                            // payload is read back from the receipt JSON, so it is null when the
                            // receipt has no developerPayload field.
                            purchaseData.setRequestId("0");
                            purchaseData.setReceipJson(receipJson);
                            purchaseData.setSignature(signature);
                            purchaseData.setPayload(payloadFromGoogleReceip(receipJson));
                            purchaseData.setApiVersion(String.valueOf(3));

                            if (developerPayload != null)
                            {
                                purchaseData.setIssueId(developerPayload.get("issueId"));
                                purchaseData.setSubscriptionId(developerPayload.get("subscriptionId"));
                                purchaseData.setTitleId(developerPayload.get("titleId"));

                            }

                            if (inAppBillingPurchaseListener != null)
                            {
                                // Validation is requested before consumption starts, so the
                                // listener sees the receipt while the purchase is still owned.
                                inAppBillingPurchaseListener.onRequestShouldBeValidated(purchaseData);
                            }
                            if (InAppManager.INAPP_IS_CONSUMABLE)
                            {
                                JSONObject json;
                                try
                                {
                                    // The purchase token is read from the receipt JSON; if the
                                    // receipt cannot be parsed or has no purchaseToken, the stack
                                    // trace is printed and the item stays unconsumed.
                                    json = new JSONObject(receipJson);
                                    final String purchaseToken = json.getString("purchaseToken");
                                    consumePurchase(purchaseToken);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            inAppBillingPurchaseListener.onInAppPurchaseError(2, null, false);
                        }
                    }
                    else if (bundle.getInt("RESPONSE_CODE") == 7)
                    {
                        // ITEM_ALREADY_OWNED
                        if (InAppManager.INAPP_IS_CONSUMABLE)
                        {
                            // An already-owned item is reported as error 5 when items are
                            // consumable and error 2 otherwise, both with true as the third
                            // argument.
                            inAppBillingPurchaseListener.onInAppPurchaseError(5, null, true);
                        }
                        else
                        {
                            inAppBillingPurchaseListener.onInAppPurchaseError(2, null, true);
                        }
                    }
                    else if (bundle.getInt("RESPONSE_CODE") == 1)
                    {
                        // USER_CANCELED
                        inAppBillingPurchaseListener.onInAppPurchaseError(3, null, true);
                    }
                    else if (bundle.getInt("RESPONSE_CODE") == 5)
                    {
                        // DEVELOPER_ERROR
                        inAppBillingPurchaseListener.onInAppPurchaseError(1, null, false);
                    }
                    else if (bundle.getInt("RESPONSE_CODE") == 4)
                    {
                        // ITEM_UNAVAILABLE
                        inAppBillingPurchaseListener.onInAppPurchaseError(4, null, true);
                    }
                    else
                    {
                        inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
                    }

                }
                else
                {
                    inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
                }
            }
        });

        // A false return means the service could not start the purchase at all, so the listener
        // gets the generic error 0 immediately instead of through the callback.
        if (!requestSucceeded)
        {
            inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
            Log.e(LOG_TAG, "can't request purchase,  is in App billing supported ?");
        }
    }

    /**
     * Asks the service to consume the token; the response code reaches the callback but is not
     * checked, and only the token is logged.
     */
    public void consumePurchase(final String purchaseToken)
    {
        _billingService.consumePurchase(purchaseToken, new BillingService.ConsumePurchaseListener()
        {

            @Override
            public void onConsumePurchaseResult(int responseCode)
            {
                Log.d(LOG_TAG, "onConsumePurchaseListener : " + purchaseToken);

            }
        });
    }

    /**
     * Splits skuList into batches of at most 20 and asks the service about each batch; for example
     * 37 SKUs give batch 0..20 (remaining 17) then 20..37 (remaining 0), which ends the loop.
     */
    @Override
    public void requestItemData(List<String> skuList, final InAppBillingItemDatasListener inAppBillingItemDatasListener)
    {
        final List<ItemData> result = new ArrayList<ItemData>();

        int limitPerRequest = 20;

        int size = skuList.size();
        int remainingSkuToSplit = size;
        int startIndex = 0;
        int endIndex = 0;
        boolean shouldCallNativeGetInfoAgain = true;

        do
        {
            endIndex += (remainingSkuToSplit > limitPerRequest ? limitPerRequest : remainingSkuToSplit);
            // A copy of the sublist is taken so each callback keeps its own batch, independent of
            // skuList.
            final List<String> splitSkuList = new ArrayList<String>(skuList.subList(startIndex, endIndex));
            int numberSkuConsumed = endIndex - startIndex;
            remainingSkuToSplit -= numberSkuConsumed;
            startIndex = endIndex;

            // Results are matched to SKUs by position, not by productId: in-app details come
            // first, then subscription details, and each non-empty SKU takes the next one in that
            // order.
            _billingService.getInformations(splitSkuList, new BillingService.GetInformationsListener()
            {

                @Override
                public void onGetInformationsResult(Bundle inappResults, Bundle subsResults)
                {
                    List<ItemData> itemData = new ArrayList<ItemData>();
                    itemData.addAll(jsonToItemDataList(inappResults.getStringArrayList("DETAILS_LIST")));
                    itemData.addAll(jsonToItemDataList(subsResults.getStringArrayList("DETAILS_LIST")));

                    int counter = 0;
                    for (String sku : splitSkuList)
                    {
                        // An empty SKU keeps its place with a null entry and uses up no detail;
                        // once the details run out, remaining SKUs add nothing, so result can be
                        // shorter than skuList.
                        if (TextUtils.isEmpty(sku))
                        {
                            result.add(null);
                            continue;
                        }
                        if (counter < itemData.size())
                        {
                            result.add(itemData.get(counter));
                            counter++;
                        }
                    }
                }
            });
            shouldCallNativeGetInfoAgain = remainingSkuToSplit > 0;
        }
        while (shouldCallNativeGetInfoAgain);

        Log.w(LOG_TAG, "skus asked : " + skuList.size() + ", itemData responded : " + result.size());

        // The listener receives whatever the callbacks have appended to result by the time the
        // loop ends.
        inAppBillingItemDatasListener.onItemDataReceived(result);
    }

    /**
     * Wraps the caller's listener in a counter so the in-app and subscription restores are
     * reported as one combined list.
     */
    @Override
    public void requestRestoreTransactions(final InAppBillingRestoreListener inAppBillingRestoreListener)
    {
        // FIXME : Revoir l'appel des InApps et Subs
        InAppBillingRestoreListener InAppRestoreListener = new InAppBillingRestoreListener()
        {
            List<TransactionData> _transactionDataList = new ArrayList<TransactionData>();

            // Starts at 2, one for each restoreTransactions call below; the combined list is
            // passed on only when both answers have arrived.
            int _waitingTransactions = 2;

            @Override
            public void onTransactionsRestored(List<TransactionData> transactionList)
            {
                _waitingTransactions--;
                // A null list still counts as an answer, so a type with nothing to report does not
                // hold back the other.
                if (transactionList != null)
                {
                    _transactionDataList.addAll(transactionList);
                }
                if (_waitingTransactions == 0)
                {
                    inAppBillingRestoreListener.onTransactionsRestored(_transactionDataList);
                }
            }

            @Override
            public void onTransactionsFailed(int errorCode, String errorMessage)
            {
                // Any failure is passed on with code 0 and an empty message, dropping the code and
                // message it received, and without waiting for the other type.
                inAppBillingRestoreListener.onTransactionsFailed(0, "");
            }
        };
        restoreTransactions(InAppRestoreListener, "inapp");
        restoreTransactions(InAppRestoreListener, "subs");
    }

    /**
     * Runs one restore for a single transaction type, given as the second argument of
     * restorePurchases, and reports the parsed transactions or, if the request cannot start,
     * failure code 0.
     */
    private void restoreTransactions(final InAppBillingRestoreListener inAppBillingRestoreListener, final String transactionType)
    {
        BillingService.RestorePurchasesListener restoreListener = new BillingService.RestorePurchasesListener()
        {
            @Override
            public void onRestorePurchasesResult(Bundle response)
            {
                Log.d(LOG_TAG, "onRestorePurchaseResult for " + transactionType + " : " + bundleToString(response));
                if (inAppBillingRestoreListener != null)
                {
                    inAppBillingRestoreListener.onTransactionsRestored(getTransactionsFromBundle(response));
                }
            }
        };
        boolean requestSucceeded = _billingService.restorePurchases(restoreListener, transactionType);
        if (!requestSucceeded)
        {
            inAppBillingRestoreListener.onTransactionsFailed(0, "");
        }
    }

    /**
     * Builds one TransactionData per purchased SKU, taking the receipt and signature at the same
     * index, so the receipt and signature lists must be at least as long as the item list; a
     * missing or empty item list gives an empty result.
     */
    private List<TransactionData> getTransactionsFromBundle(Bundle bundleResult)
    {
        List<TransactionData> result = new ArrayList<TransactionData>();
        ArrayList<String> itemList = bundleResult.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> receipList = bundleResult.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = bundleResult.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

        if (itemList != null && !itemList.isEmpty())
        {
            int number = 0;
            for (String item : itemList)
            {
                TransactionData transactionData = new TransactionData();
                transactionData.setReceipJson(receipList.get(number));
                transactionData.setSignature(signatureList.get(number));
                transactionData.setApiVersion(String.valueOf(3));
                transactionData.setSku(item);

                result.add(transactionData);
                number++;
            }
        }
        return result;
    }

    /**
     * Restores page by page: each page is appended to the transactions gathered so far and the
     * method calls itself with the returned continuation token until none comes back. For example,
     * a first page of 3 with a token and a second of 2 without one report 5 transactions.
     */
    private void restoreTransactions(final InAppBillingRestoreListener inAppBillingRestoreListener, String continuationToken, final List<TransactionData> transactionsAlreadyRestored)
    {

        BillingService.RestorePurchasesListener restorePurchasesListener = new BillingService.RestorePurchasesListener()
        {
            @Override
            public void onRestorePurchasesResult(Bundle response)
            {
                Log.d(LOG_TAG, "onRestorePurchaseResult : " + bundleToString(response));

                List<TransactionData> result = new ArrayList<TransactionData>();

                ArrayList<String> itemList = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> receipList = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                // Earlier pages are copied in first so the final list keeps the order in which
                // pages arrived.
                if (transactionsAlreadyRestored != null)
                {
                    result.addAll(transactionsAlreadyRestored);
                }

                for (int i = 0; i < itemList.size(); i++)
                {
                    // Unlike getTransactionsFromBundle, these entries carry no SKU, only receipt,
                    // signature and API version.
                    TransactionData transactionData = new TransactionData();
                    transactionData.setReceipJson(receipList.get(i));
                    transactionData.setSignature(signatureList.get(i));
                    transactionData.setApiVersion(String.valueOf(3));

                    result.add(transactionData);
                }

                if (response.getString("INAPP_CONTINUATION_TOKEN") != null)
                {
                    restoreTransactions(inAppBillingRestoreListener, response.getString("INAPP_CONTINUATION_TOKEN"), result);
                }
                else
                {
                    if (inAppBillingRestoreListener != null)
                    {
                        inAppBillingRestoreListener.onTransactionsRestored(result);
                    }
                }
            }
        };
        // The continuation token fills the same argument that carries the transaction type in the
        // other restore path.
        boolean requestSucceeded = _billingService.restorePurchases(restorePurchasesListener, continuationToken);
        if (!requestSucceeded)
        {
            if (inAppBillingRestoreListener != null)
            {
                inAppBillingRestoreListener.onTransactionsFailed(0, "");
            }
        }
    }

    // ============================================================================*
    // Private methodes
    // ============================================================================*
    private List<ItemData> jsonToItemDataList(List<String> arrayListJson)
    {
        ArrayList<ItemData> itemDatas = new ArrayList<ItemData>();
        try
        {
            for (String item : arrayListJson)
            {
                JSONObject object = new JSONObject(item);
                String sku = object.getString("productId");
                String title = object.getString("title");
                String description = object.getString("description");
                String price = object.getString("price");
                String thumbnailUrl = null;
                String type = object.getString("type");
                itemDatas.add(new ItemData(sku, title, description, price, thumbnailUrl, type));
            }
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, "GoogleInAppManager can't parse given JSON string.");
        }

        return itemDatas;
    }

    /**
     * Joins every key and value as key:value right after the "Bundle--" prefix with no separator
     * between entries, for example "Bundle--RESPONSE_CODE:0", for logging only.
     */
    private static final String bundleToString(Bundle bundle)
    {
        String string = "Bundle--";
        String keyValueSeparator = ":";
        for (String key : bundle.keySet())
        {
            Object value = bundle.get(key);

            string += key + keyValueSeparator + value.toString();
        }
        return string;
    }

    /**
     * Returns the receipt's developerPayload field, or null when the receipt cannot be parsed or
     * has no such field.
     */
    private static String payloadFromGoogleReceip(String receipJson)
    {
        String result = null;
        try
        {
            JSONObject receip = new JSONObject(receipJson);
            result = receip.getString("developerPayload");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    // ============================================================================*
    // Private methodes to debug
    // ============================================================================*

    @SuppressWarnings("unused")
    private void testItemData()
    {
        List<String> skus = new ArrayList<String>();
        skus.add("android.purchased.test");
        skus.add("com.avecomics.test");
        skus.add("androtehjkfghjvfld");
        skus.add("android.purchased.test");
        skus.add("com.ralvavan.managedtest2");
        skus.add("com.ralvavan.managedtest2");
        skus.add("com.ralvavan.android.testabo4");
        skus.add("com.ralvavan.managedtest10");
        skus.add("com.ralvavan.managedtest11");
        skus.add("com.ralvavan.managedtest12");
        skus.add("com.ralvavan.managedtest13");
        skus.add("com.ralvavan.managedtest14");
        skus.add("com.ralvavan.managedtest15");
        skus.add("com.ralvavan.managedtest16");
        skus.add("com.ralvavan.managedtest17");
        skus.add("com.ralvavan.managedtest18");
        skus.add("com.ralvavan.managedtest19");
        skus.add("com.ralvavan.managedtest20");
        skus.add("com.ralvavan.managedtest21");
        skus.add("com.ralvavan.managedtest22");
        skus.add("com.ralvavan.managedtest23");
        skus.add("com.ralvavan.managedtest24");
        skus.add("com.ralvavan.managedtest25");
        skus.add("com.ralvavan.managedtest26");
        skus.add("com.ralvavan.managedtest27");
        skus.add("com.ralvavan.managedtest28");
        skus.add("com.ralvavan.managedtest29");
        skus.add("com.ralvavan.managedtest30");
        skus.add("com.ralvavan.managedtest31");
        skus.add("com.ralvavan.managedtest32");
        skus.add("com.ralvavan.managedtest33");
        skus.add("com.ralvavan.managedtest34");
        skus.add("com.ralvavan.managedtest35");
        skus.add("com.ralvavan.managedtest36");
        skus.add("com.ralvavan.managedtest37");
        skus.add("com.ralvavan.managedtest38");
        skus.add("com.ralvavan.managedtest39");
        requestItemData(skus, new InAppBillingItemDatasListener()
        {

            @Override
            public void onItemDataReceived(List<ItemData> itemDatas)
            {
                Log.d(LOG_TAG, "request item data OK : " + itemDatas.size() + " itemDatas retrieved");
            }
        });
    }

    /**
     * Restores with no type or token and consumes every purchase token found in
     * INAPP_PURCHASE_DATA_LIST, logging each consumed productId; a receipt that fails to parse is
     * skipped.
     */
    private void consumeAllPurchases()
    {
        BillingService.RestorePurchasesListener restorePurchasesListener = new BillingService.RestorePurchasesListener()
        {

            @Override
            public void onRestorePurchasesResult(Bundle response)
            {
                ArrayList<String> itemList = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                for (String itemString : itemList)
                {
                    try
                    {
                        JSONObject jsonItem = new JSONObject(itemString);
                        String purchaseToken = jsonItem.getString("purchaseToken");
                        consumePurchase(purchaseToken);
                        Log.d(LOG_TAG, jsonItem.getString("productId") + " consumed");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        _billingService.restorePurchases(restorePurchasesListener, null);
    }

    @Override
    public void runTest(String receip, String signature){
        
    }
}
