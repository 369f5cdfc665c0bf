package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.SafeHandler;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class LayoutElementStatus extends Status implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    public enum Properties
    {
        STATE("state"), MEMORY("memory");
        private final String _text;

        Properties(String text)
        {
            this._text = text;
        }

        @Override
        public String toString()
        {
            return this._text;
        }
    }

    /** The {@link LayoutElementDescription} this status belongs to */
    private LayoutElementDescription _layoutElementDesc;

    /** The loading state of the layoutElement */
    private LoadState _state;

    /** The memory size of the layoutElement */
    private long _memorySize;

    /**
     * Constructor
     * @param leDesc The layoutelementDescription that holds the LayoutElementStatus
     */
    public LayoutElementStatus(LayoutElementDescription leDesc)
    {
        super();
        // The source of the events is the description, not this status, so listeners receive the
        // element description.
        this._changeSupport = new PropertyChangeSupport(leDesc);
        this._layoutElementDesc = leDesc;
        this._state = LoadState.None;
        this._memorySize = 0;
    }

    /**
     * @return the {@link LoadState} of the {@link LayoutElement}
     */
    public LoadState getState()
    {
        return this._state;
    }

    /**
     * Sets the state of the {@link LayoutElement}, posting a property change event when it changes.
     * @param state
     */
    public void setState(final LoadState state)
    {
        // The event is fired only on an actual change, compared by identity. It is posted through
        // SafeHandler, so listeners are notified later and not on the caller's stack.
        final LoadState oldValue = this._state;
        this._state = state;
        if (oldValue != this._state)
        {
            SafeHandler.getInstance().post(new Runnable() {
                public void run()
                {
                    // Reads _state when the Runnable runs, so if another change happens first, the
                    // new value reported may be newer than this call's value.
                    _changeSupport.firePropertyChange(Properties.STATE.toString(), oldValue, _state);
                }
            });
        }
    }

    /**
     * Returns the memory size of the {@link LayoutElement}.
     * @return
     */
    public long getMemorySize()
    {
        return this._memorySize;
    }

    /**
     * Sets the memory size of the {@link LayoutElement}, posting a property change event when it changes.
     * @param memorySize
     */
    public void setMemorySize(final long memorySize)
    {
        final long oldValue = this._memorySize;
        this._memorySize = memorySize;
        if (oldValue != this._memorySize)
            SafeHandler.getInstance().post(new Runnable() {
                public void run()
                {
                    // As with state, _memorySize is read when the event runs; the old value is
                    // captured when the setter is called.
                    _changeSupport.firePropertyChange(Properties.MEMORY.toString(), Long.valueOf(oldValue), Long.valueOf(_memorySize));
                }
            });
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        LayoutElementStatus o = null;
        try
        {
            o = (LayoutElementStatus) super.clone();
            // Cleared so the clone does not share listeners with the original.
            // setLayoutElementDescription must be called before any setter fires an event.
            o._changeSupport = null;

        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * Rebinds this status to the given description and recreates its change support.
     * @param leDescription
     */
    public void setLayoutElementDescription(LayoutElementDescription leDescription)
    {
        this._layoutElementDesc = leDescription;
        this._changeSupport = new PropertyChangeSupport(this._layoutElementDesc);
    }
}
