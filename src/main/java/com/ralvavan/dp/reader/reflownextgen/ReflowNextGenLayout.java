/*
 * Hosts the single WebView owned by the NextGen service and turns its "go to PDF" requests into a
 * callback carrying the tap's screen position. On construction it registers itself with the
 * service, takes the shared WebView, detaches it from any earlier parent and adds it hidden. A
 * touch listener on the WebView records the touch-down point, and onGoToPdf combines it with the
 * WebView's screen location. release must be called to detach the WebView and unregister, so
 * another layout can take it.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.listener.OnNativeRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ReflowNextGenLayout
 *
 * View class that just display the webView get from the NextGen service.
 *
 */
public class ReflowNextGenLayout extends FrameLayout implements OnNativeRequestListener {

    /**
     * Duplicate-free list, guarded by the synchronized add and remove methods.
     */
    private List<ReflowNextGenLayoutListener> _reflowNextGenLayoutListeners;

    private WebView _webView;

    /**
     * Last touch-down position inside the WebView, used by onGoToPdf.
     */
    private int _clickX, _clickY;

    /**
     * Tracks whether the fade-out animation was applied, so animated calls do not replay the same
     * fade.
     */
    private boolean _contentFadedOut;

    public interface ReflowNextGenLayoutListener {
        /**
         * This method allow the object that implements it to register when the user wants to switch to PDF mode
         *
         * @param articleNumber The article number
         * @param hitPoint The click position on screen
         * @param mustDisplay
         */
        void goToPdf(final String articleNumber, final Point hitPoint, final boolean mustDisplay);
    }

    public ReflowNextGenLayout(Context context) {
        super(context);
        _reflowNextGenLayoutListeners = new ArrayList<>();
        initialize();
        buildUI();
    }

    public ReflowNextGenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _reflowNextGenLayoutListeners = new ArrayList<>();
        initialize();
        buildUI();
    }

    public ReflowNextGenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _reflowNextGenLayoutListeners = new ArrayList<>();
        initialize();
        buildUI();
    }

    /**
     * Initialize the variables
     */
    private void initialize() {
        // The service keeps this layout as a listener until release removes it.
        ReflowNextGenServiceImpl.getInstance().addOnNativeRequestListener(this);
    }

    /**
     * Build the view in order to have a ready layout
     */
    private void buildUI() {
        setLayoutTransition(new LayoutTransition());
        setBackgroundColor(0xFFFFFFFF);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Get the already existing webView
        _webView = ReflowNextGenServiceImpl.getInstance().getWebView();
        // The WebView is shared, and adding a view that still has a parent throws, so it is
        // detached from any previous layout first.
        removeWebView();

        _webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The content starts hidden without animation; callers reveal it with showContent.
        showContent(false, false);

        // Remember the touch-down position to compute the click point
        _webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    _clickX = (int) event.getX();
                    _clickY = (int) event.getY();
                }
                // Not consuming the event lets the WebView handle the touch normally.
                return false;
            }
        });
        addView(_webView);
    }

    /**
     * Detach the webView and unregister the listeners
     */
    public void release() {
        // Detaching here lets another layout adopt the same WebView later.
        removeWebView();

        if (ReflowNextGenServiceImpl.getInstance() != null) {
            ReflowNextGenServiceImpl.getInstance().removeOnNativeRequestListener(this);
        }

        if (_reflowNextGenLayoutListeners != null) {
            _reflowNextGenLayoutListeners.clear();
        }
    }

    private void removeWebView() {
        if (_webView != null) {

            ViewParent parent = _webView.getParent();
            // The parent is assumed to be a ViewGroup when the cast runs.
            if (parent != null) {
                ((ViewGroup) parent).removeView(_webView);
            }
        }

    }

    @Override
    public void onGoToPdf(String articleNumber) {
        if (_reflowNextGenLayoutListeners != null) {
            // Compute the click offset from the screen
            int[] location = new int[2];
            _webView.getLocationOnScreen(location);

            // Screen position of the last touch-down, e.g. WebView at (0,80) and touch at (100,50)
            // gives (100,130).
            Point p = new Point(location[0] + _clickX, location[1] + _clickY);

            for (ReflowNextGenLayoutListener reflowNextGenLayoutListener : _reflowNextGenLayoutListeners) {
                // Every listener is told to display the PDF, so mustDisplay is always true from
                // this path.
                reflowNextGenLayoutListener.goToPdf(articleNumber, p, true);
            }
        }
    }

    /**
     * The remaining service requests need no action in this layout.
     */
    @Override
    public void isAtArticle(String articleNumber) {
    }

    @Override
    public void onGetBookmarks() {
    }

    @Override
    public void onAddBookmark(String articleNumber) {
    }

    @Override
    public void onDeleteBookmark(String articleNumber) {
    }

    /**
     * The animated path fades with an animation and leaves visibility untouched, while the
     * immediate path only toggles visibility.
     */
    public void showContent(boolean showContent, boolean animate) {
        if (_webView != null) {
            if (animate) {
                Animation anim = null;
                // A fade runs only when the requested state differs from the recorded one, so
                // repeated calls do nothing.
                if (showContent && _contentFadedOut) {
                    anim = AnimationUtils.loadAnimation(getContext(), R.anim.afdpreader_simple_fadein);
                }
                if (!showContent && !_contentFadedOut) {
                    anim = AnimationUtils.loadAnimation(getContext(), R.anim.afdpreader_simple_fadeout);
                }
                if (anim != null) {
                    // Fill-after keeps the WebView at the final alpha once the animation ends.
                    anim.setFillAfter(true);
                    _webView.startAnimation(anim);
                    _contentFadedOut = !showContent;
                }
            } else {
                // show or hide without animation
                if (showContent && _webView.getVisibility() != VISIBLE) {
                    // Setting visibility only when it changes avoids redundant layout and redraw
                    // requests.
                    _webView.setVisibility(VISIBLE);
                }

                if (!showContent && _webView.getVisibility() != INVISIBLE) {
                    _webView.setVisibility(INVISIBLE);
                }
            }
        }
    }

    // =========
    // Listeners
    /**
     * Add a listener to the broadcaster
     *
     * @param listener - ReflowNextGenLayoutListener
     */
    public synchronized void addReflowNextGenLayoutListener(ReflowNextGenLayoutListener listener) {
        // Null and duplicate listeners are ignored, so each gets one goToPdf call per request.
        if (listener != null && !_reflowNextGenLayoutListeners.contains(listener)) {
            _reflowNextGenLayoutListeners.add(listener);
        }
    }

    /**
     * Remove a listener to the broadcaster
     *
     * @param listener - ReflowNextGenLayoutListener
     */
    public synchronized void removeReflowNextGenLayoutListener(ReflowNextGenLayoutListener listener) {
        // Removing an absent or null listener does nothing.
        if (listener != null && _reflowNextGenLayoutListeners.contains(listener)) {
            _reflowNextGenLayoutListeners.remove(listener);
        }
    }
}
