package com.ralvavan.utils.observer;

/**
 * Observer pattern<br/>
 * Perform something when the observable state changes
 */
public interface AFIObserver<T> {

    /**
     * Called with the observable's new state after it changes.
     */
    public void updateModel(T model);
    
}
