/*
 * Reacts to a confirmed pick in the 'before' thumbnail gallery. It loads that position as the
 * 'before' image, restarts the selectors' fade-out timer and closes the thumbnail popup.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

/* package */class BeforeThumbsItemListener extends ThumbsItemListenerAbs {

    public BeforeThumbsItemListener(LEImageComparator parent, List<BitmapWrapper> wrappers, GalleryAbsSpinner gallery) {
        super(parent, wrappers, gallery);
    }

    @Override
    public void onItemValidated(int position) {
        _parent.loadBeforeImageAtPosition(position);
        _parent.refreshSelectorsFadeOutTimer();
        _parent.dismissPopup();
    }

}
