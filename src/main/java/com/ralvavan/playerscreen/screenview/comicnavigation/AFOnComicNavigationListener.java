package com.ralvavan.playerscreen.screenview.comicnavigation;

import java.util.EventListener;

/**
 * OnComicNavigationListener.
 * <p/>
 * <p/>
 * Listener notified when the comic navigation changes.
 */
public interface AFOnComicNavigationListener extends EventListener {

    /**
     * Define how to change comic when comic navigation changed
     *
     * @param event the ComicNavigationChangedEvent
     */
    public void onComicNavigationChanged(AFComicNavigationChangedEvent event);
}
