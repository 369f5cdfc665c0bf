package com.ralvavan.utils.web.server;

import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * Web Server Controller listener
 */
public interface WebServerControllerListener
{
    /**
     * Event fired when a request is received.
     *
     * @param parms The parms of the request.
     * @return The need to response request.
     */
    boolean onRequestReceived(final NanoHTTPD.IHTTPSession parms);

    /**
     * Event fired when a request is saved.
     *
     * @param savedFilePath The path, where every files were saved, in the case that there were multiple files.
     */
    void onRequestSaved(final List<String> savedFilePath);
}
