package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;

/***
 * Listener notified when a pager is at a given index.
 *
 */
public interface OnPagerChangeListener {
    /**
     * Called with the pager's new index and its event well.
     */
    public void isAtIndex(Pager pager, int index, ITouchEventWell wellListener);
}
