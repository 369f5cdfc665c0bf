/*
 * Adds a preview load state, starting at None, to the layout element status. setPreviewState
 * stores the new state at once. Only when the state actually changes does it post a task through
 * SafeHandler, which then fires a "preview" property change.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.SafeHandler;

/**
 * Extension of background status for PDF.
 */
public class LEBackgroundPDFStatus extends LayoutElementStatus {
    private static final long serialVersionUID = 1L;
    private Status.LoadState _previewState = Status.LoadState.None;

    public LEBackgroundPDFStatus(LayoutElementDescription leDesc) {
        super(leDesc);
    }

    public Status.LoadState getPreviewState() {
        return _previewState;
    }

    public void setPreviewState(final Status.LoadState state) {
        // Kept final so the posted Runnable can report the value from before this call.
        final Status.LoadState oldValue = _previewState;
        _previewState = state;
        // Enum constants are compared by identity, so setting the same state again fires nothing.
        if (oldValue != _previewState) {
            SafeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // _previewState is read when the task runs, not when it was posted; if the
                    // state changes again in between, this event reports the later state.
                    _changeSupport.firePropertyChange(Properties.PREVIEW_STATE.toString(), oldValue, _previewState);
                }
            });
        }
    }

    /**
     * The toString texts are the property names passed to firePropertyChange; PREVIEW_STATE's text
     * is "preview".
     */
    public static enum Properties {
        STATE("state"), MEMORY("memory"), PREVIEW_STATE("preview");

        private final String _text;

        Properties(String text) {
            this._text = text;
        }

        @Override
        public String toString() {
            return _text;
        }
    }
}
