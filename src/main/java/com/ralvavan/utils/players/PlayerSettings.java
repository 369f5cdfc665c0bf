/*
 * Holds the player's reading position in one comic together with global display and reading
 * options, backed by a private SharedPreferences file. Callers get the single instance, call load
 * with a comic key to fill the fields, change them through the setters, then call save to write
 * everything back; the setters alone persist nothing. Only save notifies registered
 * OnPlayerSettingsListener objects, and it passes this instance so they can read the new values.
 */
package com.ralvavan.utils.players;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;

public class PlayerSettings
{
    /**
     * Stored by ordinal in save and read back by array index in load, so reordering or inserting
     * constants changes what already-saved values mean.
     */
    public enum OrientationMode
    {
        HorizontalOrVertical,
        HorizontalForce,
        VerticalForce

    }

    public enum MaskMode
    {
        None,
        Active,
        ActiveInNavigation
    }

    public static final String PREFS_NAME = "SettingsPlayer";

    // Singleton
    private static PlayerSettings instance;

    private SharedPreferences _sharedPreferences;

    // Position in comic
    private String _comicName;
    private String _pageID;
    private String _sceneID;

    // Settings
    private boolean _displayMask;
    private OrientationMode _orientation;
    private boolean _isKeypadActivated;
    private int _readingSpeed;
    private boolean _swapToAnimate;


    /**
     * Registry of OnPlayerSettingsListener objects, filled by the add and remove methods and
     * walked by firePlayerSettingsChanged.
     */
    public EventListenerList _listenersPlayerSettings;

    private PlayerSettings(Context context)
    {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        _sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);

        _listenersPlayerSettings = new EventListenerList();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls ignore
     * their context argument.
     */
    public static synchronized PlayerSettings getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PlayerSettings(context);
        }
        return instance;
    }

    // Getters
    public String getComicName()
    {
        return _comicName;
    }

    public String getPageID()
    {
        return _pageID;
    }

    public String getSceneID()
    {
        return _sceneID;
    }

    public boolean isDisplayMask()
    {
        return _displayMask;
    }

    public OrientationMode getOrientation()
    {
        return _orientation;
    }

    public boolean isKeypadActivated()
    {
        return _isKeypadActivated;
    }

    public int getReadingSpeed()
    {
        return _readingSpeed;
    }

    public boolean isSwapToAnimation()
    {
        return _swapToAnimate;
    }

    // Setters
    public void setPositionInComic(String comicKey, String pageId, String sceneId)
    {
        _comicName = comicKey;
        _pageID = pageId;
        _sceneID = sceneId;
    }

    public void setDisplayMask(boolean isDisplayMask)
    {
        this._displayMask = isDisplayMask;
    }

    public void setOrientation(OrientationMode orientation)
    {
        this._orientation = orientation;
    }

    public void setKeypadActivated(boolean isTracballActivated)
    {
        this._isKeypadActivated = isTracballActivated;
    }

    public void setReadingSpeed(int readingSpeed)
    {
        this._readingSpeed = readingSpeed;
    }

    public void setSwapToAnimation(boolean swapToAnimate)
    {
        this._swapToAnimate = swapToAnimate;
    }

    // Methods
    public void save()
    {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString(_comicName + "PageID", _pageID);
        editor.putString(_comicName + "SceneID", _sceneID);
        editor.putBoolean("DisplayMask", _displayMask);
        editor.putInt("Orientation", _orientation.ordinal());
        editor.putBoolean("IsTrackballActivated", _isKeypadActivated);
        editor.putInt("ReadingSpeed2.0", _readingSpeed);
        editor.putBoolean("SwapToAnimate", _swapToAnimate);
        editor.commit();

        firePlayerSettingsChanged();
    }

    /**
     * Reads the position for comicKey and the global options. When a key is absent it falls back
     * to page and scene "0", mask on, HorizontalOrVertical, keypad off, speed 3 and swap on. It
     * does not set _comicName, so a later save writes the position under the name last given to
     * setPositionInComic.
     */
    public void load(String comicKey)
    {
        _pageID = _sharedPreferences.getString(comicKey + "PageID", "0");
        _sceneID = _sharedPreferences.getString(comicKey + "SceneID", "0");
        _displayMask = _sharedPreferences.getBoolean("DisplayMask", true);
        _orientation = OrientationMode.values()[_sharedPreferences.getInt("Orientation", OrientationMode.HorizontalOrVertical.ordinal())];
        _isKeypadActivated = _sharedPreferences.getBoolean("IsTrackballActivated", false);
        _readingSpeed = _sharedPreferences.getInt("ReadingSpeed2.0", 3);
        _swapToAnimate = _sharedPreferences.getBoolean("SwapToAnimate", true);
    }

    public void addOnPlayerSettingsListener(OnPlayerSettingsListener listener)
    {
        _listenersPlayerSettings.add(OnPlayerSettingsListener.class, listener);
    }

    public void removeOnPlayerSettingsListener(OnPlayerSettingsListener listener)
    {
        _listenersPlayerSettings.remove(OnPlayerSettingsListener.class, listener);
    }

    /**
     * Called only from save, synchronously, after the commit has returned.
     */
    private void firePlayerSettingsChanged()
    {
        for (OnPlayerSettingsListener listener : _listenersPlayerSettings.getListeners(OnPlayerSettingsListener.class))
        {
            listener.onPlayerSettingsChanged(this);
        }
    }

    /**
     * onPlayerSettingsChanged is called when player settings are saved (PlayerSettings.save())
     */
    public interface OnPlayerSettingsListener extends EventListener
    {
        public void onPlayerSettingsChanged(PlayerSettings playerSettings);
    }
}
