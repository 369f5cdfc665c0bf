/*
 * Hosts a comic player screen that switches between a page-by-page reader and a grid of page
 * thumbnails, with an information overlay shown over the reader until it is tapped. After
 * construction, startComic or resumeComic must be called to hand the comic to both viewers;
 * resumeComic replays a mode saved in AFPlayerState. The frame listens to both child viewers:
 * picking a thumbnail repositions the reader and returns to it, and the reader's page request
 * swaps in the thumbnails. The _isViewPageActivated flag records which viewer is attached, and
 * getPlayerState reports the current mode for saving.
 */
package com.ralvavan.playerscreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.playerscreen.AFPlayerState.PlayerScreenMode;
import com.ralvavan.playerscreen.pagesview.AFViewerPages;
import com.ralvavan.playerscreen.screenview.AFPlayerView;
import com.ralvavan.playerscreen.screenview.information.AFPlayerInformation;
import com.ralvavan.utils.players.PlayerSettings;
import com.ralvavan.xml.screen.AveComic;

/**
 * buildUI registers this frame as the listener on each child view, so the callbacks at the end of
 * the class are how the child viewers ask to switch views.
 */
public class AFPlayerMainFrame extends FrameLayout implements AFViewerPages.OnPageSelectionListener, AFPlayerView.OnViewerPageListener, PlayerSettings.OnPlayerSettingsListener, View.OnClickListener {

    /**
     * Le contexte
     */
    private Context _context;

    /**
     * Le viewer du player
     */
    private AFPlayerView _playerView;

    /**
     * Les informations sur le comic pour la première page
     */
    private AFPlayerInformation _playerViewInformation;

    /**
     * Le viewer des pages
     */
    private AFViewerPages _playerViewPages;

    /**
     * Y a t-il le viewer de page visible
     */
    private boolean _isViewPageActivated;

    /**
     * LE xml du comic
     */
    private AveComic _comic;

    /**
     * Le path du comic
     */
    private String _dirPathComic;

    /**
     * Creates three child views but attaches only the reader and the overlay. The overlay is added
     * second, so the frame draws it on top of the reader; the thumbnail viewer stays detached
     * until showViewerPages.
     */
    private void buildUI() {
        _playerView = new AFPlayerView(_context);
        _playerView.setOnViewerPageListener(this);

        _playerViewPages = new AFViewerPages(_context);
        _playerViewPages.setOnPageSelectionListener(this);

        _playerViewInformation = new AFPlayerInformation(_context);
        _playerViewInformation.setOnClickListener(this);

        addView(_playerView);
        addView(_playerViewInformation);

    }

    public AFPlayerMainFrame(Context context) {
        super(context);

        _context = context;
        // Must be false before buildUI, because the thumbnail viewer is not attached yet and
        // showViewerPages relies on this flag to attach it once.
        _isViewPageActivated = false;

        buildUI();
    }

    public void startComic(AveComic comic, String dirPathComic, String pageID, String sceneID) {
        _comic = comic;
        _dirPathComic = dirPathComic;

        // Both viewers need the comic before navigation starts, so this order is required.
        _playerViewPages.setComic(_comic, _dirPathComic);
        _playerView.setComic(_comic, _dirPathComic, pageID, sceneID);

        _playerView.startGuidedNavigation();
    }

    public void resumeComic(AveComic comic, String dirPathComic, String pageID, String sceneID, AFPlayerState a_playerState) {
        _comic = comic;
        _dirPathComic = dirPathComic;

        _playerViewPages.setComic(_comic, _dirPathComic);
        _playerView.setComic(_comic, _dirPathComic, pageID, sceneID);

        Log.e("PlayerScree", "setPlayerState");
        // Replays the saved mode. Any mode other than Pages or FreeNavigation falls back to guided
        // navigation from pageID and sceneID.
        if (a_playerState.getPlayerMode().equals(PlayerScreenMode.Pages)) {
            // Works on a fresh frame because the flag is still false; the overlay is removed along
            // with the reader.
            showViewerPages(a_playerState.getPageIDForPagesMode());
        } else if (a_playerState.getPlayerMode().equals(PlayerScreenMode.FreeNavigation)) {
            // Restores the saved pan and zoom. The following showViewerPlayer does nothing unless
            // the thumbnails were already shown.
            _playerView.startFreeNavigation(a_playerState.getXForFreeNavigation(), a_playerState.getYForFreeNavigation(), a_playerState.getZoomForFreeNavigation());
            showViewerPlayer();
        } else { // GuidedNavigation
            _playerView.startGuidedNavigation();
            showViewerPlayer();
        }

    }

    public float getXInFreeNavigation() {
        return _playerView.getXInFreeNavigation();
    }

    public float getYInFreeNavigation() {
        return _playerView.getYInFreeNavigation();
    }

    public float getZoomInFreeNavigation() {
        return _playerView.getZoomInFreeNavigation();
    }

    public String getCurrentPageID() {
        return _playerView.getCurrentPageID();
    }

    public String getCurrentSceneID() {
        return _playerView.getCurrentSceneID();
    }

    public String getCurrentComicTitle() {
        return _comic != null ? _comic.getComicTitle() : null;
    }

    /**
     * FreeNavigation is checked last, so it wins: with the thumbnails shown and the reader in free
     * mode, this returns FreeNavigation rather than Pages.
     */
    public PlayerScreenMode getPlayerState() {
        PlayerScreenMode playerMode = PlayerScreenMode.GuidedNavigation;
        if (IsViewPagesActivated()) {
            playerMode = PlayerScreenMode.Pages;
        }

        if (_playerView.isModeFreeNavigation()) {
            playerMode = PlayerScreenMode.FreeNavigation;
        }

        return playerMode;

    }

    /**
     * Logs heap use before and after releasing both viewers' memory and requesting a collection,
     * so the two log lines show how much was freed.
     */
    public void freeMemory() {
        AFPlayerUtils.logHeap(this.getClass());
        _playerView.releaseMemory();
        _playerViewPages.releaseMemory();
        System.gc();
        AFPlayerUtils.logHeap(this.getClass());
    }

    public boolean IsViewPagesActivated() {
        return _isViewPageActivated;
    }

    public boolean IsFreeNavigationActivated() {
        return _playerView.isModeFreeNavigation();
    }

    /**
     * Indique si le player est pret
     */
    public boolean isPlayerReady() {
        return _playerView.isPlayerReady();
    }

    /**
     * Sauvegarde la position courante dans le comic
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // The base state is nested in a Bundle under viewState, next to the page and scene ids.
        // onRestoreInstanceState must unwrap viewState before calling super, which would otherwise
        // receive this Bundle instead of its own state.
        Parcelable p = super.onSaveInstanceState();

        // On sauvegarde la page actuelle
        Bundle bundle = new Bundle();
        bundle.putString("pageID", _playerView.getCurrentPageID());
        bundle.putString("sceneID", _playerView.getCurrentSceneID());
        bundle.putParcelable("viewState", p);

        return bundle;
    }

    /**
     * Restore la position dans le comic
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;

        // On repositionne le player sur la page et la scene sauvegardees
        String pageID = bundle.getString("pageID");
        String sceneID = bundle.getString("sceneID");

        // Restores only the page and scene. The mode and the free-navigation pan and zoom are not
        // part of this saved state.
        _playerView.setPositionInComic(pageID, sceneID);

        super.onRestoreInstanceState(bundle.getParcelable("viewState"));
    }

    public void showViewerPages(String pageID) {
        // The flag guard keeps a second call from adding the thumbnail viewer twice. The reader's
        // page memory is dropped first to make room, and thumbnails are reloaded only if they were
        // released earlier.
        if (!IsViewPagesActivated()) {
            _playerView.releaseMemoryPage();

            System.gc();
            loadThumbPagesIfFreeMemory();

            _playerViewPages.setPosition(pageID);

            // The overlay is removed for good here, because showViewerPlayer does not add it back.
            removeView(_playerViewInformation);
            removeView(_playerView);
            addView(_playerViewPages);

            _isViewPageActivated = true;
        }
    }

    public void showViewerPlayer() {
        // Does nothing when the reader is already shown.
        if (IsViewPagesActivated()) {
            System.gc();

            removeView(_playerViewInformation);
            addView(_playerView);

            _playerViewPages.bringToFront();
            _playerViewPages.removeFromParent();

            _isViewPageActivated = false;
        }
    }

    public void loadPageIfFreeMemory() {
        _playerView.loadPageIfReleased();
    }

    public void loadThumbPagesIfFreeMemory() {
        if (_playerViewPages.isReleasedMemory()) {
            _playerViewPages.refreshUI();
        }
    }

    @Override
    public void onPageSelectionChanged(String pageID, String sceneID) {
        // The reader is repositioned before it is reattached, so it appears on the selected page
        // and scene.
        _playerView.setPositionInComic(pageID, sceneID);
        showViewerPlayer();
    }

    @Override
    public void OnViewerPageActived(String pageID, String sceneID) {
        showViewerPages(pageID);
    }

    @Override
    public void onPlayerSettingsChanged(PlayerSettings playerSettings) {
        _playerView.setDisplayMask(playerSettings.isDisplayMask());
        _playerView.setTrackballActivate(playerSettings.isKeypadActivated());
        // Forces a redraw so that the new mask setting shows at once.
        _playerView.invalidate();
    }

    @Override
    public void onClick(View v) {

        // Tapping the overlay dismisses it; clicks from other views are ignored.
        if (v == _playerViewInformation) {
            _playerViewInformation.bringToFront();
            _playerViewInformation.removeFromParent();
        }
    }
}
