package com.ralvavan.dp.reader.engine.navigation;
import android.widget.FrameLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.translation.ComicsAnnotationListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionChangedListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetector;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DeviceUtils;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that contains LayoutElements to display
 *
 */
public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

    /**
     * List used to contains all LayoutElements to display
     */
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;

    /**
     * List of object to log the process of loading the LayoutContainer
     */
    protected List<OnLoadingListener> _onLoadingListener;

    private boolean _endGestureReached = false;

    /**
     * Current position of the container of the LayoutElements
     */
    protected Constants.Rect _bounds;

    private int _currentPageIndex;

    private boolean _isLELoaded;

    /**
     * padding vertical, add to the content bounds
     */
    protected double _pageVerticalPadding;

    protected Page _currentPage;

    protected List<OnCatchEventWellListener> _onCatchEventWellListeners;

    protected INavigationManager _navigationManager;

    public int getPageIndexInSpread(Constants.Rect bounds, Page page) {
        if (page instanceof Spread) {
            final Spread spread = (Spread) page;

            double originX = getBoundsWithoutPadding().origin.x;
            final Constants.Point middle = new Constants.Point(bounds.size.width / 2.0, bounds.size.height / 2.0);
            double scale = getScreenFitScale() * getScale();
            int pageIndex = 0;
            int currentPageIndex = 0;
            // the page of the spread that contains the middle of the bounds is the current one
            for (Page p : spread.getPages()) {
                // Each page of the spread is laid side by side from the left edge, sized by its
                // own width times the fit scale times the zoom. For example, two pages 600 wide at
                // a combined scale of 0.5 span 0–300 and 300–600.
                Constants.Rect pageBounds = new Constants.Rect(originX, _pageVerticalPadding, p.getSize().width * scale, p.getSize().height * scale);
                // The test is against the middle of the given bounds' size, not its origin. If no
                // page contains that point, index 0 is returned. If pages overlap, the last
                // matching page wins.
                if (pageBounds.contains(middle)) {
                    currentPageIndex = pageIndex;
                }
                // Advance by the scaled width so the next page starts where this one ends.
                originX += pageBounds.size.width;
                pageIndex++;
            }

            return currentPageIndex;
        }
        // A page that is not a spread is always index 0.
        return 0;
    }

    public int getNumberOfPagesInSpread() {
        // A plain page counts as one page.
        if (_currentPage instanceof Spread) {
            return ((Spread) _currentPage).getNumberOfPages();
        }
        return 1;
    }

    /**
     * Stop the PDF Tiling process
     */
    public void stopPDFTile() {
        // The size is read once, so the list must not change while this loop runs. Only PDF
        // elements are affected.
        int layoutElementsSize = _layoutElements.size();
        for (int i = 0; i < layoutElementsSize; i++) {
            LayoutElement layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof AbsLEPDF) {
                ((AbsLEPDF) layoutElement).stopTile();
            }
        }
    }

    /**
     * Restart the PDF Tiling process
     */
    public void resumePDFTile() {
        int layoutElementsSize = _layoutElements.size();
        for (int i = 0; i < layoutElementsSize; i++) {
            LayoutElement layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof AbsLEPDF) {
                ((AbsLEPDF) layoutElement).resumeTile();
            }
        }
    }

    /**
     * Allow PDF fast render
     *
     * @param enable
     */
    public void enablePDFFastRender(boolean enable) {
        int layoutElementsSize = _layoutElements.size();
        for (int i = 0; i < layoutElementsSize; i++) {
            LayoutElement layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof AbsLEPDF) {
                ((AbsLEPDF) layoutElement).enableFastRender(enable);
            }
        }
    }

    /**
     * Preload tiles depending on screen coordinates
     *
     * @param scale                to preload
     * @param destinationRectangle where we want to preload
     */
    private void preloadTiles(float scale, Constants.Rect destinationRectangle) {
        DeviceUtils.getDisplaySize(getContext());
        Constants.Rect boundedRect = destinationRectangle;

        int layoutElementsSize = _layoutElements.size();
        int locationOnScreen[] = new int[2];
        for (int i = 0; i < layoutElementsSize; i++) {
            LayoutElement layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof AbsLEPDF) {
                // A null destination is passed straight through to each PDF element.
                Constants.Rect leZone = boundedRect;
                if (boundedRect != null) {
                    // compute ref of the LE for the destination zone
                    leZone = new Constants.Rect(boundedRect);
                    // Shift the rect by this container's padding so that it is expressed in the
                    // element's reference.
                    leZone.origin.x -= getPaddingLeft();
                    leZone.origin.y -= getPaddingTop();
                    layoutElement.getLocationOnScreen(locationOnScreen);
                    // A zero-size zone becomes null, so the element gets the same request as when
                    // no zone is given.
                    if (leZone.size.width == 0 && leZone.size.height == 0) {
                        leZone = null;
                    }
                }
                ((AbsLEPDF) layoutElement).preloadRect(scale, leZone);
            }
        }
    }

    /**
     * Compute rect relatively to the possible scale modification / page padding / etc...
     *
     * @param relativeRect rect to compute (can be relative)
     * @return compute rect
     */
    public Constants.Rect computeRelativeRectToScreen(Constants.Rect relativeRect, double scale) {
        return computeRelativeRectToScreen(relativeRect, scale, true);
    }

    public Constants.Rect computeRelativeRectToScreen(Constants.Rect relativeRect, double scale, boolean limitToScaleMax) {
        Constants.Rect zoneWithScale = (Constants.Rect) relativeRect.clone();

        double realScale = scale;
        // The upper clamp applies only when limitToScaleMax is set. Because of the else-if, a
        // scale above the maximum with no limit is kept as it is, and the lower clamp to 1.0 is
        // checked only when the upper clamp did not fire. For example, with a zoom max of 4, scale
        // 6 gives 4, scale 0.5 gives 1, and scale 2 stays 2.
        if (limitToScaleMax && realScale > getZoomMax()) {
            realScale = getZoomMax();
        } else if (realScale < 1.0) {
            realScale = 1.0;
        }

        // Only relative rects are converted. An absolute rect is returned as a clone with its
        // values unchanged, whatever the scale.
        if (zoneWithScale.isRelative()) {
            Constants.Size pageOriginalSize = getOriginalSize();
            // Relative coordinates are fractions of the original page size. For example, x = 0.25
            // on a 800-wide page at scale 2 becomes 400 before padding is added.
            zoneWithScale.origin.x *= pageOriginalSize.width * realScale;
            zoneWithScale.origin.y *= pageOriginalSize.height * realScale;
            zoneWithScale.size.width *= pageOriginalSize.width * realScale;
            zoneWithScale.size.height *= pageOriginalSize.height * realScale;

            // take into account the x padding of the page
            zoneWithScale.origin.x += (getPageHorizontalPadding() * realScale);
            // take into account the y padding of the page
            zoneWithScale.origin.y += (getPageVerticalPadding() * realScale);
        }
        return zoneWithScale;
    }

    public Constants.Rect computeRelativeRectToScreen(Constants.Rect relativeRect, double scale, double zoomMax) {
        Constants.Rect zoneWithScale = (Constants.Rect) relativeRect.clone();

        double realScale = scale;
        // Same conversion as above, but the caller supplies the maximum zoom, and the upper clamp
        // is always applied.
        if (realScale > zoomMax) {
            realScale = zoomMax;
        } else if (realScale < 1.0) {
            realScale = 1.0;
        }

        if (zoneWithScale.isRelative()) {
            Constants.Size pageOriginalSize = getOriginalSize();
            zoneWithScale.origin.x *= pageOriginalSize.width * realScale;
            zoneWithScale.origin.y *= pageOriginalSize.height * realScale;
            zoneWithScale.size.width *= pageOriginalSize.width * realScale;
            zoneWithScale.size.height *= pageOriginalSize.height * realScale;
            // take into account the x padding of the page
            zoneWithScale.origin.x += (getPageHorizontalPadding() * realScale);
            // take into account the y padding of the page
            zoneWithScale.origin.y += (getPageVerticalPadding() * realScale);
        }
        return zoneWithScale;
    }

    /**
     * Propagate loading task in this zone
     */
    public void preloadPDFTiles(Constants.Rect destinationRectangle) {
        // if no destination rectangle, preload the zone reached on each reading zone change
        if (destinationRectangle == null) {
            if (_navigationManager.getNavigator() != null) {
                INavigator navigator = _navigationManager.getNavigator();
                if (navigator instanceof SmartNavigator) {
                    ((SmartNavigator) navigator).setOnReadingMotionChangedListener(new OnReadingMotionChangedListener() {
                        @Override
                        public void onReadingZoneChanged(ReadingZone rz, Constants.Rect zoneRelative, double scale) {
                            // The reading zone arrives in relative coordinates, so it is converted
                            // to screen pixels at the zone's scale, with the default zoom max
                            // limit, before its tiles are requested.
                            Constants.Rect screenRect = computeRelativeRectToScreen(zoneRelative, scale);
                            preloadTiles((float) scale, screenRect);
                            invalidate();
                        }
                    });
                }
            }
        } else {
            // An explicit rectangle is used as it is, in screen coordinates, at the current zoom.
            preloadTiles((float) getScale(), destinationRectangle);
        }
    }

    /**
     * Get the id of the scene where the point is
     *
     * @param p position in the container
     * @return id of the scene
     */
    public String getSceneId(Constants.Point p) {
        // Hit tests use the container bounds' origin with the content size, and the padding offset
        // is passed separately.
        final Constants.Rect pageRect = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
        return ReadingMotionDetector.detectSceneId(this, pageRect, p, new Constants.Size(getPaddingLeft(), getPaddingTop()));
    }

    /**
     * Test if reading motion is available in this container. Does not test cropping info, only reading motions
     *
     * @param p to test
     * @return true if available, false instead
     */
    public boolean isAvailableReadingMotion(Constants.Point p) {
        boolean isHandledRM = false;
        // Without a navigation manager, no reading motion is reported as available.
        if (_navigationManager != null) {
            final Constants.Rect pageRect = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
            isHandledRM = _navigationManager.isAvailableReadingMotion(this, pageRect, p, new Constants.Size(getPaddingLeft(), getPaddingTop()));
        }
        return isHandledRM;
    }

    /**
     * Get the {@link ReadingMotion} of the point p in the container
     *
     * @param p position to test
     * @return Reading motion at the position, or null if not found
     */
    public ReadingMotion getReadingMotion(Constants.Point p) {
        ReadingMotion res = null;

        final Constants.Rect pageRect = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
        final ReadingMotionDetectEvent detectionEvent = ReadingMotionDetector.detectReadingMotion(this, pageRect, p, new Constants.Size(getPaddingLeft(), getPaddingTop()));
        // Null when the detector finds nothing at the point.
        if (detectionEvent != null) {
            res = detectionEvent.getReadingMotion();
        }
        return res;
    }

    public void addOnCatchEventWellListener(OnCatchEventWellListener listener) {
        // Duplicate registrations are ignored, so a listener is notified once per event.
        if (!_onCatchEventWellListeners.contains(listener)) {
            _onCatchEventWellListeners.add(listener);
        }
    }

    public void removeOnEventWellListener(OnCatchEventWellListener listener) {
        _onCatchEventWellListeners.remove(listener);
    }

    public void performCatchBeginGesture(final ITouchEventWell.GestureType gestureType, final ITouchEventWell.GestureDirection gestureDirection, final Constants.Point p) {
        // Reset on every gesture start so that end-of-gesture state from an earlier gesture does
        // not carry over.
        _endGestureReached = false;

        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            listener.onCatchBeginGesture(this, gestureType, gestureDirection, p);
        }

        // Hide the glasspane only after the direct listeners have been told of the gesture start.
        hideGlasspane(gestureType);

        DispatchListenersManager.getInstance().perform(_onCatchBeginGestureEvent, this, gestureType, gestureDirection, p);
    }

    public void performCatchEndGesture(final ITouchEventWell.GestureType gestureType, final ITouchEventWell.GestureDirection gestureDirection) {
        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            listener.onCatchEndGesture(this, gestureType, gestureDirection);
        }

        DispatchListenersManager.getInstance().perform(_onCatchEndGestureEvent, this, gestureType, gestureDirection);

        // The page index is refreshed only after a fling or a scroll, and only when the page under
        // the middle of the view has changed, so listeners hear of each new index once. Taps and
        // other gestures never move the stored index.
        if (_currentPageIndex != getCurrentPageIndexInSpread() && (gestureType == ITouchEventWell.GestureType.Fling || gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical)) {
            _currentPageIndex = getCurrentPageIndexInSpread();
            notifyPageIndexChangeListener(_currentPageIndex);
        }
    }

    /**
     * okToScrollPage starts as true, and the condition keeps it true on each iteration.
     */
    public boolean performHorizontalPageScrolled(float decalX) {
        boolean okToScrollPage = true;
        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            if (okToScrollPage || listener.onCatchHorizontalPageScrolled(this, decalX))
                okToScrollPage = true;
            else
                okToScrollPage = false;
        }
        return okToScrollPage;
    }

    public boolean performVerticalPageScrolled(float decalY) {
        boolean okToScrollPage = true;
        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            if (okToScrollPage || listener.onCatchVerticalPageScrolled(this, decalY))
                okToScrollPage = true;
            else
                okToScrollPage = false;
        }
        return okToScrollPage;
    }

    public void performHorizontalScrollFinished() {
        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            listener.onCatchHorizontalScrollFinished();
        }
    }

    public boolean performPageFlinged(float velocityX, float velocityY) {
        boolean okToFlingPage = true;
        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            if (okToFlingPage || listener.onPageFlinged(velocityX, velocityY))
                okToFlingPage = true;
            else
                okToFlingPage = false;
        }
        return okToFlingPage;
    }


    // Hide the glasspane feature for every gesture except a touch up
    private void hideGlasspane(ITouchEventWell.GestureType gestureType) {
        // A null gesture type also hides the glasspane. Only a touch up leaves it visible.
        if (gestureType == null || gestureType != ITouchEventWell.GestureType.TouchUp) {
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                @Override
                public void dispatch(OnGlasspaneChangeRequest listener) {
                    // Requests that feature 0 be hidden.
                    listener.requestFeatureVisibility(0, false, true, null);
                }
            });
        }
    }

    public void onGuidedReadingStateChanged(boolean isReading) {
        if (isReading) {
            // Entering guided reading clears any annotation selection by taking the null-id path.
            performAnnotationClicked(null, null);
        }
    }

    public boolean performAnnotationClicked(String selectedAnnotationId, ComicsAnnotationListener comicsAnnotationListener) {
        if (selectedAnnotationId != null) {
            if (getPageModel() != null) {
                List<ReadingMotion> readingMotions = getPageModel().getReadingMotions();
                ReadingZone currentReadingZone = null;
                List<ReadingZone> currentReadingZonesMerged = null;

                // Every step of the navigator chain is checked for null, because a page can be
                // shown without a navigator or without a current reading zone.
                if (_navigationManager != null && _navigationManager.getNavigator() != null && _navigationManager.getNavigator().getCurrentRZ() != null) {
                    currentReadingZone = _navigationManager.getNavigator().getCurrentRZ();

                    // An empty merged list is treated like no merged list, so the single current
                    // zone is used instead.
                    if (_navigationManager.getNavigator().getCurrentReadingZonesMerged() != null && !_navigationManager.getNavigator().getCurrentReadingZonesMerged().isEmpty()) {
                        currentReadingZonesMerged = _navigationManager.getNavigator().getCurrentReadingZonesMerged();
                    }
                }

                if (readingMotions != null && !readingMotions.isEmpty()) {
                    Map<String, AnnotationTranslation> annotationTranslations = new HashMap<>();
                    List<String> annotations = new ArrayList<>();

                    for (ReadingMotion rm : readingMotions) {
                        // Without a scene-bound reading zone, translations are gathered from every
                        // reading motion on the page. Otherwise only the zone's own translations
                        // are added, further down.
                        if (currentReadingZone == null || currentReadingZone.getSceneID() == null) {
                            annotationTranslations.putAll(rm.getAllAnnotationTranslations());
                        }

                        // Annotation ids are always gathered from all reading motions, whatever
                        // the current zone.
                        annotations.addAll(rm.getAllAnnotation());
                    }

                    // The data object keeps a reference to this map, so translations added below
                    // are still included.
                    final ComicsAnnotationData data = new ComicsAnnotationData(selectedAnnotationId, annotations, annotationTranslations);

                    if (currentReadingZone != null && currentReadingZone.getSceneID() != null) {
                        if (currentReadingZonesMerged != null) {
                            for (ReadingZone rz : currentReadingZonesMerged) {
                                annotationTranslations.putAll(rz.getAnnotationTranslations());
                                // The first annotation comes from the first merged zone that has
                                // one. The last annotation keeps being overwritten, so the last
                                // zone with an id wins.
                                if (rz.getFirstAnnotationId() != null && data.getFirstAnnotation() == null) {
                                    data.setFirstAnnotation(rz.getFirstAnnotationId());
                                }
                                String lastAnnotationId = rz.getLastAnnotationId();
                                if (lastAnnotationId != null) {
                                    data.setLastAnnotation(lastAnnotationId);
                                }
                            }
                        } else {
                            annotationTranslations.putAll(currentReadingZone.getAnnotationTranslations());
                            data.setFirstAnnotation(currentReadingZone.getFirstAnnotationId());
                            data.setLastAnnotation(currentReadingZone.getLastAnnotationId());
                        }
                    } else if (!annotations.isEmpty()) {
                        // With no scene zone, the range runs from the first to the last annotation
                        // on the page.
                        data.setFirstAnnotation(annotations.get(0));
                        data.setLastAnnotation(annotations.get(annotations.size() - 1));
                    }

                    // Listeners are notified only when the selected id is both on the page and has
                    // a translation. Otherwise the method falls through and returns false.
                    if (annotations.contains(selectedAnnotationId) && annotationTranslations.containsKey(selectedAnnotationId)) {
                        data.setListener(comicsAnnotationListener);
                        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
                            listener.onComicsAnnotationSelected(data);
                        }
                        return true;
                    }
                }
            }
        } else if (ReaderEngineSettings.COMICS_SETTINGS != null) {
            for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
                listener.onComicsAnnotationSelected(null);
            }
        }

        return false;
    }

    /**
     * Interface used to log the change pageSize.
     */
    public interface OnPageSizeListener {
        /**
         * Called when this LayoutContainer has PageSize update
         *
         * @param isOriginalSize true if the size specified is original size, false instead
         * @param pageSize       size of the page for this container
         */
        void onPageSizeChanged(boolean isOriginalSize, Constants.Rect pageSize);
    }

    /**
     * Interface used to store the listener used to know when the page is full loaded.
     */
    public interface OnLoadingListener {
        /**
         * Called when all layoutElements were created
         *
         * @param container       this
         * @param layoutElements  List of LE contained in this container
         */
        void onFinishedLECreated(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        /**
         * Called when all layoutElements were loaded
         *
         * @param container       this
         * @param layoutElements  List of LE contained in this container
         */
        void onFinishedLELoading(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        /**
         * Called when all layoutElements were preloaded
         *
         * @param container       this
         * @param layoutElements  List of LE contained in this container
         */
        void onFinishedLEPreloading(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        /**
         * Called when all layoutElements were start (video, ...)
         *
         * @param container       this
         * @param layoutElements  List of LE contained in this container
         */
        void onFinishedLEStarting(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        /**
         * Called when the unloading is finished
         *
         * @param container this
         */
        void onFinishedUnloading(LayoutContainer container);

        /**
         * Called when all layoutElements were loaded
         *
         * @param container this
         */
        void onFinishedLoading(LayoutContainer container);

        /**
         * Called when all layoutElements were preloaded
         *
         * @param container this
         */
        void onFinishedPreloading(LayoutContainer container);
    }

    protected OnPageSizeListener _onPageSizeListener;

    /**
     * Trigger when the page size is changing
     *
     * @param isOriginalSize is the size set is the page's original size
     * @param newPageSize    new size for the page
     */
    public void performPageSizeChanged(boolean isOriginalSize, Constants.Rect newPageSize) {
        // There is a single page-size listener, and with none set the call does nothing.
        if (_onPageSizeListener != null) {
            _onPageSizeListener.onPageSizeChanged(isOriginalSize, newPageSize);
        }
    }

    public void setOnPageSizeListener(OnPageSizeListener onPageSizeListener) {
        this._onPageSizeListener = onPageSizeListener;
    }

    /**
     * Add a listener
     *
     * @param listener new listener
     */
    public void addOnLoadingListener(OnLoadingListener listener) {
        // Every access to the loading listeners locks on the list itself, so adding and removing
        // listeners while a notification is running stays serialized.
        synchronized (_onLoadingListener) {
            if (!_onLoadingListener.contains(listener)) {
                _onLoadingListener.add(listener);
            }
        }
    }

    /**
     * Remove all the {@link OnLoadingListener}
     */
    public void removeAllOnLoadingListener() {
        synchronized (_onLoadingListener) {
            _onLoadingListener.clear();
        }
    }

    /**
     * Remove a {@link OnLoadingListener}
     *
     * @param listener listener to remove
     */
    public void removeOnLoadingListener(OnLoadingListener listener) {
        synchronized (_onLoadingListener) {
            _onLoadingListener.remove(listener);
        }
    }

    /**
     * Call by the LayoutContainer to advertise to log the creation of the LayoutContainer
     */
    protected void performFinishedLECreated(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        // Direct listeners are notified first, under the lock, and then the global dispatch
        // reaches the OnLoadingListeners registered there.
        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLECreated(this, layoutElements);
            }
        }

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedLECreated(LayoutContainer.this, layoutElements);
            }
        });
    }

    /**
     * Call by the LayoutContainer to advertise to log the loading of the LayoutContainer
     */
    protected void performFinishedLELoading(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLELoading(this, layoutElements);
            }
        }

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedLELoading(LayoutContainer.this, layoutElements);
            }
        });
        // The loaded flag is set only after every listener has been notified.
        _isLELoaded = true;
    }

    /**
     * Call by the LayoutContainer to advertise to log the preloading of the LayoutContainer
     */
    protected void performFinishedLEPreloading(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLEPreloading(this, layoutElements);
            }
        }

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedLEPreloading(LayoutContainer.this, layoutElements);
            }
        });
        // Preloading also counts as loaded.
        _isLELoaded = true;
    }

    /**
     * Call by the LayoutContainer to advertise to log that all LEs are starting
     */
    protected void performFinishedLEStarting(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLEStarting(this, layoutElements);
            }
        }

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedLEStarting(LayoutContainer.this, layoutElements);
            }
        });
        // Starting also marks the elements as loaded.
        _isLELoaded = true;
    }

    /**
     * Call by the LayoutContainer to advertise to log the unloading of the LayoutContainer
     */
    protected void performFinishedUnloading() {
        // Unloading notifies the listeners but leaves the loaded flag untouched.
        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedUnloading(this);
            }
        }

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedUnloading(LayoutContainer.this);
            }
        });
    }

}
