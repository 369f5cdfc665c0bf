/*
 * Wraps a LayoutContainer in a FrameLayout so that one page can act as an ILayoutPager, and
 * forwards lifecycle calls such as preload, load, start, pause, resume, unload and destroy to that
 * container. A shared static factory can build an overlay that is stacked on top of the container.
 * updateModel takes in the Page model, refreshes the overlay and pushes the model into the
 * container. initMarkerChannels groups the model's markers by channel, and checkMarkers then
 * activates the first visible marker of each channel and deactivates the one it replaces; unload
 * deactivates them all. The container reports back through OnLoadingListener, and the end of
 * element preloading is relayed to the registered load listener.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.overlay.AbsLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.engine.navigation.overlay.DefaultLayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.engine.navigation.overlay.ILayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.AFIGenItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Implementation of {@link ILayoutPager} to manage a simple page.
 * <p/>
 */
public class LayoutPagerPage extends FrameLayout implements AFIGenItem<Page>, ILayoutPager, LayoutContainer.OnLoadingListener {

    /**
     * Shared by every instance and read each time createResourcesOverlay runs; setOverlayFactory
     * ignores null, so it only becomes null if the protected field is assigned directly.
     */
    protected static ILayoutPagerPageOverlayFactory _overlayFactory = new DefaultLayoutPagerPageOverlayFactory();
    protected LayoutContainer _layoutContainer;
    /**
     * overlay can be display on top of this page.
     */
    protected AbsLayoutPagerPageOverlay _overlay;
    protected Page _model;
    /**
     * Markers grouped by channel ID in model order, with null entries where no element matched. It
     * stays null until initMarkerChannels runs, and is set back to null when a channel's first
     * marker is not ready.
     */
    protected Hashtable<String, ArrayList<LEMarker>> _markerByChannels;
    // Caches whether the page contains video elements (see setAlpha); null means not computed yet.
    Boolean _HACK_hasLEVideoChilds = null;
    /**
     * Currently activated marker per channel ID; checkMarkers adds and removes entries, and unload
     * deactivates and clears every entry.
     */
    private Hashtable<String, LEMarker> _currentMainMarkers = new Hashtable<String, LEMarker>();
    /**
     * Used by onSizeChanged to defer layout work until after the size callback returns.
     */
    protected Handler _handler = SafeHandler.getInstance().createHandler();


    /***
     * A listener which will be notified when the layout elements have finished preloading.
     */
    private ILayoutPager.LayoutPagerLoadListener _onLayoutPagerLoadListener;

    /**
     * Stored exactly as given; this class reads it nowhere else.
     */
    private int _pagerIndex;


    /**
     * {@link LayoutPagerPage} constructor.
     */
    public LayoutPagerPage(Context context) {
        super(context);
        buildUI();
    }


    @SuppressLint("NewApi")
    public void buildUI() {
        // The constructor calls buildUI, so the container exists before any other method runs;
        // registering this page as its loading listener is what makes onFinishedLEPreloading reach
        // the load listener.
        _layoutContainer = new LayoutContainer(getContext());
        _layoutContainer.addOnLoadingListener(this);
        addView(_layoutContainer);
    }

    /**
     * Creates the overlay on the first call and only rebinds its model afterwards; nothing happens
     * while the factory is null. The overlay is added after the container, so it draws above it.
     */
    protected void createResourcesOverlay() {
        if (_overlayFactory != null) {
            if (_overlay == null) {
                _overlay = _overlayFactory.createLayoutPagerPageOverlay(getContext(), _model);
                addView(_overlay);
            } else {
                _overlay.setModel(_model);
            }
            _overlay.setVisibility(VISIBLE);
        }
    }

    /**
     * Rebuilds the channel table on each call. With no model or no markers, the table stays empty
     * and no marker check runs. Markers are matched to the container's elements by ID, so the
     * container's elements must already exist and have bounds for the grouping to be kept.
     */
    public void initMarkerChannels() {
        _markerByChannels = new Hashtable<String, ArrayList<LEMarker>>();
        boolean layoutContainerReady = true;
        if (_model != null && _model.getMarkers() != null) {
            for (LEMarkerDescription markerDesc : _model.getMarkers()) {
                String channelid = markerDesc.getChannelID();
                // Markers with a null or empty channel ID are skipped entirely.
                if (!TextUtils.isEmpty(channelid)) {
                    if (!_markerByChannels.containsKey(channelid)) {
                        ArrayList<LEMarker> markers = new ArrayList<LEMarker>();
                        LEMarker current = getMarkerForDesc(markerDesc);

                        // Reassigned only at the first marker of each new channel, so the value
                        // tested after the loop comes from the first marker of the last new
                        // channel met.
                        layoutContainerReady = current != null && !current.getBounds().isEmpty();

                        markers.add(current);
                        _markerByChannels.put(markerDesc.getChannelID(), markers);
                        continue;
                    }
                    ArrayList<LEMarker> markers = _markerByChannels.get(channelid);
                    // Later markers are appended even when no element matched, which leaves null
                    // entries that computeMainMarker skips.
                    markers.add(getMarkerForDesc(markerDesc));
                }
            }

            // When not ready, the table is dropped, so checkMarkers does nothing until
            // initMarkerChannels succeeds.
            if (layoutContainerReady) {
                resetAnchorsPositions();
                checkMarkers();
            } else {
                _markerByChannels = null;
            }
        }
    }


    public int getPagerIndex() {
        return _pagerIndex;
    }

    public void setPagerIndex(int pagerIndex) {
        this._pagerIndex = pagerIndex;
    }

    /**
     * Does nothing here; initMarkerChannels calls it just before checkMarkers.
     */
    public void resetAnchorsPositions() {

    }

    /**
     * Checks every channel in turn; a null table makes this a no-op.
     */
    public void checkMarkers() {
        if (_markerByChannels != null) {
            Enumeration<String> keys = _markerByChannels.keys();
            while (keys.hasMoreElements()) {
                String channelId = keys.nextElement();
                checkMarkers(channelId);
            }
        }
    }

    /**
     * Switches the active marker only when the computed one differs and is either null or has an
     * action listener. For example, if M1 is active and M2 is now first visible but has no
     * listener, M1 stays active. If no marker is visible, M1 is deactivated and the channel entry
     * is removed.
     */
    private void checkMarkers(String channelID) {
        LEMarker newMainMarker = computeMainMarker(channelID);
        LEMarker currentMarker = _currentMainMarkers.get(channelID);

        AveActionListener l = (newMainMarker != null ? newMainMarker.getAveActionListener() : null);

        if (currentMarker != newMainMarker && (newMainMarker == null || l != null)) {
            if (currentMarker != null) {
                currentMarker.trigerDeactivatedMarker();
            }

            if (newMainMarker != null) {
                newMainMarker.trigerActivatedMarker();
                _currentMainMarkers.put(channelID, newMainMarker);
            } else {
                _currentMainMarkers.remove(channelID);
            }
        }

    }

    /**
     * Returns the first non-null marker in list order that is visible from its parent rect, or
     * null. For example, [null, hidden M1, visible M2] gives M2. The one-element branch gives the
     * same result as the loop. channelID must be a key of the table, because the list lookup is
     * not null-checked.
     */
    protected LEMarker computeMainMarker(String channelID) {
        LEMarker mainMarker = null;
        ArrayList<LEMarker> markers = _markerByChannels.get(channelID);
        if (markers.size() == 1) {
            mainMarker = (markers.get(0) != null && markers.get(0).isVisibleFromParentRect() ? markers.get(0) : null);
        } else {
            for (int i = 0; mainMarker == null && i < markers.size(); i++) {
                if (markers.get(i) != null) {
                    mainMarker = (markers.get(i).isVisibleFromParentRect() ? markers.get(i) : null);
                }
            }
        }

        return mainMarker;
    }

    /**
     * Scans the container's elements linearly for an LEMarker whose description ID equals this
     * one, and returns the first match or null.
     */
    private LEMarker getMarkerForDesc(LEMarkerDescription description) {
        LEMarker markerResult = null;
        String id = description.getID();

        for (int i = 0; markerResult == null && i < _layoutContainer.getLayoutElements().size(); i++) {
            LayoutElement<?> layoutElement = _layoutContainer.getLayoutElements().get(i);

            if (layoutElement instanceof LEMarker) {
                LEMarker marker = (LEMarker) layoutElement;
                if (marker.getLayoutElementDescription().getID().contentEquals(id)) {
                    markerResult = marker;
                }
            }

        }
        return markerResult;
    }


    @Override
    public ComponentStateType getComponentStateType() {
        return _layoutContainer.getComponentStateType();
    }

    @SuppressLint("NewApi")
    @Override
    public void updateModel(Page model) {
        // Reassigning the same instance skips all of this. The overlay is rebound before the
        // container reloads, and the video cache is cleared because the element set changes.
        if (_model != model) {
            _model = model;
            createResourcesOverlay();
            _layoutContainer.updateModel(_model);
            _HACK_hasLEVideoChilds = null;
        }
    }

    @Override
    public void refresh() {
        // Pushes the current model again, bypassing the identity check in updateModel.
        if (_model != null) {
            _layoutContainer.updateModel(_model);
        }
    }

    @Override
    public void onPause() {
        _layoutContainer.onPause();
    }

    @Override
    public void onResume() {
        _layoutContainer.onResume();
    }


    @Override
    public void start() {
        // Restores the quality that onPageTransitionStart lowers before the container starts.
        _layoutContainer.enableQuality();
        _layoutContainer.start();
    }

    public void reinitBounds() {
        _layoutContainer.reinitBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are ignored; otherwise the bounds cover the whole view, for example (0, 0,
        // 1080, 1920).
        if (w != 0 && h != 0) {
            // Init bounds only if there's a change of size
            _layoutContainer.initBounds(new com.ralvavan.dp.reader.model.Constants.Rect(0, 0, w, h));

            _layoutContainer.initPreview(true);

            // Posted so that requestLayout runs after this size callback has returned.
            _handler.post(new Runnable() {
                @Override
                public void run() { // to avoid being reentrant while calling onSizeChanged
                    _layoutContainer.requestLayout();
                    _layoutContainer.setVisibility(VISIBLE); // the container is made visible only once its bounds are set
                }
            });
        }
    }

    @Override
    public LayoutContainer getLayoutContainer() {
        return _layoutContainer;
    }

    @Override
    public Pager getPager() {
        // Always returns null.
        return null;
    }

    @Override
    public void preload(SnapDirectionType direction) {
        _layoutContainer.preload(direction);
    }

    @Override
    public void load() {
        // Registers the container's event listener with the shared event well; unload removes it,
        // so load and unload are expected to come in pairs.
        EventWellLayout.getInstance(getContext()).addViewToReceiveEvents(_layoutContainer.getEventWellListener());

        _layoutContainer.load();
    }


    /**
     * Manage a page transition (before a fling for example).
     */
    @Override
    public void onPageTransitionStart() {
        _layoutContainer.onPageTransitionStart();

        // Lower the rendering quality during the transition
        _layoutContainer.disableQuality();
    }

    @Override
    public void unload(SnapDirectionType direction) {
        // On unload, deactivate the current main markers.
            if (_currentMainMarkers != null) {
                Enumeration<String> keys = _currentMainMarkers.keys();

                while (keys.hasMoreElements()) {
                    String channel = keys.nextElement();
                    if (_currentMainMarkers.get(channel) != null)
                        _currentMainMarkers.get(channel).trigerDeactivatedMarker();
                }

                // After clearing, the next checkMarkers treats every channel as having no active
                // marker.
                _currentMainMarkers.clear();
            }

        _layoutContainer.unload(direction);

        // The event listener is removed only after the container has unloaded.
        EventWellLayout.getInstance(getContext()).removeViewToReceiveEvents(_layoutContainer.getEventWellListener());
    }


    @Override
    @SuppressLint("NewApi")
    public void destroy() {
        // Clearing the model means a later updateModel with the same Page instance is not skipped.
        _layoutContainer.destroy();
        if (_overlay != null) {
            _overlay.destroy();
            removeView(_overlay);
        }
        _overlay = null;
        _model = null;
    }

    @Override
    public void setLayoutPagerLoadListener(ILayoutPager.LayoutPagerLoadListener listener) {
        this._onLayoutPagerLoadListener = listener;
    }

    /**
     * Passes the container itself to the listener; nothing happens if no listener is set.
     */
    public void performLayoutPagerLoadListener() {
        if (this._onLayoutPagerLoadListener != null) {
            _onLayoutPagerLoadListener.onLayoutLoaded(_layoutContainer);
        }
    }

    @Override
    public void onFinishedUnloading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedPreloading(LayoutContainer sender) {
    }


    @Override
    public void onFinishedLoading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedLECreated(
        LayoutContainer sender,
        List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
    }

    @Override
    public void onFinishedLEPreloading(
        LayoutContainer sender,
        List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        // Of the loading callbacks, only element-preloading completion does anything here.
        performLayoutPagerLoadListener();
    }

    @Override
    public void onFinishedLELoading(
        LayoutContainer sender,
        List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
    }

    @Override
    public void onFinishedLEStarting(
        LayoutContainer sender,
        List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, int pageSize) {
        _layoutContainer.onPagerScroll(sender, initialX, initialY, x, y, oldx, oldy, pageSize);
    }

    @Override
    public void setFactorScale(double scale) {
        _layoutContainer.setScaleFactor(scale, 0, 0, true, true);
    }

    @Override
    public boolean next(boolean withAnimation) {
        // withAnimation is not passed on; the container only receives the direction flag, true for
        // next and false in previous, with null.
        return _layoutContainer.changePage(true, null);
    }

    @Override
    public boolean previous(boolean withAnimation) {
        return _layoutContainer.changePage(false, null);
    }

    public static ILayoutPagerPageOverlayFactory getOverlayFactory() {
        return _overlayFactory;
    }

    public static void setOverlayFactory(ILayoutPagerPageOverlayFactory overlayFactory) {
        // A null factory is ignored and the previous one is kept.
        if (overlayFactory != null) {
            _overlayFactory = overlayFactory;
        }
    }

    @Override
    public void initBounds(Constants.Rect parentBounds) {
        _layoutContainer.initBounds(parentBounds);
    }

    /**
     * Overrides setAlpha so that the alpha is not applied when the page contains {@link LEVideo} elements.
     *
     * @param alpha
     */
    @Override
    public void setAlpha(float alpha) {

        // Computed lazily after each model change by scanning every element. If this runs before
        // the container has created its elements, false is cached until the next updateModel
        // clears it.
        if (_HACK_hasLEVideoChilds == null) {

            _HACK_hasLEVideoChilds = false;// default value

            List<LayoutElement<?>> layoutElements = _layoutContainer.getLayoutElements();
            int size = layoutElements.size();
            for (int i = 0; i < size; i++) {
                LayoutElement<?> le = layoutElements.get(i);
                if (le instanceof LEVideo) {
                    _HACK_hasLEVideoChilds = true;
                }
            }
        }

        // A page holding any LEVideo ignores alpha changes entirely.
        if (!_HACK_hasLEVideoChilds) {
            super.setAlpha(alpha);
        }
    }

}
