package com.ralvavan.playerscreen.screenview;

public interface AFOnLoadPageListener
{
    /**
     * Negative values keep error codes apart from any non-negative result.
     */
    public static final int OUT_OF_MEMORY_ERROR = -1;
    /**
     * The UNKNOW spelling is part of the public name used by callers.
     */
    public static final int UNKNOW_ERROR = -2;

    /**
     * Callback called when the player has finished loading the page.
     *
     * @param noScenes true if there are no scenes in the current page, false otherwise.
     */
    void pageLoadedWithSuccess(boolean noScenes);
    
    /**
     * Callback called when an error occur on the page loading in the player.
     * 
     * @param error error code (OUT_OF_MEMORY_ERROR or UNKNOW_ERROR)
     */
    void pageLoadedWithError(int error);
}
