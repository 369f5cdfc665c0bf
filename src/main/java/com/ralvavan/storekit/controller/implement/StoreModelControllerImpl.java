/*
 * Loads store models and the locales available for a store model key through the application's
 * store model coordinator. An empty key falls back to a key saved in shared preferences, and a
 * model loaded with an empty key saves its own key there for later calls. loadStoreModel reads
 * first and, when the coordinator reports no earlier request, starts one with the same listener,
 * so the answer comes back through the same callback flagged as not from cache. loadStoreModelList
 * turns each model's locale string into a Locale and can retry once from the local list after a
 * connection or session error.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.utils.Internet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StoreModelControllerImpl implements StoreModelControllerInterface {

    private Context _context;
    private StoreModelCoordinatorInterface _storeModelCoordinator;

    public StoreModelControllerImpl(Context context) {
        this._context = context;
        this._storeModelCoordinator = StoreKitApplication.getInstance().getStoreModelCoordinator();
    }

    @Override
    public void loadStoreModel(@Nullable final String storeModelKey, @Nullable StoreModelListener listener) {
        // Uses the device's default locale.
        loadStoreModel(storeModelKey, Locale.getDefault(), listener);
    }

    @Override
    public void loadStoreModel(final String storeModelKey, final Locale storeModelLocale, final StoreModelListener listener) {

        // An empty or null key falls back to the saved key; when none was saved, the empty default
        // is used.
        final String internalStoreModelKey = TextUtils.isEmpty(storeModelKey) ? StoreKitSharedPreferences.getStringPref(_context, "store_model_shared_preferences_key", "") : storeModelKey;

        StoreModelCoordinatorListener internalListener = new StoreModelCoordinatorListener() {

            // True only for the first result this listener gets; it is cleared after each
            // callback, so a result from the request started below arrives as false.
            boolean _fromCache = true;

            @Override
            public void onStoreModelRetrieved(StoreModel storeModel, ConnectionError error) {

                // Saved only when the caller gave no key, so later calls without a key load this
                // same model.
                if (TextUtils.isEmpty(storeModelKey) && storeModel != null)
                    StoreKitSharedPreferences.setStringPref(_context, "store_model_shared_preferences_key", storeModel.getKey());

                // Removing from the list the storeElement which have a 'hidden' flag
                if (storeModel != null) {
                    List<StoreElementInterface> storeElements = storeModel.getStoreElementsInterface();
                    if (storeElements != null && !storeElements.isEmpty()) {
                        Iterator<StoreElementInterface> iter = storeElements.iterator();
                        while (iter.hasNext()) {
                            StoreElementInterface se = iter.next();
                            if (se != null && se.isHidden()) {
                                // Iterator.remove drops hidden elements from the list returned by
                                // getStoreElementsInterface while iterating it, which a plain
                                // for-each removal would not allow.
                                iter.remove();
                            }
                        }
                    }
                }

                if (listener != null) {
                    // Results with no model and an error go to onError; a model or a successful
                    // empty answer go on.
                    if (storeModel != null || ConnectionError.isSuccess(error)) {
                        boolean alreadyRequested = _storeModelCoordinator.hasStoreModelWithKeyAlreadyBeenRequested(storeModelKey, storeModelLocale);

                        // A null model after a success is shown only when a request was already
                        // made. Example: nothing cached and no request yet means the listener is
                        // not called now, a request starts, and its answer comes back here with
                        // _fromCache false.
                        if (storeModel != null || alreadyRequested) {
                            listener.storeModelLoaded(storeModel, _fromCache, error);
                        }

                        if (!alreadyRequested) {
                            // Passing this sends the requested model back through this same
                            // method.
                            _storeModelCoordinator.requestStoreModelWithKeyAndLocale(storeModelKey, storeModelLocale, this);
                        }
                    } else {
                        listener.onError(error);
                    }
                }

                _fromCache = false;
            }

            @Override
            public void onStoreModelPersisted(StoreModel storeModel, ConnectionError error) {
            }

            @Override
            public void onStoreModelListRetrieved(List<StoreModel> storeModel, ConnectionError error) {
            }

            @Override
            public void onStoreModelListPersisted(List<StoreModel> storeModel, ConnectionError error) {
            }
        };

        _storeModelCoordinator.getStoreModelWithKeyAndLocale(internalStoreModelKey, storeModelLocale, true, internalListener);
    }

    @Override
    public void loadStoreModelList(String storeModelKey, final LocalizationListener listener) {

        // Same fallback to the saved key as in loadStoreModel.
        final String prefSMKey = TextUtils.isEmpty(storeModelKey) ? StoreKitSharedPreferences.getStringPref(_context, "store_model_shared_preferences_key", "") : storeModelKey;

        final String internalStoreModelKey = prefSMKey;

        StoreModelCoordinatorListener internalListener = new StoreModelCoordinatorListener() {

            // Allows the retry after a connection or session error only once; it is also cleared
            // on success.
            private boolean _needToBeNotified = true;

            @Override
            public void onStoreModelRetrieved(StoreModel storeModel, ConnectionError error) {
            }

            @Override
            public void onStoreModelPersisted(StoreModel storeModel, ConnectionError error) {
            }

            @Override
            public void onStoreModelListRetrieved(List<StoreModel> storeModelList, ConnectionError error) {
                if (listener != null) {

                    // A null error takes the success path, the same as a successful one.
                    if (error != null && !ConnectionError.isSuccess(error)) {
                        boolean isConnexionError = error == null && !Internet.checkInternetConnection(_context);
                        isConnexionError |= (error != null && error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError);
                        boolean isSessionError = error != null && (error.getType() == ConnectionError.ConnectionErrorType.NoSessionError);

                        // Retry once from the local list on connection or session errors
                        if (isConnexionError | isSessionError && _needToBeNotified) {
                            boolean alreadyRequested = _storeModelCoordinator.hasLocalizedStoreModelListAlreadyBeenRequested(storeModelKey);
                            // Cleared before the retry, so an error from the retry goes to onError
                            // instead of retrying again.
                            _needToBeNotified = false;

                            if (alreadyRequested) {
                                _storeModelCoordinator.getLocalizedStoreModelList(internalStoreModelKey, false, this);
                            } else {
                                _storeModelCoordinator.getLocalizedStoreModelList(internalStoreModelKey, false, this);
                            }
                        } else {
                            listener.onError(error);
                        }

                    } else {
                        _needToBeNotified = false;

                        List<Locale> localeList = new ArrayList<>();

                        if (storeModelList != null) {
                            for (StoreModel storeModel : storeModelList) {
                                if (storeModel != null) {
                                    // The locale string is split on "-": "fr" gives Locale("fr")
                                    // and "fr-CA" gives Locale("fr", "CA"); parts after the second
                                    // are ignored, and null models are skipped.
                                    String[] locale = storeModel.getLocal().split("-");
                                    if (locale.length == 1) {
                                        localeList.add(new Locale(locale[0]));
                                    } else {
                                        localeList.add(new Locale(locale[0], locale[1]));
                                    }
                                }
                            }
                        }

                        // The list is empty when no models came back.
                        listener.storeModelListWithKeyLoaded(localeList, error);
                    }
                }
            }

            @Override
            public void onStoreModelListPersisted(List<StoreModel> storeModel, ConnectionError error) {
            }
        };

        // The first call for a key asks the coordinator to request the list; later calls read the
        // local list under the resolved key.
        boolean alreadyRequested = _storeModelCoordinator.hasLocalizedStoreModelListAlreadyBeenRequested(storeModelKey);
        if (!alreadyRequested) {
            _storeModelCoordinator.requestLocalizedStoreModelList(storeModelKey, internalListener);
        } else {
            _storeModelCoordinator.getLocalizedStoreModelList(prefSMKey, false, internalListener);
        }
    }

}
