package com.ralvavan.dp.reader.model.events.reader;

import com.ralvavan.dp.reader.model.events.BusEvent;

/**
 * An event that may occurs in reader
 * 
 * 
 */
public class ReaderEvent extends BusEvent {

    /**
     * Base type for reader events; adds no state of its own.
     */
    public ReaderEvent() {
        super();
    }

}
