/*
 * Receives a single category fetched by id, through separate Got and Persisted notifications, each
 * with a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

public interface KioskKitCategoryListener
{
    void onRequestCategoryByIdGot(Category category, ConnectionError err);
    void onRequestCategoryByIdPersisted(Category category, ConnectionError err);

}
