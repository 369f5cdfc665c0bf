package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Base of the observable states of the document, its pages and their layout elements. Each subclass
 * creates {@link #_changeSupport} with its model object as the source of the events and fires its
 * own properties through it.
 */
public abstract class Status implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The loading state of a document part */
    public enum LoadState
    {
        None, Loading, Loaded
    }

    /**
     * Must be created by the subclass before any listener is added or removed; every method here
     * uses it unchecked.
     */
    protected PropertyChangeSupport _changeSupport;

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        // Such a listener hears only changes fired under that property name.
        _changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _changeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        _changeSupport.removePropertyChangeListener(propertyName, listener);
    }
}
