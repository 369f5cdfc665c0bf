package com.ralvavan.dp.reader.model.events.glasspane;

import com.ralvavan.dp.reader.model.events.BusEvent;

/**
 * An event that may occurs in glasspane domain
 * 
 * 
 */
public class GlasspaneEvent extends BusEvent {

    /**
     * Base type for glasspane events; adds no state of its own.
     */
    public GlasspaneEvent() {
        super();
    }

}
