/*
 * Common base of the subscription listeners, which report errors as plain strings.
 */
package com.ralvavan.storekit.controller.listener.subscription;

public interface SubscriptionErrorListener {

    void error(String error);
}
