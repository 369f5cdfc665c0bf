/*
 * Declares operations keyed by a store model key, grouped into three families: a single store
 * model, a single store model for a locale, and the localized store model list. Each family has
 * get variants, some with a forceRefresh flag, plus request variants. Each also has stop variants
 * taking the same key, locale and listener, and a check for whether that key has already been
 * requested.
 */
package com.ralvavan.storekit.service.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;

import java.util.Locale;

/**
 * Coordinator that gets store models and localized store model lists, notifying a listener.
 */
public interface StoreModelCoordinatorInterface {

    void stopGetStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    void stopGetStoreModelWithKey(@NonNull String storeModelKey, @Nullable Locale locale, StoreModelCoordinatorListener listener);

    void stopGetLocalizedStoreModelList(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    void getStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    void getStoreModelWithKey(@NonNull String storeModelKey, boolean forceRefresh, StoreModelCoordinatorListener listener);

    void getStoreModelWithKeyAndLocale(@NonNull String storeModelKey, @Nullable Locale locale, boolean forceRefresh, StoreModelCoordinatorListener listener);

    void getLocalizedStoreModelList(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    void getLocalizedStoreModelList(@NonNull String storeModelKey, boolean forceRefresh, StoreModelCoordinatorListener listener);

    void requestStoreModelWithKey(String storeModelKey, StoreModelCoordinatorListener listener);

    void requestStoreModelWithKeyAndLocale(String storeModelKey, @Nullable Locale locale, StoreModelCoordinatorListener listener);

    void requestLocalizedStoreModelList(String storeModelKey, StoreModelCoordinatorListener listener);

    void stopRequestStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    void stopRequestStoreModelWithKey(@NonNull String storeModelKey, @Nullable Locale locale, StoreModelCoordinatorListener listener);

    void stopRequestLocalizedStoreModelList(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull final String key);

    boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull final String key, @Nullable final Locale locale);

    boolean hasLocalizedStoreModelListAlreadyBeenRequested(@NonNull final String key);
}
