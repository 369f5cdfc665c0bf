package com.ralvavan.dp.reader.engine.navigation;

/***
 * an event when the Scroll change in a Pager.
 *
 */
public interface OnPagerScrollListener {
    /**
     * Carries the pager's scroll offsets and the page size.
     */
    public void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, int pageSize);
}
