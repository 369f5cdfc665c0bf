package com.ralvavan.utils.web.server;

import java.util.Map;

/**
 * <p/>
 * Quizz Web Server Controller listener
 */
public interface QuizzWebServerControllerListener extends WebServerControllerListener
{
    /**
     * Event fired when a request is received.
     *
     * @param contentType The content type.
     * @param method      The request method.
     * @param data        The request's data.
     * @param headers     The request's headers.
     */
    void onRequestReceived(final String contentType, final String method, final String data, final Map<String, String> headers);

    /**
     * Event fired when a request is received.
     *
     * @param objectsReceived The objects received.
     */
    void onRequestReceived(final Map<String, Object> objectsReceived);
}
