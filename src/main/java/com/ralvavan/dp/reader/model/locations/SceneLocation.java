package com.ralvavan.dp.reader.model.locations;

import android.support.annotation.NonNull;

/**
 * Location for scene
 */
public class SceneLocation extends ReaderLocation
{
    private static final long serialVersionUID = 1L;
    private String _sceneId;

    /**
     * @deprecated use the constructor taking a readerID
     */
    @Deprecated
    public SceneLocation()
    {
        // The value 2 is passed to ReaderLocation as this location's kind; every constructor uses
        // the same value.
        super(2);
    }

    /**
     * @deprecated use the constructor taking a readerID
     */
    @Deprecated
    public SceneLocation(String sceneId)
    {
        super(2);
        setSceneId(sceneId);
    }

    public SceneLocation(@NonNull String readerID, @NonNull String sceneId)
    {
        super(2, readerID);
        // Assigns the field directly, where the deprecated constructor goes through setSceneId;
        // both end with the same state.
        this._sceneId = sceneId;
    }
    
    @Override
    public void setLocation(String location)
    {
        // The generic location string and the scene id are one field, so this and setSceneId
        // overwrite each other.
        _sceneId = location;
    }

    @Override
    public String getLocation()
    {
        return _sceneId;
    }

    /**
     * @return the scene id
     */
    public String getSceneId()
    {
        return _sceneId;
    }

    /**
     * @param sceneId
     *            the scene id
     */
    public void setSceneId(String sceneId)
    {
        this._sceneId = sceneId;
    }

    @Override
    public String toString()
    {
        return "SceneLocation [_sceneId=" + _sceneId + "]";
    }
}
