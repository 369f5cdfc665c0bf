package com.ralvavan.dp.reader.model.actions;

/**
 * Moves a media element to a position, then leaves it playing or paused. By default it goes to
 * position 0, stays paused, and full screen is allowed. The factory never builds this class.
 */
public class AveActionMediaGoTo extends AveActionDescription
{
    private static final long serialVersionUID = 1247L;
    
    /**
     * The unit is not fixed here and the value is not checked for range. 0 means the start.
     */
    private int     targetPosition = 0;
    private boolean shouldBePlaying = false;
    private boolean allowFullScreen = true;

    public AveActionMediaGoTo()
    {
        super(SPECIAL_ACTION_TYPE_MEDIA_GOTO);
    }

    /**
     * Sets the target position to go in the media.
     * @param targetPosition The new target position.
     */
    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

    /**
     * Gets the target position of the media.
     * @return The target position of the media.
     */
    public int getTargetPosition() {
        return targetPosition;
    }

    /**
     * Sets whether the media should be playing or paused after the goTo is completed.
     * @param playing Whether the media should be playing or pause. Default false.
     */
    public void setPlaying(boolean playing) {
        this.shouldBePlaying = playing;
    }

    /**
     * Gets whether the media should be playing or paused after the goTo is completed.
     * @return Whether the media should be playing or pause.
     */
    public boolean isPlaying() {
        return shouldBePlaying;
    }

    /**
     * Sets whether the media can be in FullScreen mode after this goTo is completed
     * @param allowFullScreen Whether the media can be in FullScreen mode. Default true.
     */
    public void setAllowedFullScreen(boolean allowFullScreen) {
        this.allowFullScreen = allowFullScreen;
    }

    /**
     * Get whether the media can be in FullScreen mode after this goTo is completed
     * @return Whether the media can be in FullScreen mode.
     */
    public boolean isAllowedFullScreen() {
        return allowFullScreen;
    }
}
