/*
 * Static helpers that fetch the event bus implementation from a reader context and fire an event
 * with its location; when the context returns no bus, nothing is dispatched.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class EventBusUtils {

    public static void dispatchWithLocation(AVEReaderContext ctx, int eventType, Object... args){
        // 6 selects the event bus service
        EventBusServiceImpl bus = (EventBusServiceImpl) ctx.getReaderService(6);
        if (bus != null)
            bus.dispatchWithLocation(eventType, args);
    }

    public static void dispatchLEEvent(AVEReaderContext ctx, int eventType, LayoutElementDescription le, Object... args){
        // The layout element goes first, ahead of the given arguments
        Object[] argsWithTracker = new Object[args.length + 1];
        argsWithTracker[0] = le;
        // Example: args (a, b) become (le, a, b).
        System.arraycopy(args, 0, argsWithTracker, 1, args.length);

        EventBusServiceImpl bus = (EventBusServiceImpl) ctx.getReaderService(6);
        if (bus != null)
            bus.dispatchWithLocation(eventType, argsWithTracker);
    }
}
