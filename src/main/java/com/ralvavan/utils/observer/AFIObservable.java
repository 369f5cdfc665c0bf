/*
 * Lets AFIObserver instances register, unregister and be told of changes.
 */
package com.ralvavan.utils.observer;

public interface AFIObservable
{

    public void addObserver(AFIObserver observer);
    public void removeObserver(AFIObserver observer);
    public void notifyObservers();
}
