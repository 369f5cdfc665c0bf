package com.ralvavan.playerscreen.screenview.comicnavigation;

import java.util.EventObject;

/**
 * AFComicNavigationChangedEvent.
 * <p/>
 * <p/>
 * This class is an EventObject that is returned when comic navigation change.
 */
public class AFComicNavigationChangedEvent extends EventObject {


    private static final long serialVersionUID = -7624711492654828555L;

    /**
     * The IDs are stored exactly as passed, so they may be null only if a caller passes null. The
     * model itself always passes the current page and scene IDs.
     */
    private String _pageID;
    private String _sceneID;
    /**
     * This is the direction of the move that produced the event. It can be null only if the model
     * had no direction set yet.
     */
    private AFComicNavigationModel.DirectionReading _directionReading;

    /**
     * Constructor
     *
     * @param source           the source of the event
     * @param pageID           the current page id
     * @param sceneID          the current scene id
     * @param directionReading the current direction reading
     */
    public AFComicNavigationChangedEvent(Object source, String pageID, String sceneID, AFComicNavigationModel.DirectionReading directionReading) {
        super(source);

        _pageID = pageID;
        _sceneID = sceneID;
        _directionReading = directionReading;
    }

    public String getPageID() {
        return _pageID;
    }

    public String getSceneID() {
        return _sceneID;
    }

    public AFComicNavigationModel.DirectionReading getDirectionReading() {
        return _directionReading;
    }
}
