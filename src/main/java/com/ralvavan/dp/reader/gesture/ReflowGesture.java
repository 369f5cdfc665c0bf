/*
 * Turns reader gestures into changes to the reflow interface: the title bar, the reflow popup and
 * its spinner, and the browser bar. Gesture begin and end events come in through
 * onCatchBeginGesture and onCatchEndGesture, and global gesture notifications through
 * onGestureHandled. The article title is read from the reflow controller and cached in
 * _articleTitle, which getArticleTitle returns. _isScaleGesture is set when onGestureHandled sees
 * a Scale gesture and cleared on TouchUp; while it is set, long press and confirmed single taps
 * leave the title bar and popup alone. The three non-empty handlers catch any exception and print
 * its stack trace rather than propagate it.
 */
package com.ralvavan.dp.reader.gesture;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SimpleOnCatchEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.dp.reader.reflow.ReflowManager;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.utils.DisplayStateType;

public class ReflowGesture extends SimpleOnCatchEventWellListener implements EventWellLayout.GlobalGestureListener {

    protected ReflowController _reflowController = null;

    protected ReflowManager _reflowManager = null;

    protected ReaderActivity _readerActivity = null;

    protected INavigationManager _guidedNavigationManager = null;

    /**
     * Last title read from the reflow controller. It starts empty, so the first non-empty title
     * seen in onCatchEndGesture counts as a change.
     */
    protected String _articleTitle = "";

    /**
     * Set by onGestureHandled for a Scale gesture and cleared only by TouchUp in
     * onCatchBeginGesture, so it spans the whole pinch until the finger lifts.
     */
    protected boolean _isScaleGesture = false;

    /**
     * Collaborators are stored without checks; a null one fails later inside a handler's try
     * block, where the exception is printed and swallowed.
     */
    public ReflowGesture(ReaderActivity readerActivity, ReflowManager reflowManager, ReflowController reflowController,
            INavigationManager guidedNavigationManager) {
        super();
        _reflowManager = reflowManager;
        _reflowController = reflowController;
        _readerActivity = readerActivity;
        _guidedNavigationManager = guidedNavigationManager;
    }

    /**
     * Returns the cached title, which stays empty until a reflow title has been read by one of the
     * handlers.
     */
    public String getArticleTitle() {
        return _articleTitle;
    }

    @Override
    public void onCatchBeginGesture(LayoutContainer layoutContainer, GestureType type, GestureDirection direction, Point p) {

        try {
            // This if/else chain picks at most one of DoubleTap, LongPress, TouchUp or
            // scroll/scale. SingleTapUpConfirmed is tested separately below.
            if (type.equals(GestureType.DoubleTap)) {
                if (_readerActivity.isBrowserBarShowed()) {
                    _reflowManager.hideBrowserBar(DisplayStateType.ADDING);

                }
                // on zoom, ou on n'affiche pas la barre de title
                if (_guidedNavigationManager.isRunning()) {
                    ReadingMotion rm = _guidedNavigationManager.getDetectedReadingMotion();
                    if (rm != null) {
                        // While guided navigation runs, only these two reading motion types turn
                        // the title bar off; any other type leaves it as it is.
                        if (rm.getType().equals("711")) {
                            _reflowManager.enableTitleBar(false);
                        } else if (rm.getType().equals("712")) {
                            _reflowManager.enableTitleBar(false);
                        }
                    }
                } else if (layoutContainer.isAvailableReadingMotion(p)) {
                    if (_reflowController.isReflowDetected()) {
                        _articleTitle = _reflowController.getArticleTitle();
                        _reflowManager.setTitleBarText(_articleTitle);
                        _reflowManager.setPopupTitle(_articleTitle);
                        _reflowManager.enableTitleBar(true);
                    }
                }
                // The popup is removed on every double tap, whichever branch ran above.
                _reflowManager.removeReflowPopup();

            } else if (type.equals(GestureType.LongPress)) {

                if (layoutContainer.isAvailableReadingMotion(p)) {
                    if (_reflowController.isReflowDetected()) {
                        // The title is cached even during a pinch, but the popup and spinner are
                        // only set up when no scale gesture is in progress.
                        _articleTitle = _reflowController.getArticleTitle();

                        if (!_isScaleGesture) {
                            _reflowManager.enableTitleBar(false);

                            _reflowManager.setPopupTitle(_articleTitle);
                            _reflowManager.enablePopupSpinner(true);
                        }

                    }
                }
            }
            else
                if (type.equals(GestureType.TouchUp)) {
                    _isScaleGesture = false;
                    _reflowManager.enablePopupSpinner(false);
            } else if (type.equals(GestureType.Scale) || type.equals(GestureType.ScrollHorizontal) || type.equals(GestureType.ScrollVertical)) {

                // Scrolling or scaling stops the spinner, hides the browser bar and drops the
                // popup, so nothing stays over moving content.
                _reflowManager.enablePopupSpinner(false);

                if (_readerActivity.isBrowserBarShowed()) {
                    _reflowManager.hideBrowserBar(DisplayStateType.ADDING);
                }

                // on enleve la popup
                _reflowManager.removeReflowPopup();
            }

            if (type.equals(GestureType.SingleTapUpConfirmed)) {
                // Taps are ignored while a navigation or layout animation runs, or while a pinch
                // is still active. Here the title goes to the activity and popup but not to the
                // title bar text.
                if(!layoutContainer.getNavigationManager().isAnimationRunning() && !layoutContainer.getAnimationsManager().isRunning() && !_isScaleGesture ) {
                    _reflowManager.enableTitleBar(false);
                    if (!_reflowController.isReflowDetected()) {
                        _reflowManager.removeReflowPopup();
                    } else {

                        _articleTitle = _reflowController.getArticleTitle();
                        _readerActivity.setArticleTitle(_articleTitle);
                        _reflowManager.setPopupTitle(_articleTitle);

                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCatchEndGesture(LayoutContainer layoutContainer, GestureType type, GestureDirection direction) {

        try {
            // on test si l'on est en deplacement
            if (!layoutContainer.isEndGestureReached()
                    && (type.equals(GestureType.Scale) || type.equals(GestureType.ScrollHorizontal) || type.equals(GestureType.ScrollVertical))) {
                // on ne veut plus afficher le spinner
                _reflowManager.enablePopupSpinner(false);

                if (_readerActivity.isBrowserBarShowed()) {
                    _reflowManager.hideBrowserBar(DisplayStateType.ADDING);
                }

                // on enleve la popup
                _reflowManager.removeReflowPopup();

                // on verifie que l'on est bien encore sur un RM
                if (_guidedNavigationManager.getLastRMDetectEvent() != null && _guidedNavigationManager.getLastRMDetectEvent().getReadingMotion() != null
                        && !_readerActivity.isOriginalSize()) {

                    // A new title is read only in reflow mode with reflow HTML available and
                    // outside original size; the motion is handed to the controller before its
                    // title is read.
                    ReadingMotion readingMotion = _guidedNavigationManager.getLastRMDetectEvent().getReadingMotion();

                    if (_reflowController.isReflowMode() && _reflowController.isAvailableReaderReflowHtml() && !_readerActivity.isOriginalSize()
                            && readingMotion != null) {

                        _reflowManager.enableTitleBar(true);

                        // on met a jour le title
                        _reflowController.setCurrentReadingMotion(readingMotion);
                        String title = _reflowController.getArticleTitle();
                        // UI updates happen only when the title differs from the cached one, so
                        // ending repeated scrolls over the same article does not rewrite the bars.
                        if (!_articleTitle.equals(title)) {
                            _articleTitle = title;
                            _readerActivity.setArticleTitle(_articleTitle);
                            _reflowManager.setTitleBarText(_articleTitle);
                            _reflowManager.setPopupTitle(_articleTitle);
                        }

                    }
                } else {
                    // Runs when there is no last detected reading motion or the reader is at
                    // original size. If the reflow checks above fail, the title bar is left
                    // unchanged.
                    _reflowManager.enableTitleBar(false);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGestureHandled(ITouchEventWell view, GestureType type, GestureDirection direction, Point pPrecision) {

        try {
            // on enleve la popup si l'on tente de scroller a la page suivant/precedente
            if (!_readerActivity.isGlasspaneEnabled() && view instanceof PagerLayoutEventWell && type == GestureType.ScrollHorizontal) {

                _reflowManager.removeReflowPopup();

                if (_readerActivity.isBrowserBarShowed()) {
                    _reflowManager.hideBrowserBar(DisplayStateType.ADDING);
                }
            } else
                if (_readerActivity.isGlasspaneEnabled() && view instanceof PagerLayoutEventWell && type == GestureType.ScrollHorizontal) {

                    _reflowManager.removeReflowPopup();

                }

            // Only this handler sets the flag. It stays true until onCatchBeginGesture receives
            // TouchUp.
            if (type == GestureType.Scale) {
                _isScaleGesture = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No work is done here; end-of-gesture handling lives in onCatchEndGesture.
     */
    @Override
    public void onGestureEnded(ITouchEventWell view, GestureType type, GestureDirection direction) {

    }

}
