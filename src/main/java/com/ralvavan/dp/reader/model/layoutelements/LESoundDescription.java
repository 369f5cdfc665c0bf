package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Sound layout element description: source, caching, auto play, loop, caption and activity
 * metadata.
 */
public class LESoundDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private FileSource _fileSource; // Source for streaming or playing locally in a static way.
    private String _cacheDirPath;   // Destination for caching the streamed sound directory.
    private boolean _autoPlay = false;
    /**
     * Delay applied before auto play starts; 0 by default.
     */
    private long _autoPlayDelay = 0;
    private boolean _loop = false;

    /**
     * The duration of the sound.
     */
    private long _duration;

    /**
     * The caption displayed along the media.
     */
    private String _caption;

    protected String _activityName;
    protected String _activityDescription;
    protected String _activityId;
    protected boolean _tincanActivated;
    /**
     * -1 until a channel is set.
     */
    private int _channel = -1;

    public LESoundDescription() {
    }

    public void setFileSource(FileSource fileSource) {
        this._fileSource = fileSource;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public String getCacheDirPath() {
        return _cacheDirPath;
    }

    public void setCacheDirPath(String cacheDirPath) {
        this._cacheDirPath = cacheDirPath;
    }

    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this._autoPlay = autoPlay;
    }

    /**
     * @return The duration of the sound.
     */
    public long getDuration() {
        return _duration;
    }

    /**
     * Set the duration of the sound.
     *
     * @param duration the duration of the sound.
     */
    public void setDuration(long duration) {
        this._duration = duration;
    }

    /**
     * Sets the caption of the sound.
     *
     * @param caption the caption of the sound
     */
    public void setCaption(String caption) {
        this._caption = caption;
    }

    /**
     * @return The caption of the sound.
     */
    public String getCaption() {
        return this._caption;
    }

    public void setAutoPlayDelay(long autoPlayDelay) {
        this._autoPlayDelay = autoPlayDelay;
    }

    public long getAutoPlayDelay() {
        return _autoPlayDelay;
    }

    /**
     * Overrides the base channel storage with a local field starting at -1.
     */
    @Override
    public void setChannel(int channel) {
        _channel = channel;

    }

    @Override
    public int getChannel() {
        return _channel;
    }

    public void setLoop(boolean loop) {
        this._loop = loop;
    }

    public boolean isLoop() {
        return _loop;
    }

    public String getActivityName() {
        return _activityName;
    }

    public void setActivityName(String activityName) {
        this._activityName = activityName;
    }

    public String getActivityDescription() {
        return _activityDescription;
    }

    public void setActivityDescription(String activityDescription) {
        this._activityDescription = activityDescription;
    }

    /**
     * Unlike the quiz description, no placeholder is substituted, so this may return null.
     */
    public String getActivityId() {
        return _activityId;
    }

    public void setActivityId(String activityId) {
        this._activityId = activityId;
    }

    public boolean isTincanActivated() {
        return _tincanActivated;
    }

    public void setTincanActivated(boolean tincanActivated) {
        this._tincanActivated = tincanActivated;
    }
}
