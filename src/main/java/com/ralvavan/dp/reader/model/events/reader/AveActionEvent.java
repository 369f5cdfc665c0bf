/*
 * Wraps one action description in an event object and returns it unchanged from its getter; unlike
 * the other reader events here, it does not extend ReaderEvent.
 */
package com.ralvavan.dp.reader.model.events.reader;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Event occurs when an ave action is triggered
 */
public class AveActionEvent {

    private AveActionDescription _description;

    public AveActionEvent(final AveActionDescription description) {
        _description = description;
    }

    public AveActionDescription getAveActionDescription() {
        return _description;
    }
}
