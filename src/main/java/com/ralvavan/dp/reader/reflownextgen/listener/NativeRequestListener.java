package com.ralvavan.dp.reader.reflownextgen.listener;

import fi.iki.elonen.NanoHTTPD;

/**
 * Callback for requests the embedded web server receives from the script; the returned response is
 * sent back as the reply.
 */
public interface NativeRequestListener
{
    /**
     * onNativeRequest. Method called when a request from the java script is made.<br>
     *
     * @param method the {@link fi.iki.elonen.NanoHTTPD.Method} of the request.
     * @param uri the path indicated
     * @param variables the parameters
     * @param body the body request
     * @return a response to return to the java script
     */
    NanoHTTPD.Response onNativeRequest(NanoHTTPD.Method method, String uri, String variables, String body);
}
