package com.ralvavan.dp.reader.engine.navigation;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.List;

/**
 * This listener allows to know how many pages
 * are currently visible on the screen. There is two cases: portrait mode and landscape / 2 pages mode.
 * The listener will produce an event when the user changes the page.
 */

public interface OnPageVisibleListener {


    /**
     * Produce an event when the visible page(s) change.
     * @param visiblePages is list of visible page(s).
     *                     If in portrait mode, the list will contain 1 {@link PagePositionLocation} object.
     *                     If in landscape/2 pages mode,  the list will contain 2 {@link PagePositionLocation} object, one for left page
     *                     and on for the right path.
     * @param aveDocument document currently read
     */
    public void onPageVisible(@NonNull List<PagePositionLocation> visiblePages, @NonNull AVEDocument aveDocument);

    /**
     * Consolidator of {@link OnPageVisibleListener} allows to make a conversion of visible article than trigger
     * {@link OnPageVisibleListener#onPageVisible(List, AVEDocument)}.
     */
    public interface Consolidator {

        /**
         * When an event is sent from a {@link LayoutContainer} it passes through this callback.
         * @param sender the layout container sending the event
         * @param position the position sent by the layout container
         */
        void onPagePositionLocationSpreadEvent(LayoutContainer sender, int position);
    }
}
