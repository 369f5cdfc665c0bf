/*
 * Builds dictionary-bodied requests on top of the shared build flow in CCRequestBuilder. That flow
 * calls getDataBuilder to wrap the controller's buildData, then buildRequest to create a
 * CCDictionaryRequest with the stored method. The method defaults to GET, so setMethod is optional
 * here.
 */
package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CCDictionaryRequest;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.CacheRequest;

import java.util.Map;

public class CCDictRequestBuilder extends CCRequestBuilder {

    private int _method = Request.Method.GET;

    public CCDictRequestBuilder(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    @Override
    protected CCRequest.DataBuilder<?> getDataBuilder(final BaseController controller) {
        // The controller must implement this class's Controller. The cast runs lazily, each time
        // the request asks the data builder for its body, not when setController is called.
        return new CCRequest.DataBuilder<Map<String, Object>>() {
            @Override
            public Map<String, Object> build() {
                return ((Controller)controller).buildData();
            }
        };
    }

    public CCRequestBuilder setMethod(int method) {
        _method = method;
        return this;
    }

    @Override
    protected CCRequest<?, ?> buildRequest(ConnectionManager connectionManager, String url, CCRequest.DataBuilder dataBuilder, CacheRequest.Listener listener, CacheRequest.ErrorListener errorListener) {
        // Besides the shared arguments, the dictionary request also receives the connection
        // manager's error factory and its DP connect object.
        return new CCDictionaryRequest(_method, url, dataBuilder, connectionManager.getErrorFactory(), connectionManager.getDPConnect(), listener, errorListener);
    }

    public interface Controller extends BaseController<Map<String, Object>> {
        Map<String, Object> buildData();
    }
}
