/*
 * Callback with a single update() method that asks the implementer to refresh the data it shows.
 */
package com.ralvavan.storekit.fragment;

public interface UpdateCallback {

    void update();

}
