/*
 * Describes a video layout element as a sound element with extra display options: full-screen
 * rules, control bar visibility, closing at the end, and an optional alternate image. When an
 * alternate image description is attached, a listener on that image's status copies its load state
 * and memory size into this element's own status. The video's status therefore follows the image's
 * loading. The alternate image file source is stored separately and is not linked to the image
 * description.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class LEVideoDescription extends LESoundDescription {
    private static final long serialVersionUID = 1L;

    private LEImageDescription _alternateImageDescription = null;
    private FileSource _alternateImageFileSource = null;

    private boolean _canGoFullScreen = true;
    /**
     * Not set in the constructor, so it starts false like any unset boolean field.
     */
    private boolean _hiddenControlBar;
    private boolean _fullScreenOnly = false;

    private boolean _closeAtEnd = false;

    /**
     * Restates the field defaults: full screen allowed, not full-screen only, stays open at the
     * end, and no alternate image.
     */
    public LEVideoDescription() {
        _alternateImageDescription = null;
        _alternateImageFileSource = null;
        _canGoFullScreen = true;
        _fullScreenOnly = false;
        _closeAtEnd = false;
    }

    public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
        this._alternateImageDescription = alternateImageDescription;
        if (_alternateImageDescription != null) {
            // A listener is registered on each call with a non-null image; passing null only
            // clears the reference and registers nothing.
            _alternateImageDescription.getStatus().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Property names are matched against the enum constants' toString, and the new
                    // value is cast to the type that property carries: LoadState for STATE, Long
                    // for MEMORY.
                    if (evt.getPropertyName().equals(LayoutElementStatus.Properties.STATE.toString())) {
                        Status.LoadState state = (Status.LoadState) evt.getNewValue();
                        getStatus().setState(state);
                    }
                    
                    if (evt.getPropertyName().equals(LayoutElementStatus.Properties.MEMORY.toString())) {
                        Long memorySize = (Long) evt.getNewValue();
                        getStatus().setMemorySize(memorySize);
                    }
                }
            });
        }
    }

    public LEImageDescription getAlternateImageDescription() {
        return _alternateImageDescription;
    }

    /**
     * True exactly when an alternate image description is set; the alternate file source plays no
     * part.
     */
    public boolean isAlternativeImageEnabled() {
        return _alternateImageDescription != null;
    }

    public FileSource getAlternateImageFileSource() {
        return _alternateImageFileSource;
    }

    public void setAlternateImageFileSource(FileSource alternateImageFilePath) {
        this._alternateImageFileSource = alternateImageFilePath;
    }

    public boolean isFullScreenOnly() {
        return _fullScreenOnly;
    }

    public void setFullScreenOnly(boolean fullScreenOnly) {
        this._fullScreenOnly = fullScreenOnly;
    }

    /**
     * Indique si la video doit se fermer a la fin
     */
    public boolean isCloseAtEnd() {
        return _closeAtEnd;
    }

    public void setCloseAtEnd(boolean closeAtEnd) {
        this._closeAtEnd = closeAtEnd;
    }

    public boolean isCanGoFullScreen() {
        return _canGoFullScreen;
    }

    public void setCanGoFullScreen(boolean canGoFullScreen) {
        this._canGoFullScreen = canGoFullScreen;
    }

    public boolean isHiddenControlBar() {
        return _hiddenControlBar;
    }

    public void setHiddenControlBar(boolean hiddenControlBar) {
        this._hiddenControlBar = hiddenControlBar;
    }
}
