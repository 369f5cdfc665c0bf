/*
 * Reacts to a confirmed pick in the 'after' thumbnail gallery. It loads that position as the
 * 'after' image, restarts the selectors' fade-out timer and closes the thumbnail popup.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

/* package */class AfterThumbsItemListener extends ThumbsItemListenerAbs {

    public AfterThumbsItemListener(LEImageComparator parent, List<BitmapWrapper> wrappers, GalleryAbsSpinner gallery) {
        super(parent, wrappers, gallery);
    }

    @Override
    public void onItemValidated(int position) {
        _parent.loadAfterImageAtPosition(position);
        _parent.refreshSelectorsFadeOutTimer();
        _parent.dismissPopup();
    }

}
