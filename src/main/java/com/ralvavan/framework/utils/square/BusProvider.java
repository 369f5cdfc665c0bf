package com.ralvavan.framework.utils.square;

import com.squareup.otto.Bus;

/**
 * Holds the application's single otto event bus. Events are posted and handled on the main thread.
 */
public final class BusProvider {

    /**
     * Made once when the class loads and shared by every caller.
     */
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
