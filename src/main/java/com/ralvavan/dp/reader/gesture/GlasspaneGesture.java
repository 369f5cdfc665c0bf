/*
 * Ties touch gestures on the reader layout to the glasspane overlay. A confirmed single tap, when
 * no navigation or animation is running, may toggle the glasspane and then hides all its features.
 * Scale and scroll gestures that end short of the layout's end-gesture limit switch the glasspane
 * to its desired group, while horizontal pager scrolls and scale gestures turn off feature 12 and
 * reset the desired group. A selected comics annotation shows feature 12, and a cleared one hides
 * it. Each gesture handler catches and prints any exception, so a failure skips the rest of that
 * call.
 */
package com.ralvavan.dp.reader.gesture;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.ArrayList;
import java.util.List;

public class GlasspaneGesture extends BarGesture {

    private ReaderActivity _readerActivity;
    private Glasspane _glasspane;
    private int _readingMode;
    private ShouldToggleVisibilityListener _shouldToggleVisibilityListener;

    public GlasspaneGesture(ReaderActivity readerActivity, Glasspane glasspane, GestureDetector.OnGestureListener gestureListener, ShouldToggleVisibilityListener shouldToggleVisibilityListener){
        super(gestureListener);
        _readerActivity = readerActivity;
        _glasspane = glasspane;
        _readingMode = readerActivity.getAveDocument().getReflowSettings().getReadingMode();
        _shouldToggleVisibilityListener = shouldToggleVisibilityListener;
    }

    @Override
    public void onCatchBeginGesture(LayoutContainer layoutContainer, GestureType type, GestureDirection direction, Point p) {
        try{
            // Taps during a running navigation or animation are ignored entirely, so the overlay
            // does not flip mid-transition and no features are hidden.
            if (type.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed) && !layoutContainer.getNavigationManager().isAnimationRunning() && !layoutContainer.getAnimationsManager().isRunning()) {
                layoutContainer.invalidate();
                // The toggle is skipped when the visibility listener refuses it or the gesture
                // listener consumes the tap; a null visibility listener counts as allowing it.
                if ((_shouldToggleVisibilityListener != null && !_shouldToggleVisibilityListener.shouldToggleVisibility(layoutContainer, p))|| (_gestureListener != null && _gestureListener.onSingleTapUp(
                        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) p.x, (float) p.y, 0)))) {
                    // do nothings
                } else {
                    // Because the condition short-circuits, a tap vetoed by the visibility
                    // listener is never passed to onSingleTapUp; the synthetic event carries the
                    // tap point with equal down and event times.
                    _glasspane.toggleVisibilityWithAnimation();
                }
                // Runs whether or not the toggle happened, so every accepted tap closes open
                // features.
                _glasspane.hideAllFeatures();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCatchEndGesture(LayoutContainer layoutContainer, GestureType type, GestureDirection direction) {
        try{
            // Both the glasspane and a gesture listener must be present; with no gesture listener,
            // scale and scroll endings leave the group alone.
            if(_glasspane != null && _gestureListener != null) {
                // When the layout reports the end gesture reached, the group is left unchanged.
                if(!layoutContainer.isEndGestureReached()) {
                    if (type.equals(ITouchEventWell.GestureType.Scale)
                            || type.equals(ITouchEventWell.GestureType.ScrollHorizontal)
                            || type.equals(ITouchEventWell.GestureType.ScrollVertical)) {
                        _glasspane.setDesiredGroupActivatedInsteadOfNoneGroup();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onComicsAnnotationSelected(ComicsAnnotationData pComicsAnnotationData) {
        // A null annotation and one with no selected id are treated alike: feature 12 is disabled
        // and then hidden with an empty ComicsAnnotationData rather than null.
        if(pComicsAnnotationData == null || pComicsAnnotationData.getSelectedAnnotationId() == null){
            List<Integer> tlistId = new ArrayList<Integer>();
            tlistId.add(12);
            _glasspane.disableFeatures(tlistId);

            _glasspane.requestFeatureVisibility(12, false, true, new ComicsAnnotationData());
        }else{
            // The selection is stamped with the document's current right-to-left flag before
            // feature 12 is shown with it.
            pComicsAnnotationData.setIsRightToLeftMode(_readerActivity.getAveDocument().isRightToLeftMode());
            _glasspane.requestFeatureVisibility(12, true, true, pComicsAnnotationData);
        }
    }

    /**
     * Disables the annotations feature and resets the desired group when the pager
     * scrolls horizontally or when a scale gesture is handled.
     */
    @Override
    public void onGestureHandled(ITouchEventWell view, GestureType type, GestureDirection direction, Point pPrecision) {
        try {
            if(view instanceof PagerLayoutEventWell && type == GestureType.ScrollHorizontal){
                List<Integer> listId = new ArrayList<Integer>();
                listId.add(12); // stop annotations
                _glasspane.disableFeatures(listId);

                _glasspane.setDesiredGroup(-1);
            }
            // Scale resets the desired group from any view but disables feature 12 only for the
            // pager.
            if (type == GestureType.Scale) {

                if (view instanceof PagerLayoutEventWell) {
                    List<Integer> listId = new ArrayList<Integer>();
                    listId.add(12); // stop annotations
                    _glasspane.disableFeatures(listId);
                }
                _glasspane.setDesiredGroup(-1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onGestureEnded(ITouchEventWell view, GestureType type, GestureDirection direction) {

    }
}
