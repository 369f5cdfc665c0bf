/*
 * Keeps store models fetched from the backend in memory and answers in two ways. The get methods
 * call the listener at once with what the maps hold, which is null or an empty list when nothing
 * has been fetched. The request methods ask the ConnectionHelper store model request manager and
 * store the answer on success. Each request records its listener as pending, and the callback
 * reaches a listener only while it is still pending, so the stop methods work by dropping it from
 * that set. The requested sets record which keys were asked for and have not failed.
 */
package com.ralvavan.storekit.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.storemodel.StoreElementInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreModelInfo;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Store model coordinator: "get" answers with the store models already received, "request" asks the
 * backend and keeps what it answers. A stopped listener hears nothing more for that key.
 */
public class StoreModelCoordinatorImpl implements StoreModelCoordinatorInterface {

    /**
     * Only the application context is kept, so the coordinator holds no activity.
     */
    private Context _context;
    private StoreElementFactory _storeElementFactory = new StoreElementFactory();

    /**
     * Models keyed by cacheKey, for example "home|fr_FR", or "home|" when there is no locale.
     */
    private Map<String, StoreModel> _storeModels = new HashMap<>();
    /**
     * Lists are keyed by the raw store model key, not by listKey.
     */
    private Map<String, List<StoreModel>> _storeModelLists = new HashMap<>();
    /**
     * cacheKey values of model requests that were sent and have not failed.
     */
    private Set<String> _requestedKeys = new HashSet<>();
    /**
     * Holds raw keys, while the pending listeners for lists are kept under listKey.
     */
    private Set<String> _requestedListKeys = new HashSet<>();
    /**
     * Listeners still waiting, keyed by cacheKey for models and by listKey for lists. The "list|"
     * prefix keeps the two kinds apart even for the same key.
     */
    private Map<String, Set<StoreModelCoordinatorListener>> _pendingListeners = new HashMap<>();

    public StoreModelCoordinatorImpl(Context context) {
        _context = context.getApplicationContext();
    }

    private static String cacheKey(String key, @Nullable Locale locale) {
        // A null key and a null locale become empty parts: "home" without a locale gives "home|",
        // and with Locale.FRANCE gives "home|fr_FR". A null key and an empty key share one entry.
        return (key == null ? "" : key) + "|" + (locale == null ? "" : locale.toString());
    }

    private static String listKey(String key) {
        return "list|" + (key == null ? "" : key);
    }

    /**
     * The set means that adding one listener twice under the same key keeps a single entry, which
     * is answered once.
     */
    private void addPending(String pendingKey, StoreModelCoordinatorListener listener) {
        Set<StoreModelCoordinatorListener> listeners = _pendingListeners.get(pendingKey);
        if (listeners == null) {
            listeners = new HashSet<>();
            _pendingListeners.put(pendingKey, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Returns true only when the listener was pending. The callbacks use this both to decide
     * whether to answer and to consume the entry, so each add gets at most one answer.
     */
    private boolean removePending(String pendingKey, StoreModelCoordinatorListener listener) {
        Set<StoreModelCoordinatorListener> listeners = _pendingListeners.get(pendingKey);
        return listeners != null && listeners.remove(listener);
    }

    /**
     * Copies the info's fields into a new StoreModel. Element infos that are null, or that the
     * factory turns into null, are left out, so the model can hold fewer elements than the info.
     */
    private StoreModel createStoreModelFromInfo(StoreModelInfo info) {
        StoreModel storeModel = new StoreModel();
        storeModel.setId(info.getId());
        storeModel.setKey(info.getKey());
        storeModel.setDisplayName(info.getDisplayName());
        storeModel.setDefault(info.getDefault());
        storeModel.setLocal(info.getLocale());

        List<StoreElement> elements = new ArrayList<>();
        if (info.getStoreElementInfoList() != null) {
            for (StoreElementInfo seInfo : info.getStoreElementInfoList()) {
                StoreElement element = seInfo != null ? _storeElementFactory.createStoreElementFromInfo(storeModel, seInfo) : null;
                if (element != null) {
                    elements.add(element);
                }
            }
        }
        // A list is always set, empty when the info has no elements.
        storeModel.setStoreElements(elements);
        return storeModel;
    }

    /*******************get: what has been received******************/

    @Override
    public void getStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener) {
        getStoreModelWithKeyAndLocale(storeModelKey, null, false, listener);
    }

    @Override
    public void getStoreModelWithKey(@NonNull String storeModelKey, boolean forceRefresh, StoreModelCoordinatorListener listener) {
        getStoreModelWithKeyAndLocale(storeModelKey, null, forceRefresh, listener);
    }

    @Override
    public void getStoreModelWithKeyAndLocale(@NonNull String storeModelKey, @Nullable Locale locale, boolean forceRefresh, StoreModelCoordinatorListener listener) {
        if (listener != null) {
            // Answers synchronously with NO_ERROR even when nothing is stored, in which case the
            // model is null. forceRefresh does not change the answer.
            listener.onStoreModelRetrieved(_storeModels.get(cacheKey(storeModelKey, locale)), ConnectionError.NO_ERROR);
        }
    }

    @Override
    public void getLocalizedStoreModelList(@NonNull String storeModelKey, StoreModelCoordinatorListener listener) {
        getLocalizedStoreModelList(storeModelKey, false, listener);
    }

    @Override
    public void getLocalizedStoreModelList(@NonNull String storeModelKey, boolean forceRefresh, StoreModelCoordinatorListener listener) {
        if (listener != null) {
            // An unknown key gets a new empty list, never null.
            List<StoreModel> list = _storeModelLists.get(storeModelKey);
            listener.onStoreModelListRetrieved(list != null ? list : new ArrayList<StoreModel>(), ConnectionError.NO_ERROR);
        }
    }

    @Override
    public void stopGetStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener) {
        // get answers at once, so nothing is left to stop
    }

    @Override
    public void stopGetStoreModelWithKey(@NonNull String storeModelKey, @Nullable Locale locale, StoreModelCoordinatorListener listener) {
    }

    @Override
    public void stopGetLocalizedStoreModelList(@NonNull String storeModelKey, StoreModelCoordinatorListener listener) {
    }

    /*******************request: asks the backend******************/

    @Override
    public void requestStoreModelWithKey(String storeModelKey, StoreModelCoordinatorListener listener) {
        requestStoreModelWithKeyAndLocale(storeModelKey, null, listener);
    }

    @Override
    public void requestStoreModelWithKeyAndLocale(final String storeModelKey, @Nullable final Locale locale, final StoreModelCoordinatorListener listener) {
        final String key = cacheKey(storeModelKey, locale);
        // The key is marked before the answer comes, so hasStoreModelWithKeyAlreadyBeenRequested
        // is already true while the call is in flight.
        _requestedKeys.add(key);
        addPending(key, listener);

        // A null key is sent as an empty string; cacheKey maps it the same way.
        ConnectionHelper.getInstance(_context).getStoreModelRequestManager().getStoreModel(Callback.FLAG_WEBSERVICE, null,
                storeModelKey == null ? "" : storeModelKey, locale, new Callback<StoreModelInfo>() {
                    @Override
                    public void callback(@Nullable StoreModelInfo result, int flags, @NonNull ConnectionError error) {
                        StoreModel storeModel = null;
                        // Only a non-null result with a success error becomes a model and is
                        // cached; otherwise the listener gets null.
                        if (result != null && ConnectionError.isSuccess(error)) {
                            storeModel = createStoreModelFromInfo(result);
                            _storeModels.put(key, storeModel);
                        }
                        // A failure clears the mark so the key counts as not requested again. A
                        // success with a null result stays marked.
                        if (!ConnectionError.isSuccess(error)) {
                            _requestedKeys.remove(key);
                        }
                        // The model is cached even when the listener was stopped; only the answer
                        // to the listener is skipped.
                        if (removePending(key, listener) && listener != null) {
                            listener.onStoreModelRetrieved(storeModel, error);
                        }
                    }
                });
    }

    @Override
    public void requestLocalizedStoreModelList(final String storeModelKey, final StoreModelCoordinatorListener listener) {
        final String key = listKey(storeModelKey);
        // The requested set stores the raw key, while the pending listener goes under listKey.
        _requestedListKeys.add(storeModelKey);
        addPending(key, listener);

        ConnectionHelper.getInstance(_context).getStoreModelRequestManager().getLocalizedStoreModels(Callback.FLAG_WEBSERVICE, null,
                storeModelKey == null ? "" : storeModelKey, new Callback<List<StoreModelInfo>>() {
                    @Override
                    public void callback(@Nullable List<StoreModelInfo> result, int flags, @NonNull ConnectionError error) {
                        // Models are built from any result, even one that comes with an error, and
                        // the listener gets them. Only a success stores the list, replacing any
                        // earlier one.
                        List<StoreModel> list = new ArrayList<>();
                        if (result != null) {
                            for (StoreModelInfo info : result) {
                                list.add(createStoreModelFromInfo(info));
                            }
                        }
                        if (ConnectionError.isSuccess(error)) {
                            _storeModelLists.put(storeModelKey, list);
                        } else {
                            _requestedListKeys.remove(storeModelKey);
                        }
                        if (removePending(key, listener) && listener != null) {
                            listener.onStoreModelListRetrieved(list, error);
                        }
                    }
                });
    }

    @Override
    public void stopRequestStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener) {
        // Without a locale this drops only the listener of the no-locale request. A request made
        // with a locale needs the locale overload.
        removePending(cacheKey(storeModelKey, null), listener);
    }

    @Override
    public void stopRequestStoreModelWithKey(@NonNull String storeModelKey, @Nullable Locale locale, StoreModelCoordinatorListener listener) {
        removePending(cacheKey(storeModelKey, locale), listener);
    }

    @Override
    public void stopRequestLocalizedStoreModelList(@NonNull String storeModelKey, StoreModelCoordinatorListener listener) {
        // Uses listKey so that it matches where requestLocalizedStoreModelList put the listener.
        removePending(listKey(storeModelKey), listener);
    }

    @Override
    public boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull String key) {
        return hasStoreModelWithKeyAlreadyBeenRequested(key, null);
    }

    @Override
    public boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull String key, @Nullable Locale locale) {
        // The key is mapped the same way as in the request, so a null locale here matches only a
        // request sent with a null locale.
        return _requestedKeys.contains(cacheKey(key, locale));
    }

    @Override
    public boolean hasLocalizedStoreModelListAlreadyBeenRequested(@NonNull String key) {
        // Checked against raw keys, which matches what requestLocalizedStoreModelList stores.
        return _requestedListKeys.contains(key);
    }
}
