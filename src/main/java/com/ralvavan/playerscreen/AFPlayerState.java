/*
 * Remembers where the reader was in a comic for each screen mode, and persists it to the app's
 * private shared preferences file StatePlayer. Callers record the position with one of the three
 * mode setters, which switch the mode and fill only that mode's fields, then call save. load reads
 * the data back for resuming, after which the getters return it. Modes are stored by their integer
 * codes 10 to 12 through PlayerScreenMode, and one instance is shared process-wide.
 */
package com.ralvavan.playerscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AFPlayerState {

    /**
     * save writes these codes, not ordinals, so reordering the constants keeps stored values
     * valid, but changing a code breaks saved state.
     */
    public enum PlayerScreenMode {

        Pages(10), GuidedNavigation(11), FreeNavigation(12);

        private int _value;

        PlayerScreenMode(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Builds a log label such as 11:GuidedNavigation. The default branch cannot be reached,
         * because every constant has a matching case.
         */
        public String decodeToString() {
            String str = "";
            switch (_value) {
                case 10:
                    str = "10:Pages";
                    break;
                case 11:
                    str = "11:GuidedNavigation";
                    break;
                case 12:
                    str = "12:FreeNavigation";
                    break;
                default:
                    str = "<value not in enum>";
                    break;
            }
            return str;
        }

        /**
         * Searches the three constants in order; an unknown code such as 13 returns null instead
         * of throwing.
         */
        public static PlayerScreenMode getPlayerScreenMode(int value) {
            PlayerScreenMode result = null;
            for (PlayerScreenMode item : PlayerScreenMode.values()) {
                if (item.getValue() == value) {
                    result = item;
                    break;
                }
            }
            return result;
        }

        /**
         * Parses decimal text first. For example, 11 gives GuidedNavigation, while abc fails to
         * parse and 13 matches nothing, and both of those give null. Parse errors are logged, not
         * thrown.
         */
        public static PlayerScreenMode getPlayerScreenMode(String value) {
            PlayerScreenMode result = null;
            int intValue;
            try {
                intValue = Integer.parseInt(value);
                result = getPlayerScreenMode(intValue);
            } catch (Exception e) {
                Log.e("PlayerScreenMode", "Error Integer.parseInt : " + e.getMessage());

            }
            return result;
        }
    }
    /**
     * Created on the first getInstance call and kept for the process, holding the first Context
     * passed in.
     */
    private static AFPlayerState instance;
    private String _comicName;
    private PlayerScreenMode _playerMode;
    /**
     * Each mode keeps its own position fields, so switching modes leaves the other modes' last
     * values in memory.
     */
    private String _pageIDForPagesMode;
    public static final String PREFS_NAME = "StatePlayer";
    private float _xForFreeNavigation;
    private float _yForFreeNavigation;
    private float _zoomForFreeNavigation;
    private String _pageIDForGuidedNavigation;
    private String _sceneIDForGuidedNavigation;
    private Context _context;
    private SharedPreferences _sharedPreferences;

    public static synchronized AFPlayerState getInstance(Context context) {
        if (instance == null) {
            instance = new AFPlayerState(context);
        }

        return instance;
    }

    private AFPlayerState(Context context) {
        this._context = context;
        _sharedPreferences = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getComicName() {
        return _comicName;
    }

    public PlayerScreenMode getPlayerMode() {
        return _playerMode;
    }

    public String getPageIDForPagesMode() {
        return _pageIDForPagesMode;
    }

    public float getXForFreeNavigation() {
        return _xForFreeNavigation;
    }

    public float getYForFreeNavigation() {
        return _yForFreeNavigation;
    }

    public float getZoomForFreeNavigation() {
        return _zoomForFreeNavigation;
    }

    public String getPageIDForGuidedNavigation() {
        return _pageIDForGuidedNavigation;
    }

    public String getSceneIDForGuidedNavigation() {
        return _sceneIDForGuidedNavigation;
    }

    /**
     * Updates only the Pages fields; the free and guided fields keep whatever they held.
     */
    public void setPlayerPagesMode(String comicName, String pageID) {
        this._comicName = comicName;
        this._pageIDForPagesMode = pageID;
        this._playerMode = PlayerScreenMode.Pages;

    }

    public void setPlayerFreeNavigationMode(String comicName, float x, float y, float zoom) {
        this._comicName = comicName;
        this._xForFreeNavigation = x;
        this._yForFreeNavigation = y;
        this._zoomForFreeNavigation = zoom;
        Log.e("PlayerState", x + ":" + y + ":" + zoom);
        this._playerMode = PlayerScreenMode.FreeNavigation;

    }

    public void setPlayerGuidedNavigationMode(String comicName, String pageID, String sceneID) {
        this._comicName = comicName;
        this._pageIDForGuidedNavigation = pageID;
        this._sceneIDForGuidedNavigation = sceneID;
        this._playerMode = PlayerScreenMode.GuidedNavigation;

    }

    /**
     * Nothing is written until a mode has been set or loaded. Only the current mode's keys are
     * written, and keys from earlier saves in other modes stay in the file. Pages and guided modes
     * share the PageID key, so saving one overwrites the other's page.
     */
    public void save() {

        if (_playerMode != null) {
            SharedPreferences.Editor editor = _sharedPreferences.edit();

            editor.putString("ComicName", this._comicName);
            editor.putInt("PlayerMode", _playerMode.getValue());


            if (_playerMode.equals(PlayerScreenMode.Pages)) {
                Log.e("PlayerState", "PlayerScreenMode.Pages " + _playerMode.getValue());

                editor.putString("PageID", this._pageIDForPagesMode);
            } else if (_playerMode.equals(PlayerScreenMode.FreeNavigation)) {
                
                Log.e("PlayerState", "PlayerScreenMode.FreeNavigation " + _playerMode.getValue());
                editor.putFloat("X", this._xForFreeNavigation);
                editor.putFloat("Y", this._yForFreeNavigation);
                editor.putFloat("Zoom", this._zoomForFreeNavigation);
            } else if (_playerMode.equals(PlayerScreenMode.GuidedNavigation)) {
                Log.e("PlayerState", "PlayerScreenMode.GuidedNavigation " + _playerMode.getValue());
                editor.putString("PageID", this._pageIDForGuidedNavigation);
                editor.putString("SceneID", this._sceneIDForGuidedNavigation);
            }

            // commit writes synchronously on the calling thread and returns a success flag, which
            // is not checked here.
            editor.commit();
        }

    }

    public void load(String comicName) {

        // If nothing was saved, the comic name is an empty string.
        this._comicName = _sharedPreferences.getString("ComicName", "");
        // A missing PlayerMode defaults to code 11, guided navigation. A stored code outside 10 to
        // 12 gives null, and then no position fields are read.
        this._playerMode = PlayerScreenMode.getPlayerScreenMode(_sharedPreferences.getInt("PlayerMode", PlayerScreenMode.GuidedNavigation.getValue()));
        Log.e("PlayerState", "PlayerScreenMode.GuidedNavigation.ordinal()" + _sharedPreferences.getInt("PlayerMode", PlayerScreenMode.GuidedNavigation.getValue()));
        if (_playerMode != null) {
            if (_playerMode.equals(PlayerScreenMode.Pages)) {
                Log.e("PlayerState", "LOAD PlayerScreenMode.Pages " + _sharedPreferences.getInt("PlayerMode", PlayerScreenMode.GuidedNavigation.ordinal()));

                // Defaults to page id 0 when the key is missing.
                this._pageIDForPagesMode = _sharedPreferences.getString("PageID", "0");
            } else if (_playerMode.equals(PlayerScreenMode.FreeNavigation)) {

                Log.e("PlayerState", "LOAD PlayerScreenMode.FreeNavigation " + _sharedPreferences.getInt("PlayerMode", PlayerScreenMode.GuidedNavigation.ordinal()));

                this._xForFreeNavigation = _sharedPreferences.getFloat("X", 0);
                this._yForFreeNavigation = _sharedPreferences.getFloat("Y", 0);
                // Missing values give the origin at zoom 1, which means unscaled.
                this._zoomForFreeNavigation = _sharedPreferences.getFloat("Zoom", 1);

                Log.e("PlayerStateLOAD", _xForFreeNavigation + ":" + _yForFreeNavigation + ":" + _zoomForFreeNavigation);

            } else if (_playerMode.equals(PlayerScreenMode.GuidedNavigation)) {

                Log.e("PlayerState", "LOAD PlayerScreenMode.GuidedNavigation " + _sharedPreferences.getInt("PlayerMode", PlayerScreenMode.GuidedNavigation.ordinal()));

                // Missing ids default to 0, the same default used in Pages mode.
                this._pageIDForGuidedNavigation = _sharedPreferences.getString("PageID", "0");
                this._sceneIDForGuidedNavigation = _sharedPreferences.getString("SceneID", "0");
            }

        }
    }
}
