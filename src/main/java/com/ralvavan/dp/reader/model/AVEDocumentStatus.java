/*
 * Tracks whether a document's resources are available, along with an integer progress value. Each
 * change is reported through the inherited change support, with the document as the event source.
 */
package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeSupport;

public class AVEDocumentStatus extends Status
{

    private static final long serialVersionUID = -7132563103092056585L;
    private boolean _resourcesAvailable;
    private int _resourceProgress;

    public AVEDocumentStatus(AVEDocument document)
    {
        super();
        // Events carry the document, not this status object, as their source.
        _changeSupport = new PropertyChangeSupport(document);
    }

    public void setResourcesAvailable(boolean resourcesAvailable)
    {
        boolean old = _resourcesAvailable;
        _resourcesAvailable = resourcesAvailable;

        // Fires only on an actual change, so setting the same value twice notifies listeners once.
        if (old != _resourcesAvailable)
        {
            _changeSupport.firePropertyChange(Properties.RESOURCESAVAILABLE.toString(), old, _resourcesAvailable);
        }
    }


    public boolean isResourcesAvailable()
    {
        return _resourcesAvailable;
    }


    public int getResourcesProgress()
    {
        return _resourceProgress;
    }


    public void setResourcesProgress(int p)
    {
        int old = _resourceProgress;
        _resourceProgress = p;

        if (old != _resourceProgress)
        {
            _changeSupport.firePropertyChange(Properties.RESOURCESPROGRESS.toString(), old, _resourceProgress);
        }
    }

    public static enum Properties
    {
        /**
         * Listeners should compare property names with these constants' toString(), since that
         * text, not the constant name, is what gets sent.
         */
        RESOURCESAVAILABLE("resoucesAvailable"), RESOURCESPROGRESS("resourcesProgress");

        private final String _text;

        private Properties(String text)
        {
            this._text = text;
        }

        @Override
        public String toString()
        {
            return _text;
        }
    }
}
