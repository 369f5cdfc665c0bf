/*
 * Callback fired after an HTTP request is sent, exposing the request, its response, and the
 * parameters in map and string forms.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.ConnectionResponse;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.Map;

public interface OnRequestSentListener
{
	void onRequestSent(HTTPRequest request, ConnectionResponse connectionResponse,
			Map<String, Object> parameters, String params, String customParameters);
}
