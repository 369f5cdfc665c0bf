package com.ralvavan.dp.reader.reflownextgen.listener;

import com.ralvavan.dp.reader.reflownextgen.SimpleWebServer;

/**
 * Notified once the embedded web server has started.
 */
public interface ServerListener
{
    /**
     * serverStarted. Method called when the server has started.<br>
     *
     * @param server the started server
     */
    void serverStarted(SimpleWebServer server);
}
