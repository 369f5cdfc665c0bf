/*
 * Declares the single call that fetches Sku records for a list of product ids and reports them
 * through a callback.
 */
package com.ralvavan.dp.kioskkit;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Sku;

import java.util.List;

public interface SkuModuleInterface {

    void retrieveSkuList(@NonNull final List<String> productIdList, final int flags, @NonNull final Callback<List<Sku>> cb);

}
