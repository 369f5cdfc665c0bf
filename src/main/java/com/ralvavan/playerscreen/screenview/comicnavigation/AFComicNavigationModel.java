/*
 * Tracks a reader's position in a comic as a current page, scene and optional shot, and moves it
 * one page, scene or shot at a time in either reading direction. Pages and scenes come from the
 * cinematic that the comic returns for the "Screen" device, while page references come from the
 * comic itself. Each scene step starts its lookup from a landmark scene or shot, then records its
 * direction so that the next step can tell whether the reader reversed. A move that changes
 * position notifies the registered listeners with the page ID, scene ID and direction, and
 * shot-level state is read back through the getters.
 */
package com.ralvavan.playerscreen.screenview.comicnavigation;

import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.utils.EventListenerList;
import com.ralvavan.xml.screen.AveCinematic;
import com.ralvavan.xml.screen.AveComic;
import com.ralvavan.xml.screen.AvePage;
import com.ralvavan.xml.screen.AvePageReference;
import com.ralvavan.xml.screen.AveScene;
import com.ralvavan.xml.screen.AveShot;

/**
 * ComicNavigationModel.
 * <p/>
 * <p/>
 * This class contains all necessary implementation to manage a model of a comic navigation.
 */
public class AFComicNavigationModel {


    /**
     * Direction of reading
     */
    public enum DirectionReading {
        /**
         * Forward is set by forward steps and Back by backward steps; setPositionInComic derives
         * it from page position, then scene position.
         */
        Forward, Back
    }

    private AveComic _comic;
    /**
     * Obtained once in the constructor; every page and scene lookup goes through it, while page
     * references come from _comic.
     */
    private AveCinematic _cinematicScreen;

    /**
     * Becomes true only when setPositionInComic runs with a non-null comic, and nothing here
     * resets it.
     */
    private boolean _isReadyNavigation = false;
    /**
     * Cleared at the start of every one-step move and set again only when that move lands on
     * another page; setPositionInComic always sets it.
     */
    private boolean _isPageChanged = false;
    /**
     * While true, scene steps move between shots of the current scene; it is cleared whenever a
     * step falls back to scene or page movement.
     */
    private boolean _isShotNavigation = false;

    // Current information
    private AvePageReference _currentPageReference;
    private AvePage _currentPage;
    private AveScene _currentScene;
    private AveShot _currentShot;

    // Use for navigation between Scene or Shot
    private AveScene _landmarkScene;
    /**
     * Starting points for the next or previous lookups. They are replaced by the current scene or
     * shot only when the direction reverses or the page changes; otherwise they keep whatever
     * setLandmarkScene or setLandmarkShot last stored.
     */
    private AveShot _landmarkShot;

    /**
     * Set to Back by the initial positioning and overwritten by each step, so the following step
     * can compare it with its own direction.
     */
    private DirectionReading _directionReading;

    private EventListenerList _listeners;

    public AvePageReference getCurrentPageReference() {
        return _currentPageReference;
    }

    public AvePage getCurrentPage() {
        return _currentPage;
    }

    public AveScene getCurrentScene() {
        return _currentScene;
    }

    public AveShot getCurrentShot() {
        return _currentShot;
    }

    public AveScene getLandmarkScene() {
        return _landmarkScene;
    }

    public AveShot getLandmarkShot() {
        return _landmarkShot;
    }

    public DirectionReading getDirectionReading() {
        return _directionReading;
    }

    /**
     * Gets if a page has been changed
     *
     * @return true if a page has been changed, otherwise false.
     */
    public boolean isPageChanged() {
        return _isPageChanged;
    }

    /**
     * Gets if the navigation came from a shot
     *
     * @return true if navigation came from a shot, otherwise false.
     */
    public boolean isShotNavigation() {
        return _isShotNavigation;
    }

    /**
     * Gets if the comic is loaded properly
     *
     * @return true if the comic is loaded properly, otherwise false
     */
    public boolean isReadyNavigation() {
        return _isReadyNavigation;
    }

    public void setLandmarkShot(AveShot shot) {
        _landmarkShot = shot;
    }

    public void setLandmarkScene(AveScene scene) {
        _landmarkScene = scene;
    }

    public void setShotNavigation(boolean nav) {
        _isShotNavigation = nav;
    }

    /**
     * Stands in for a page with no scenes: position 0, the page's ID as parent, and bounds from
     * (0,0) to (1,1). A new object is built on each call and nothing here adds it to the page, but
     * it keeps the current scene non-null for navigation and for listeners.
     */
    private AveScene createSceneForEmptyPage(AvePage page) {
        AveScene tempScene = new AveScene();
        tempScene.setPosition(0);
        tempScene.setParentPageID(page.getPageID());
        tempScene.setSceneBounds(new RectF(0, 0, 1, 1));

        return tempScene;
    }

    /**
     * Set the position of comic to specific page ID and scene ID
     * If no information is pass as parameters, comic will go on first position
     *
     * @param pageID  the page ID
     * @param sceneID the scene ID
     */
    public void setPositionInComic(String pageID, String sceneID) {

        if (_comic != null) {

            // Both IDs null means the start of the comic, with direction Back; if only one ID is
            // null, the lookup branch runs instead.
            if (pageID == null && sceneID == null) {
                _currentPage = _cinematicScreen.getFirstPage();
                _currentPageReference = _comic.getPageReference(_currentPage.getPageID());
                _currentScene = _currentPage.getFirstScene();
                if (_currentScene == null) {
                    _currentScene = createSceneForEmptyPage(_currentPage);
                }

                _landmarkScene = _currentScene;
                _directionReading = DirectionReading.Back;
            } else {
                boolean sharedPreferencesIsLoaded = true;

                // Saved so that the direction can be derived afterwards by comparing old and new
                // positions.
                AvePage lastPage = _currentPage;
                AveScene lastScene = _currentScene;

                // try with the given page and scene
                try {
                    _currentPageReference = _comic.getPageReference(pageID);
                    _currentPage = _cinematicScreen.getPage(pageID);

                    // An unknown scene ID falls back to the page's first scene, then to a
                    // synthetic scene if the page has none.
                    _currentScene = _currentPage.getScene(sceneID);
                    if (_currentScene == null) {
                        _currentScene = _currentPage.getFirstScene();
                        if (_currentScene == null) {
                            _currentScene = createSceneForEmptyPage(_currentPage);
                        }
                    }

                    _landmarkScene = _currentScene;
                } catch (NullPointerException e) {
                    sharedPreferencesIsLoaded = false;
                    Log.i("PlayerView", e.toString());
                }

                // on error, fall back to the first page
                if (!sharedPreferencesIsLoaded) {

                    _currentPage = _cinematicScreen.getFirstPage();
                    _currentPageReference = _comic.getPageReference(_currentPage.getPageID());
                    _currentScene = _currentPage.getFirstScene();
                    if (_currentScene == null) {
                        _currentScene = createSceneForEmptyPage(_currentPage);
                    }

                    _landmarkScene = _currentScene;
                }

                // Page position decides first and scene position breaks a tie. Moving from page 3,
                // scene 5 to page 3, scene 2 gives Back; if both positions are equal, the previous
                // direction is kept.
                if (lastPage.getPosition() < _currentPage.getPosition()) {
                    _directionReading = DirectionReading.Forward;
                } else if (lastPage.getPosition() > _currentPage.getPosition()) {
                    _directionReading = DirectionReading.Back;
                } else if (lastScene.getPosition() < _currentScene.getPosition()) {
                    _directionReading = DirectionReading.Forward;
                } else if (lastScene.getPosition() > _currentScene.getPosition()) {
                    _directionReading = DirectionReading.Back;
                }
            }

            // Explicit positioning clears the current and landmark shots, and it always reports a
            // page change and notifies, even when the position is unchanged.
            _currentShot = null;
            _landmarkShot = null;

            _isPageChanged = true;
            _isReadyNavigation = true;

            performComicNavigationChanged();
        }
    }

    /**
     * Forward to one page in the comic
     * If there is no next page available, the page does not change
     */
    public void forwardOnePage() {
        boolean isComicNavigationChanged = false;

        // Flags, shots and direction are reset before the lookup, so they change even when there
        // is no next page and no event is sent.
        _isPageChanged = false;
        _isShotNavigation = false;
        _currentShot = null;
        _landmarkShot = null;

        _directionReading = DirectionReading.Forward;

        // Get the next page
        AvePage nextPage = _cinematicScreen.getNextPage(_currentPage.getPageID());
        if (nextPage != null) {
            _currentPage = nextPage;

            // A forward page step opens on the first scene, while backOnePage opens on the last
            // one.
            _currentScene = _currentPage.getFirstScene();
            if (_currentScene == null) {
                _currentScene = createSceneForEmptyPage(_currentPage);
            }

            _landmarkScene = _currentScene;

            _currentPageReference = _comic.getPageReference(_currentPage.getPageID());

            isComicNavigationChanged = true;
            _isPageChanged = true;
        }

        if (isComicNavigationChanged) {
            performComicNavigationChanged();
        }
    }

    /**
     * Back to one page in the comic
     * If there is no previous page available, the page does not change
     */
    public void backOnePage() {

        boolean isComicNavigationChanged = false;

        _isPageChanged = false;
        _isShotNavigation = false;
        _currentShot = null;
        _landmarkShot = null;

        _directionReading = DirectionReading.Back;

        // Get the previous page
        AvePage previousPage = _cinematicScreen.getPreviousPage(_currentPage.getPageID());
        if (previousPage != null) {
            _currentPage = previousPage;

            // Entering from the end of the page, so a later backOneScene continues from its last
            // scene.
            _currentScene = _currentPage.getLastScene();

            if (_currentScene == null) {
                _currentScene = createSceneForEmptyPage(_currentPage);
            }

            _landmarkScene = _currentScene;

            _currentPageReference = _comic.getPageReference(_currentPage.getPageID());

            isComicNavigationChanged = true;
            _isPageChanged = true;
        }

        if (isComicNavigationChanged) {
            performComicNavigationChanged();
        }

    }

    /**
     * Forward to one scene (or shot) in the comic
     * If there is no next scene on the page, moves to the next page
     */
    public void forwardOneScene() {
        boolean isComicNavigationChanged = false;
        _isPageChanged = false;

        // Stays in shot mode unless a landmark shot exists with no shot after it. With shots A, B,
        // C and landmark C, getNextShot returns null, so the step leaves shot mode and moves to
        // the next scene. The test uses the landmark as it was before the reversal check below.
        if (_isShotNavigation &&
                !(_landmarkShot != null && _currentScene.getNextShot(_landmarkShot.getShotID()) == null)) {

            // Shot navigation
            if (_directionReading == DirectionReading.Back) {
                // Reversing from Back, so the lookup restarts from the shot shown now rather than
                // the old landmark.
                _landmarkShot = _currentShot;
            }
            if (_landmarkShot == null) {
                _currentShot = _currentScene.getFirstShot();
                isComicNavigationChanged = true;
            } else {
                _currentShot = _currentScene.getNextShot(_landmarkShot.getShotID());
                isComicNavigationChanged = true;
            }
        } else {
            _isShotNavigation = false;
            _currentShot = null;
            _landmarkShot = null;

            // Get the next scene
            if (_directionReading == DirectionReading.Back) {
                // On reversal the lookup starts from the current scene; otherwise it starts from
                // the stored landmark, which may differ from the current scene.
                _landmarkScene = _currentScene;
            }

            AveScene nextScene = _currentPage.getNextScene(_landmarkScene.getSceneID());
            if (nextScene != null) {

                _currentScene = nextScene;
                isComicNavigationChanged = true;
            } else {
                // Get the next page
                AvePage nextPage = _cinematicScreen.getNextPage(_currentPage.getPageID());
                if (nextPage != null) {
                    _currentPage = nextPage;

                    _currentScene = _currentPage.getFirstScene();
                    if (_currentScene == null) {
                        _currentScene = createSceneForEmptyPage(_currentPage);
                    }

                    _landmarkScene = _currentScene;

                    _currentPageReference = _comic.getPageReference(_currentPage.getPageID());

                    isComicNavigationChanged = true;
                    _isPageChanged = true;
                }
            }
        }

        // Recorded after the move so that the next call can detect a reversal; it is set even when
        // nothing moved.
        _directionReading = DirectionReading.Forward;

        if (isComicNavigationChanged) {
            performComicNavigationChanged();
        }

        // Logged on every call, moved or not, which needs a non-null current page and scene.
        Log.i("ComicNavigationModel", "pageid:" + _currentPage.getPageID());
        Log.i("ComicNavigationModel", "sceneid:" + _currentScene.getSceneID());
    }

    /**
     * Back to one scene (or shot) in the comic
     * If there is no previous scene on the page, moves to the previous page
     */
    public void backOneScene() {
        boolean isComicNavigationChanged = false;
        _isPageChanged = false;

        // Unlike the forward case, a null landmark shot also leaves shot mode, so stepping back
        // through shots needs a landmark. With landmark B among shots A, B, C, getPreviousShot
        // gives A and the step stays in shot mode; with landmark A it falls back to scene
        // navigation.
        if (_isShotNavigation &&
                !(_landmarkShot != null && _currentScene.getPreviousShot(_landmarkShot.getShotID()) == null)
                && _landmarkShot != null) {

            // Shot navigation
            if (_directionReading == DirectionReading.Forward) {
                // Reversing from Forward, so the lookup restarts from the shot shown now; if that
                // is null, the first shot is chosen below.
                _landmarkShot = _currentShot;
            }
            if (_landmarkShot == null) {
                _currentShot = _currentScene.getFirstShot();
                isComicNavigationChanged = true;
            } else {
                _currentShot = _currentScene.getPreviousShot(_landmarkShot.getShotID());
                isComicNavigationChanged = true;
            }
        } else {
            _isShotNavigation = false;
            _currentShot = null;
            _landmarkShot = null;

            // Get the previous scene
            if (_directionReading == DirectionReading.Forward) {
                // On reversal the current scene becomes the starting point of the previous-scene
                // lookup.
                _landmarkScene = _currentScene;
            }

            AveScene previousScene = _currentPage.getPreviousScene(_landmarkScene.getSceneID());
            if (previousScene != null) {

                _currentScene = previousScene;
                isComicNavigationChanged = true;
            } else {
                // Get the previous page
                AvePage previousPage = _cinematicScreen.getPreviousPage(_currentPage.getPageID());
                if (previousPage != null) {

                    _currentPage = previousPage;

                    _currentScene = _currentPage.getLastScene();
                    if (_currentScene == null) {
                        _currentScene = createSceneForEmptyPage(_currentPage);
                    }

                    _landmarkScene = _currentScene;

                    _currentPageReference = _comic.getPageReference(_currentPage.getPageID());

                    isComicNavigationChanged = true;
                    _isPageChanged = true;
                }
            }
        }

        _directionReading = DirectionReading.Back;

        if (isComicNavigationChanged) {
            performComicNavigationChanged();
        }

        Log.i("ComicNavigationModel", "pageid:" + _currentPage.getPageID());
        Log.i("ComicNavigationModel", "sceneid:" + _currentScene.getSceneID());
    }

    public void addComicNavigationListener(AFOnComicNavigationListener listener) {
        // Listeners are stored under their interface type in the list that the constructor
        // creates.
        _listeners.add(AFOnComicNavigationListener.class, listener);
    }

    public void removeComicNavigationListener(AFOnComicNavigationListener listener) {
        _listeners.remove(AFOnComicNavigationListener.class, listener);
    }

    public void performComicNavigationChanged() {
        // Public, so callers may send the current position again. Each listener gets its own event
        // built from the current page ID, scene ID and direction; the shot is not included and
        // must be read through getCurrentShot.
        AFOnComicNavigationListener[] listenerList = _listeners.getListeners(AFOnComicNavigationListener.class);

        for (AFOnComicNavigationListener listener : listenerList) {
            listener.onComicNavigationChanged(new AFComicNavigationChangedEvent(this, _currentPage.getPageID(), _currentScene.getSceneID(), _directionReading));
        }
    }


    /**
     * Order matters here: _comic is needed for the cinematic lookup, and _listeners must exist
     * before setPositionInComic notifies through it. No listener can have been added before this
     * first notification, so callers read the initial position through the getters.
     */
    public AFComicNavigationModel(AveComic comic) {
        _comic = comic;

        // Get the active cinematic for screen on this comic
        _cinematicScreen = _comic.getCinematicByDevice("Screen");

        _listeners = new EventListenerList();

        setPositionInComic(null, null);
    }

}
