/*
 * Shows a single layout element, built from a serialized description in the launch intent, filling
 * the screen inside an event well that routes gestures to it. onCreate reads the description and
 * builds the UI; if the factory throws, the activity finishes at once and the element stays null,
 * which every later callback checks. Loading waits for the first global layout pass, so the
 * element has real bounds before it starts. On finish, the element's saved state, or null, is
 * broadcast to all registered finished-listeners.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.events.DispatchEvent1;
import com.ralvavan.events.DispatchListenersManager;

public class FullscreenLEActivity extends Activity {

    public static final String LOG_TAG = "FullscreenLEActivity";
    /**
     * Intent parameter, LayoutElementDescription for launching fullscreen
     */
    public static final String EXTRA_DESCRIPTION = "leDescription";

    private EventWellLayout _eventWell;
    /**
     * Null when the factory failed; onDestroy, finish and onConfigurationChanged skip all element
     * work in that case.
     */
    private LayoutElement<?> _layoutElement;
    private LayoutElementDescription _description;
    /**
     * Guards loadManually so it runs only once, because the global layout listener fires on every
     * layout pass.
     */
    private boolean _leStarted = false;

    private void buildUI() {
        _eventWell = new EventWellLayout(this);
        LinearLayout.LayoutParams ewLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ewLParams.weight = 1;
        _eventWell.setLayoutParams(ewLParams);

        try {
            _layoutElement = LayoutElementFactory.getLayoutElement(_description, this);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Couldn't launch the specified LE in fullscreen, aborting fullscreen. Caused by:");
            e.printStackTrace();
            // Finishing here leaves _layoutElement null, so onCreate returns early instead of
            // animating a view that does not exist.
            finish();
            return;
        }

        _layoutElement.setInFullscreen(true);
        _layoutElement.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Copies the current position and size into the element's bounds rect on each
                // layout pass, so they follow resizes and rotations.
                Constants.Rect bounds = _layoutElement.getBounds();
                bounds.origin.x = _layoutElement.getLeft();
                bounds.origin.y = _layoutElement.getTop();
                bounds.size.width = _layoutElement.getWidth();
                bounds.size.height = _layoutElement.getHeight();

                if (!_leStarted) {
                    _layoutElement.loadManually();
                    _leStarted = true;
                }
            }
        });

        // Registers the element's own gesture listener with the well so touches reach it while in
        // fullscreen.
        _eventWell.addViewToReceiveEvents(_layoutElement.getEventWellListener());
        _eventWell.addView(_layoutElement);
        setContentView(_eventWell);
    }

    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        _description = (LayoutElementDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);
        buildUI();
        if (_layoutElement == null) {
            return;
        }

        // Animate appearance
        _layoutElement.setVisibility(View.INVISIBLE);
        _layoutElement.setVisibilityWithAnimation(View.VISIBLE, 500);

    }

    public void onDestroy() {
        if (_layoutElement != null) {
            // Unloads before destroying, following the element's lifecycle order.
            _layoutElement.onUnload();
            _layoutElement.onDestroy();
        }
        super.onDestroy();
    }

    public void finish() {
        super.finish();
        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0, 0);
        // Every listener registered for FullscreenLEActivityFinishedListener receives the
        // element's saved state, or null when no element was created.
        DispatchListenersManager.getInstance().perform(
                new DispatchEvent1<FullscreenLEActivityFinishedListener, LayoutElementState>(FullscreenLEActivityFinishedListener.class) {

                    @Override
                    public void dispatch(FullscreenLEActivityFinishedListener listener, LayoutElementState state) {
                        listener.onFullscreenActivityFinished(state);
                    }
                }, _layoutElement == null ? null : _layoutElement.saveInstanceState());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (_layoutElement == null) {
            return;
        }
        // Re-applies match-parent params and forces a layout so the element fills the screen again
        // in the new configuration; the global layout listener then refreshes its bounds.
        _layoutElement.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _layoutElement.forceLayout();
    }

    /**
     * FullscreenLEActivity Finished Listener
     */
    public interface FullscreenLEActivityFinishedListener {
        /**
         * state is null when the fullscreen element could not be created.
         */
        void onFullscreenActivityFinished(LayoutElementState state);
    }

    /**
     * Fullscreen requests listener
     */
    public interface FullscreenLEActivityRequestListener {
        /**
         * Fullscreen requested listener, launched with a given start intent
         * 
         * @param layoutElement
         * @param startIntent
         * @param requestCode
         * @param transition
         */
        void onFullscreenActivityRequest(LayoutElement<?> layoutElement, Intent startIntent, int requestCode, int transition);

        /**
         * Internal fullscreen requested listener, launched from a single LayoutElement
         * 
         * @param layoutElement
         */
        void onFullscreenActivityRequest(LayoutElement<?> layoutElement);
    }

}
