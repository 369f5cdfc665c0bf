/*
 * Puts a SnapView overlay on top of a PagerLayout inside a new FrameLayout and turns page-turn
 * gestures into pager switches. The constructor calls setActivatedDefaultTouchEvent(false) on the
 * pager. Begin-gesture, end-gesture, scroll and fling calls are forwarded to this instance's snap
 * view. A scroll gesture is refused while some listed snap view of the other orientation sits away
 * from screen 2, and a fling is refused while any other listed snap view does. When the snap view
 * leaves screen 2 the pager starts moving one page back or forward, and when the pager finishes a
 * switch the snap view is snapped back to screen 2.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.SnapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to both its own snap view and the pager: SnapView switches drive the pager forward or
 * back, and PagerLayout switches reset the snap view.
 */
public class PagerLayoutTabOverlayEventWell extends PagerLayoutEventWell implements
        SnapView.OnScreenSwitchListener, PagerLayout.OnScreenSwitchListener {

    protected final static int TOUCH_STATE_REST = 0;
    protected final static int TOUCH_STATE_SCROLLING = 1;

    protected FrameLayout _pagerContainer;
    /**
     * Static, so every instance sees every live snap view; entries are added in buildUI and
     * removed while their view is detached from its window.
     */
    protected static List<SnapView> _snapViews = new ArrayList<SnapView>();
    protected LinearLayout _arrowLayout;
    protected LinearLayout.LayoutParams _arrowLayoutParams;
    protected LinearLayout _arrowLayoutR;

    protected int mTouchState = TOUCH_STATE_REST;

    /**
     * This instance's overlay; every forwarded gesture call goes to it, while the static list also
     * holds the snap views of other instances.
     */
    SnapView _snapView;

    public PagerLayoutTabOverlayEventWell(PagerLayout pagerLayout) {
        super(pagerLayout);
        _pagerLayout.setActivatedDefaultTouchEvent(false);
        _pagerLayout.addOnScreenSwitchListener(this);

        // Runs last, after the listener registration, because it moves _pagerLayout into the new
        // container and replaces its layout params.
        buildUI();
    }

    protected void buildUI() {
        Context context = _pagerLayout.getContext();
        _pagerContainer = new FrameLayout(context);

        //initialize the Snapview overlay
        _snapView = new SnapView(context, 50, 1.5f);
        // Switches made by the overlay come back to onScreenSwitched(SnapView, int, int), which
        // turns them into pager moves.
        _snapView.setOnScreenSwitchListener(this);
        _snapView.keepListedWhileAttached(_snapViews);

        FrameLayout.LayoutParams paramsPagerLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The pager fills the container; the overlay is added after it, and FrameLayout draws
        // children in insertion order, so the overlay is drawn above the pager.
        _pagerLayout.setLayoutParams(paramsPagerLayout);

        _pagerContainer.addView(_pagerLayout);
        _pagerContainer.addView(_snapView);
    }

    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return AVEDocument.NavigationModeType.TAB;
    }

    @Override
    public ViewGroup getNewLayout() {
        // Callers must place this container rather than the bare pager, since buildUI made the
        // pager its child.
        return _pagerContainer;
    }

    @Override
    public void actionEventDown() {
        // A scroller that is still running when the finger goes down yields TOUCH_STATE_SCROLLING;
        // otherwise the state is TOUCH_STATE_REST.
        mTouchState = _pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
    }

    @Override
    public boolean actionEventMoveX(MotionEvent event, int deltaX) {
        // Returns true for every move and ignores deltaX.
        return true;
    }

    @Override
    public boolean actionEventMoveY(MotionEvent event, int deltaY) {
        return true;
    }

    @Override
    public void actionEventUp() {
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point startPoint) {
        // Ends true either when a snap view of the other orientation blocks the gesture or when
        // _snapView.beginGesture accepts it; non-scroll gestures and those isHandledScroll rejects
        // give false.
        boolean hasCurrentFirstOrLastScreenActived = false;
        if (isHandledScroll(gestureType, gestureDirection, null)) {
            if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical) {
                // The overlay takes the pager's current orientation before the scan, so a change
                // in the pager's orientation is followed on the next gesture.
                _snapView.setOrientation(_pagerLayout.getOrientation());
                // a snap view of the other orientation that is away from its middle screen blocks the gesture
                for (SnapView s : _snapViews) {
                    // Vertical scrolls are checked against orientation 0 views and horizontal
                    // scrolls against orientation 1 views; unlike fling, this scan does not skip
                    // _snapView.
                    if (gestureType == ITouchEventWell.GestureType.ScrollVertical) {
                        if (s.getOrientation() == 0 && s.getCurrentScreen() != 2)
                            hasCurrentFirstOrLastScreenActived = true;
                    } else if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal) {
                        if (s.getOrientation() == 1 && s.getCurrentScreen() != 2)
                            hasCurrentFirstOrLastScreenActived = true;
                    }
                }
                // The overlay is asked to start the gesture only when nothing blocked it.
                if (!hasCurrentFirstOrLastScreenActived)
                    hasCurrentFirstOrLastScreenActived = _snapView.beginGesture(gestureType, gestureDirection, startPoint);
            }
        }
        return hasCurrentFirstOrLastScreenActived;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        // Forwarded unconditionally, even when beginGesture was blocked and never reached the
        // overlay.
        return _snapView.endGesture(gestureType, gestureDirection);
    }

    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent motionEvent, float offset) {

        // Offsets go to the overlay only; the pager moves when the overlay reports a switch.
        return _snapView.scrollHorizontal(motionEvent, offset);
    }

    @Override
    public ITouchEventWell.GestureReturn scrollVertical(MotionEvent motionEvent, float offset) {

        return _snapView.scrollVertical(motionEvent, offset);
    }

    @Override
    public boolean fling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
        boolean valReturn = false;
        // Any other listed snap view that is away from screen 2 cancels the fling with false; this
        // instance's own view is skipped here.
        for (SnapView s : _snapViews) {
            if (s != _snapView) {
                if (s.getCurrentScreen() != 2)
                    return false;
            }
        }
        // Only the velocities are passed on; the overlay gets null motion events.
        valReturn = _snapView.fling(null, null, velocityX, velocityY);
        return valReturn;
    }

    @Override
    public void onScreenSwitched(SnapView sender, int screen, int previousScreen) {
        int currentScreen = _pagerLayout.getCurrentScreen();
        // Screen 2 is where the overlay is put back after every pager switch, so reaching it never
        // moves the pager.
        if (screen == 2) {
            return;
        }
        // The direction comes from the screen numbers. For example, going from 2 to 1 moves the
        // pager from page 4 to 3, and going from 2 to 3 moves it to 5; equal numbers do nothing.
        if (previousScreen > screen) {
            _pagerLayout.performScreenBeginSwitching(this, currentScreen - 1);
        } else if (previousScreen < screen) {
            _pagerLayout.performScreenBeginSwitching(this, currentScreen + 1);
        }
    }

    @Override
    public void onScreenSwitched(PagerLayout sender, int screen, ITouchEventWell gestureEvent) {
        // Re-centres the overlay whatever screen the pager reached; if that snap is reported back,
        // the screen == 2 guard keeps it from moving the pager again.
        _snapView.snapToScreen(2);
    }

    @Override
    public void onScreenBeginSwitching(PagerLayout sender, int screen, ITouchEventWell gestureEvent) {
    }

    @Override
    public void onScreenReturnToCurrent(PagerLayout sender, int screen, ITouchEventWell gestureEvent) {
    }

    @Override
    public boolean onScreenScrolled(PagerLayout sender, int screen, ITouchEventWell gestureEvent, float advancement) {
        // Returns true for every scroll step and ignores advancement.
        return true;
    }

    @Override
    public boolean onScreenFlinged(float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onHorizontalScrollFinished() {
    }

    @Override
    public void onSwitchStart(SnapView sender, int screen) {
    }

    @Override
    public void onSwitchCanceled(SnapView sender, int screen) {
    }

}
