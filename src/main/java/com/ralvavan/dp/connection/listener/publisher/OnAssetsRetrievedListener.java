/*
 * Callback contract delivering retrieved assets as lists grouped under string keys.
 */
package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.AssetInfo;

import java.util.List;
import java.util.Map;

public interface OnAssetsRetrievedListener {
    void onAssetsRetrieved(Map<String,List<AssetInfo>> assetInfos, ConnectionError error);
}
