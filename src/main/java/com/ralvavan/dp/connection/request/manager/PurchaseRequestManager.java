/*
 * Builds and queues the server requests for subscriptions, issue acquisition, purchase restore and
 * reset, product lookup by SKU and voucher redemption. Each public method creates an anonymous
 * CCDictRequestBuilder.Controller whose buildData takes the map from getDefaultDataToEncrypt, adds
 * the call's arguments, passes it through encodeStringWithInfo and stores the result under "data"
 * in the map from getDefaultDataMap for one CCService entry. The request is then built against the
 * certificate's core URL and handed to the ConnectionManager with add. Read calls carry the
 * caller's flags, a tag and a per-user cache key. Calls that change purchases set the fixed flag
 * value 2 and a debug name, except the voucher request, which has no debug name. On success the
 * response map becomes a ProductInfo or IssueInfo list, or nothing; on failure handleError runs
 * first and the callback then receives null with the error.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Entity;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.product.ProductType;
import com.ralvavan.dp.connection.model.product.WSProductKey;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no per-call state in fields: each call's arguments are captured by the anonymous
 * controller it creates, so only _jsonParser is shared between requests.
 */
public class PurchaseRequestManager extends RequestManager {

    /**
     * Default Gson with HTML escaping left on, used only by buildFinalReceipt; characters such as
     * '=' or '<' in a receipt field are written as unicode escapes, unlike the escaping-disabled
     * Gson in encodeMapToBase64Json.
     */
    private Gson _jsonParser = new GsonBuilder().create();

    public PurchaseRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Fetches the subscriptions the user holds for one title; the list goes to the callback, and
     * it is empty rather than null when the response has no products.
     */
    public void getUserSubscriptionsForTitle(int flags, @Nullable final Object tag,
                                             @NonNull final String titleId,
                                             @NonNull final Callback<List<ProductInfo>> callback) {

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("titleId", titleId);

                // The map sent here is the default map plus only "titleId".
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.TITLE_GET_SUBS);
                dataDict.put("data", encryptedData);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // parseSubscriptions reads the "products" list, so a response without it yields an
                // empty list and still reports NO_ERROR.
                List<ProductInfo> subscriptions = parseSubscriptions(response);
                callback.callback(subscriptions, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                // handleError runs before the caller is told, so any shared reaction to the error
                // has happened by the time the callback sees it.
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        // The base URL is read when the method is called, not when buildData runs, so a
        // certificate change after queuing does not affect this request.
        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The title ID is part of the key, so responses for different titles are cached apart;
        // getUserCacheKey is applied to the joined key afterwards.
        String cacheKey = join("getUserSubscriptionsForTitle", titleId);
        cacheKey = getUserCacheKey(cacheKey);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
            .setBaseUrl(baseUrl)
            .setController(controller)
            .setCacheKey(cacheKey)
            .setSessionRequired(true)
            .setFlags(flags)
            .setTag(tag)
            .build();
        _connectionManager.add(request);
    }

    /**
     * Same flow as the per-title call, but the request body is just the default map, sent to
     * PURCHASE_GET_ALL_SUBS.
     */
    public void getAllUserSubscriptions(int flags, @Nullable final Object tag,
                                         @NonNull final Callback<List<ProductInfo>> callback) {

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.PURCHASE_GET_ALL_SUBS);
                dataDict.put("data", encryptedData);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                List<ProductInfo> subscriptions = parseSubscriptions(response);
                callback.callback(subscriptions, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // With no arguments joined, there is one cache key per user for this query.
        String cacheKey = join("getAllUserSubscriptions");
        cacheKey = getUserCacheKey(cacheKey);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();
        _connectionManager.add(request);
    }

    /**
     * Registers a store purchase of subscriptionId for titleId; the receipt, signature, version
     * and sandbox flag are packed into one JSON string by buildFinalReceipt when buildData runs.
     */
    public void subscribeToTitle(@NonNull final String subscriptionId,
                                 @NonNull final String titleId,
                                 final String receipt, final String signature, final String apiVersion, final boolean sandboxMode,
                                 @NonNull final Callback<Void> callback) {

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // If both receipt and signature are null or empty, the "receipt" entry is an empty
                // string rather than JSON.
                String receiptToSend = buildFinalReceipt(receipt, signature, apiVersion, sandboxMode);

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("titleId", titleId);
                dataToEncrypt.put("receipt", receiptToSend);
                dataToEncrypt.put("productId", subscriptionId);

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.TITLE_SUBSCRIBE);
                dataDict.put("data", encryptedData);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // The response body is ignored; success is signalled only by NO_ERROR with a null
                // result.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The debug name joins every argument, receipt and signature included. This request sets
        // no cache key or tag, and uses the fixed flag value 2 instead of caller flags.
        String debugName = join("subscribeToTitle", subscriptionId, titleId, receipt, signature, apiVersion, sandboxMode);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();
        _connectionManager.add(request);
    }

    /**
     * Delegates with null receipt, signature and version and sandbox off, so the server receives
     * an empty-string receipt.
     */
    public void acquireFreeIssue(String issueId,@NonNull Callback<Void>listener){
        acquireIssue(issueId,null,null,null,false,listener);
    }

    /**
     * Acquire an issue
     * @param issueId the issue ID from the 'issueId' field
     * @param receipt the non-modified receipt (optional)
     * @param signature the receipt signature (optional)
     * @param apiVersion the version to use (optional)
     * @param sandboxMode used for tests (optional)
     * @param listener the listener
     */
    public void acquireIssue(@NonNull final String issueId,
                             @Nullable final String receipt, @Nullable final String signature,
                             final String apiVersion, final boolean sandboxMode,
                             @NonNull final Callback<Void> listener) {

        // Sends the issue ID together with the receipt string from buildFinalReceipt to
        // ISSUE_ACQUIRE; the callback receives null on both success and failure, with the outcome
        // carried by the error value.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // For acquireFreeIssue's arguments this yields "", because neither receipt nor
                // signature is present.
                String receiptToSend = buildFinalReceipt(receipt, signature, apiVersion, sandboxMode);
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("issueId", issueId);
                dataToEncrypt.put("receipt", receiptToSend);

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_ACQUIRE);
                dataDict.put("data", encryptedData);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                listener.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                listener.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // sandboxMode goes into the debug name as well, so runs that differ only in sandbox mode
        // can be told apart.
        String debugName = join("acquireIssue", issueId, receipt, signature, apiVersion, sandboxMode);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();
        _connectionManager.add(request);
    }

    /**
     * Acquire an issue with a subscription
     * @param issueId the issue ID from the 'issueId' field
     * @param issueFields the issue fields to request (optional)
     * @param listener the listener
     */
    public void acquireIssueWithSubscription(@NonNull final String issueId,
                                              @Nullable final Map<String, Object> issueFields,
                             @NonNull final Callback<Void> listener) {

        // Acquires the issue through the user's subscription; no receipt string is built, and the
        // optional issueFields map is forwarded as given.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("issueId", issueId);
                // The receipt key is present with a null value, not omitted and not an empty
                // string as in acquireIssue.
                dataToEncrypt.put("receipt", null);
                // issueFields is only added when non-null, so a null argument leaves the key out
                // entirely.
                if (issueFields != null) {
                    dataToEncrypt.put("issueFields", issueFields);
                }

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_ACQUIRE_WITH_SUB);
                dataDict.put("data", encryptedData);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                listener.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                listener.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("acquireIssueWithSubscription", issueId);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();
        _connectionManager.add(request);
    }

    public void getAcquiredIssues(int flags, @Nullable final Object tag,
                                     @NonNull final Callback<List<IssueInfo>> listener) {
        // Passes -1 for both limit and offset and no issueFields; putLimitOffset receives these
        // sentinel values.
        getAcquiredIssues(flags, tag, -1, -1, null, listener);
    }

    public void getAcquiredIssues(int flags, @Nullable final Object tag,
                                     final int limit, final int offset,
                                     @Nullable final Map<String, Object> issueFields,
                                     @NonNull final Callback<List<IssueInfo>> listener) {
        // Adds null filter and order, which makes buildData skip the "filter" entry.
        getAcquiredIssues(flags, tag, limit, offset, issueFields, null, null, listener);
    }

    public void getAcquiredIssues(int flags, @Nullable final Object tag,
                                     final int limit, final int offset,
                                     @Nullable final Map<String, Object> issueFields,
                                     @Nullable final PurchasedIssueFilter filter,
                                     @Nullable final PurchasedIssueOrder order,
                                     @NonNull final Callback<List<IssueInfo>> listener) {

        // Lists issues the user has acquired, with paging, field selection, filtering and ordering
        // all optional.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                // Limit and offset are always passed on, including the -1 defaults from the
                // shorter overloads.
                putLimitOffset(dataToEncrypt, limit, offset);
                if (issueFields != null) {
                    dataToEncrypt.put("issueFields", issueFields);
                }
                // Filter and order share one nested "filter" map, e.g. with only an order set the
                // body holds "filter" mapped to a map with just an "order" key; with neither, no
                // "filter" key is sent.
                if (filter != null || order != null) {
                    Map<String, Object> filterParams = new HashMap<>();
                    if (filter != null) {
                        filterParams.put("filter", filter.convertFilterObjectToMap());
                    }
                    if (order != null) {
                        filterParams.put("order", order.getOrderMap());
                    }
                    dataToEncrypt.put("filter", filterParams);
                }

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_GET_ACQUIRED);
                dataDict.put("data", encryptedData);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // Parsing is delegated to IssueRequestManager, so acquired issues come back in the
                // same IssueInfo form as other issue queries.
                List<IssueInfo> issues = IssueRequestManager.parseIssueInfoList(response);
                // The server value must be a Boolean for the cast to work; an absent key leaves
                // flags unchanged, and OR keeps the caller's other bits set.
                if (response.containsKey("moreToLoad") && (boolean) response.get("moreToLoad")) {
                    // flag telling the caller that more issues can be loaded
                    flags = flags | 0x20000;
                }
                listener.callback(issues, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                listener.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // join gets every argument that shapes the request, so requests with different paging,
        // fields, filter or order do not share a cache entry.
        String cacheKey = join("getAcquiredIssues", limit, offset, issueFields, filter, order);
        cacheKey = getUserCacheKey(cacheKey);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();
        _connectionManager.add(request);
    }


    /**
     * Sends only the default map to ACCOUNT_RESET_PURCHASES; the callback gets null plus the error
     * status, with the same fixed flags and debug-name setup as other write calls.
     */
    public void resetPurchases(@NonNull final Callback<Void> listener) {

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                String encryptedData = encodeStringWithInfo(getDefaultDataToEncrypt());

                Map<String, Object> dataDict = getDefaultDataMap(CCService.ACCOUNT_RESET_PURCHASES);
                dataDict.put("data", encryptedData);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                listener.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                listener.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("resetPurchases");
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();
        _connectionManager.add(request);
    }

    /**
     * Sends one receipt to PURCHASE_RESTORE; unlike subscribeToTitle and acquireIssue, no title,
     * product or issue ID goes with it.
     */
    public void restoreTransaction(@NonNull final String receipt, @NonNull final String signature, @NonNull final String apiVersion,
                                   final boolean sandboxMode, @NonNull final Callback<Void> listener) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                // Non-empty receipt and signature make buildFinalReceipt return JSON here; if both
                // are empty, the entry is "".
                String receiptToSend = buildFinalReceipt(receipt, signature, apiVersion, sandboxMode);
                dataToEncrypt.put("receipt", receiptToSend);

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.PURCHASE_RESTORE);
                dataDict.put("data", encryptedData);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                listener.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                listener.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("restoreTransaction", receipt, signature, apiVersion, sandboxMode);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();
        _connectionManager.add(request);
    }

    public void getProductsFromSku(int flags, @Nullable final Object tag,
                                  @NonNull final List<String> productsSku,
                                  @Nullable final List<ProductType> types,
                                  @NonNull final Callback<List<ProductInfo>> listener) {
        // Passes -1 for limit and offset, the same defaults used by getAcquiredIssues.
        getProductsFromSku(flags, tag, productsSku, types, -1, -1, listener);
    }

    /**
     * Looks up products by SKU, optionally restricted to product types. limit and offset go into
     * both the cache key and the request data.
     */
    public void getProductsFromSku(int flags, @Nullable final Object tag,
                                  @NonNull final List<String> productsSku,
                                  @Nullable final List<ProductType> types,
                                  final int limit, final int offset,
                                  @NonNull final Callback<List<ProductInfo>> listener) {

        // Looks up products by SKU with optional type filter; each result is built from the
        // "product" sub-map of one response entry.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dictData = getDefaultDataToEncrypt();
                putLimitOffset(dictData, limit, offset);

                // An empty SKU list omits the key rather than sending an empty array.
                if (!productsSku.isEmpty()) {
                    dictData.put(WSProductKey.PRODUCT_SKUS.getValue(), productsSku);
                }
                // Null entries in types are dropped, so a list such as [null] still sends an empty
                // type list, while a null or empty types argument sends no key.
                if (types != null && !types.isEmpty()) {
                    List<String> nonNullTypes = new ArrayList<>();
                    for (ProductType type : types) {
                        if (type != null) {
                            nonNullTypes.add(type.getValue());
                        }
                    }
                    dictData.put(WSProductKey.PRODUCT_TYPES.getValue(), nonNullTypes);
                }

                String encryptedData = encodeStringWithInfo(dictData);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.APP_PRODUCT_GET_FROM_SKU);
                dataDict.put("data", encryptedData);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // A missing products list yields an empty result, and an entry without a product
                // sub-map becomes a ProductInfo built from an empty map, so the result size
                // matches the number of entries.
                List<ProductInfo> results = new ArrayList<>();
                List<HashMap<String, Object>> productsInfo = CollectionsUtils.optHashMapListFromMap(response,
                        Entity.PRODUCTS.getValue(), new ArrayList<HashMap<String, Object>>());

                for (HashMap<String, Object> info : productsInfo) {
                    ProductInfo productInfo = new ProductInfo(
                            CollectionsUtils.optHashMapFromMap(info, Entity.PRODUCT.getValue(),
                                    new HashMap<String, Object>()));
                    results.add(productInfo);
                }
                listener.callback(results, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                listener.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The SKU and type lists are joined into the key along with paging, so different queries
        // are cached separately per user.
        String cacheKey = join("getProductsFromSku", productsSku, types, limit, offset);
        cacheKey = getUserCacheKey(cacheKey);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();
        _connectionManager.add(request);
    }

    /**
     * Redeems a code with no consumption data; the cast to String selects the private overload
     * instead of the List one, since a bare null would match both.
     */
    public void useVoucherCode(@NonNull final String voucherCode,
                               @NonNull final Callback<Void> listener) {

        useVoucherCode(voucherCode, (String) null, listener);
    }

    /**
     * Wraps the issue IDs in a map, e.g. ids a and b become {"issueIds":["a","b"]}, which is then
     * Base64-encoded and sent as the voucher's consumption data.
     */
    public void useVoucherCode(@NonNull final String voucherCode,
                               @NonNull final List<String> issueIds,
                               @NonNull final Callback<Void> listener) {

        HashMap<String, Object> dataMap = new HashMap<>();
        // toArray produces an Object array, which Gson writes as a JSON array of strings.
        dataMap.put("issueIds", issueIds.toArray());

        String consumptionData = encodeMapToBase64Json(dataMap);

        useVoucherCode(voucherCode, consumptionData, listener);
    }

    /**
     * Sends the voucher code and, when present, the consumption data to VOUCHER_USE. The inner
     * "data" key belongs to the map being encoded, so it does not collide with the outer "data"
     * entry set afterwards.
     */
    private void useVoucherCode(@NonNull final String voucherCode,
                                @Nullable final String consumptionData,
                                @NonNull final Callback<Void> listener) {

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("code", voucherCode);
                if (consumptionData != null) {
                    dataToEncrypt.put("data", consumptionData);
                }

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dataDict = getDefaultDataMap(CCService.VOUCHER_USE);
                dataDict.put("data", encryptedData);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                listener.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                listener.callback(null, flags, error);
            }
        };

        // This request sets no cache key, debug name or tag, only the fixed flag value 2.
        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setSessionRequired(true)
                .setFlags(2)
                .build();
        _connectionManager.add(request);
    }

    /**
     * Packs store purchase details into one JSON object string, or returns "" when both receipt
     * and signature are null or empty; version and sandbox alone never produce JSON.
     */
    private String buildFinalReceipt(String receipt, String signature, String apiVersion, boolean sandboxMode) {
        String finalReceipt = "";
        if (!TextUtils.isEmpty(receipt) || !TextUtils.isEmpty(signature)) {
            Map<String, String> info = new HashMap<>();
            if (!TextUtils.isEmpty(receipt)) {
                // Receipt and signature are each Base64-encoded with NO_WRAP from their
                // default-charset bytes, e.g. receipt "abc" becomes "YWJj", so the JSON holds no
                // raw newlines or quotes from them.
                info.put("receipt", Base64.encodeToString(receipt.getBytes(), Base64.NO_WRAP));
            }
            if (!TextUtils.isEmpty(signature)) {
                info.put("signature", Base64.encodeToString(signature.getBytes(), Base64.NO_WRAP));
            }
            // Version is stored as given, without Base64, and only when non-empty.
            if (!TextUtils.isEmpty(apiVersion)) {
                info.put("version", apiVersion);
            }
            // Sandbox is added only when true, as the string "true"; false omits the key rather
            // than sending "false".
            if (sandboxMode) {
                info.put("sandbox", String.valueOf(sandboxMode));
            }
            // The key order in the JSON follows HashMap iteration, not insertion order; e.g.
            // receipt "abc" with version "3" gives an object with "receipt":"YWJj" and
            // "version":"3".
            finalReceipt = _jsonParser.toJson(info);
        }
        return finalReceipt;
    }

    /**
     * Builds one ProductInfo per entry of the response's "products" list from that entry's
     * "product" sub-map, with empty-map defaults, so it never returns null.
     */
    private static List<ProductInfo> parseSubscriptions(Map<String, Object> response) {
        List<ProductInfo>  subscriptions = new ArrayList<>();

        List<HashMap<String, Object>>  products = CollectionsUtils.optHashMapListFromMap(response, "products", new ArrayList<HashMap<String, Object>>());

        for (HashMap<String, Object> productData : products) {
            ProductInfo product = new ProductInfo(CollectionsUtils.optHashMapFromMap(productData, "product", new HashMap<String, Object>()));
            subscriptions.add(product);
        }

        return subscriptions;
    }

    /**
     * Serialises the map to JSON with HTML escaping off, so characters such as '=' stay literal,
     * then Base64-encodes the default-charset bytes with NO_WRAP into a single-line string.
     */
    private static String encodeMapToBase64Json(Map<String, Object> dataMap) {
        Gson jsonParser = new GsonBuilder().disableHtmlEscaping().create();
        String mapJSON = jsonParser.toJson(dataMap);
        return Base64.encodeToString(mapJSON.getBytes(), Base64.NO_WRAP);
    }
}
