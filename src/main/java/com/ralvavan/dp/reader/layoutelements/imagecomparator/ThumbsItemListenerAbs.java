/*
 * Shared handler for the thumbnail galleries. It opens the parent's popup whenever the selected
 * position really changes, and it stops the selectors' fade-out while the popup is open.
 * Subclasses decide what a confirmed pick loads.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

public abstract class ThumbsItemListenerAbs implements GalleryAbsSpinner.OnItemSelectedChangeListener {

    protected boolean _initialised;
    protected int _lastPos;
    protected LEImageComparator _parent;
    protected List<BitmapWrapper> _wrappers;
    protected GalleryAbsSpinner _gallery;

    public ThumbsItemListenerAbs(LEImageComparator parent, List<BitmapWrapper> wrappers, GalleryAbsSpinner gallery) {
        _initialised = false;
        _lastPos = 0;
        _parent = parent;
        _wrappers = wrappers;
        _gallery = gallery;
    }

    @Override
    public void onItemSelectedChange(int position) {
        // Changes are ignored until some position above 0 is reported. A report at position 0
        // alone therefore never opens the popup. After that, a return to 0 does.
        if (position > 0 && !_initialised) {
            _initialised = true;
        }

        // Repeated reports of the same position are dropped. Because _lastPos starts at 0, the
        // first move to 1 opens the popup.
        if (_initialised && position != _lastPos) {
            _parent.showPopup(position, _wrappers, _gallery);
            _parent.disableSelectorsFadeOutCallback();
            _lastPos = position;
        }
    }

    @Override
    public void onItemSelectedChangeInLayout(int newItemPosition) {

    }

}
