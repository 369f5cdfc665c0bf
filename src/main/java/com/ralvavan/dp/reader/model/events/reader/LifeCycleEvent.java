package com.ralvavan.dp.reader.model.events.reader;

/**
 * Events fired on lifecycle changes
 */
public class LifeCycleEvent extends ReaderEvent {

    protected LifeCycleEventType _lifeCycleEventType;

    public LifeCycleEvent(LifeCycleEventType type) {
        _lifeCycleEventType = type;
    }

    /**
     * @return The type of this lifecycle event
     */
    public LifeCycleEventType getType() {
        return _lifeCycleEventType;
    }

    /**
     * Listeners switching on this enum must handle FINISH separately from DESTROY.
     */
    public enum LifeCycleEventType {
        CREATE,
        START,
        RESUME,
        PAUSE,
        STOP,
        DESTROY,
        FINISH
    }
}
