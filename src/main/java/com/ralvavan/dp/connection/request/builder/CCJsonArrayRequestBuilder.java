/*
 * Builds requests whose response is a JSONArray. The inherited flow first checks that an HTTP
 * method was set, then uses getDataBuilder to wrap the controller's JSON parameters and this
 * buildRequest overload to create a CCJsonArrayRequest.
 */
package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CCJsonArrayRequest;
import com.ralvavan.dp.connection.request.CCJsonRequest;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.CacheRequest;

import org.json.JSONArray;

public class CCJsonArrayRequestBuilder extends CCJsonRequestBuilder<JSONArray> {
    public CCJsonArrayRequestBuilder(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    @Override
    protected CCRequest.DataBuilder<?> getDataBuilder(final BaseController controller) {
        // The returned builder defers work: the controller is cast to this Controller and asked
        // for parameters only when the request calls build, so a mismatched controller fails then
        // rather than at setController.
        return new CCRequest.DataBuilder<CCJsonRequest.Params>() {
            @Override
            public CCJsonRequest.Params build() {
                return ((Controller)controller).buildData();
            }
        };
    }

    @Override
    protected CCRequest<?, ?> buildRequest(ConnectionManager connectionManager, int method, String url, CCRequest.DataBuilder dataBuilder, CacheRequest.Listener listener, CacheRequest.ErrorListener errorListener) {
        // Only the method, URL, data builder and listeners are passed; unlike the dictionary
        // builder, no error factory or DP connect object is given.
        return new CCJsonArrayRequest(method, url, dataBuilder, listener, errorListener);
    }

    public interface Controller extends CCRequestBuilder.BaseController<JSONArray> {
         CCJsonRequest.Params buildData();
    }
}
