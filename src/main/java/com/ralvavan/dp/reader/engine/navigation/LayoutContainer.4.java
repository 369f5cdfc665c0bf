package com.ralvavan.dp.reader.engine.navigation;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.readingmotion.ReflowDetector;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

    private boolean _preloaded = false;

    private boolean _forceLoadBackground = true;

    private boolean _loadedBackground = false;

    protected Page _currentPage;

    // current page index in spread. in pdf mode, a whole spread is displayed
    // in one pager item, so we need to know the position of the page in it
    private int _currentPageIndex;

    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;

    private HashMap<String, LayoutElement<?>> _childrenCollection;

    private LEPDF _optimisationBackground;

    protected SnapDirectionType _snapArticleDirection;

    protected PreviewConstraint _previewSize;

    private ILayoutPager.ComponentStateType _stateType;

    private Runnable _postLoad;

    /**
     * Indicate if the preview bitmap is loaded
     */
    private boolean _isLoadedPreview;

    /**
     * Indicate if the {@link #start()} method has been called since the last
     * unload or destroy
     */
    private boolean _isOnStartCalled;

    /**
     * Used to know if layout elements have been added to layout container
     */
    private boolean _isLEAdded;

    /**
     * Used to know if layout elements are loaded
     */
    private boolean _isLELoaded;

    /**
     * Indicate if the layout container has been started
     */
    private boolean _isStarted;

    private BackgroundLoadThread _bakcgroundLoadThread;

    private LoadLEBackgroundThread _leBackgroundLoadThread;

    private LayoutContainerOnlyLoadThread _layoutContainerLoadThread;

    private final List<Constants.Rect> _debugZone = new ArrayList<Constants.Rect>();

    protected OnPageSizeListener _onPageSizeListener;

    private GlassPanView _glassPanView;

    protected List<OnCatchEventWellListener> _onCatchEventWellListeners;

    private final ReflowDetector _reflowDetector;

    protected ImageView _backGroundThumbView;

    protected RectMask _navigationMask;

    /*
     * ****************************************************************************
     * *****************************
     * ****************************************
     * LifeCycle
     * *****************************
     * ****************************************************************
     * ****************************************************************
     */
    public void start() {

        // Running off the main thread is not blocked here; it only dumps a stack trace so that the
        // wrong caller shows up in the log.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Thread.dumpStack();
        }

        // With no page bound, the container is still marked as started and its elements can still
        // start.
        if (_currentPage != null) {
            _currentPage.getStatus().setCurrentPage(true);
            if (Debug.LOGENABLED)
                Log.i("LayoutContainer", "--Start " + (this instanceof SubLayoutContainer ? "SublayoutContainer" : "LayoutContainer") + " : parent article ID ("
                        + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
        }

        // The state has to be Started before the pending actions run, since those actions may
        // depend on it.
        _stateType = ILayoutPager.ComponentStateType.Started;

        launchPendingActions();

        performFinishedLEStarting(_layoutElements);

        // the laycontainer and contents are started
        _isStarted = true;

        // start the layout elements once, after they have been added
        if (_isLEAdded && !_isOnStartCalled) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.start();
            }
            _isOnStartCalled = true;

            initMarkerChannels();
        }

        // Reflow detection is on only between start() and unload(), where it is switched off
        // again.
        _reflowDetector.setReflowDetectorActivation(true);
    }

    /*
     * Pauses the loading thread and the layout elements when pages are about to change.
     */
    public void onPageTransitionStart() {

        // The load thread is only paused, not cancelled, so it can resume if the transition leaves
        // this page current.
        if (_layoutContainerLoadThread != null) {
            _layoutContainerLoadThread.pause();
        }

        // The element list is locked here and in the other lifecycle callbacks because it is also
        // used off the main thread.
        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.pause();
            }
        }
    }

    public void unload(SnapDirectionType direction) {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            Thread.dumpStack();
        }
        _stateType = ILayoutPager.ComponentStateType.Unloaded;

        if (_currentPage != null) {
            _currentPage.getStatus().setCurrentPage(false);
            if (Debug.LOGENABLED)
                Log.i("LayoutContainer", "--Unload " + (this instanceof SubLayoutContainer ? "SublayoutContainer" : "LayoutContainer") + " : parent article ID ("
                        + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        }
        // Dropping the pending post-load action stops it from running against a page that is no
        // longer shown.
        _postLoad = null;

        // The direction is stored so the next load knows which way the reader left this page.
        _snapArticleDirection = direction;

        // Clearing this flag lets the next start() start the elements again. They stay added, so
        // they are not rebuilt.
        _isOnStartCalled = false;

        removeBottomOffset();

        _onPageSizeListener = null;

        // Listeners are dropped on unload, so whoever needs events again must register after the
        // next load.
        _onCatchEventWellListeners.clear();

        EventWellLayout eventWell = EventWellLayout.getInstance(getContext());

        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                // Each element is detached from the shared event well before it unloads, so it
                // stops receiving touches.
                eventWell.removeViewToReceiveEvents(layoutElement.getEventWellListener());
                layoutElement.unload();
            }
        }

        reinitBounds();

        // on notifie le mask pour qu'il puisse reinitialiser son focus (sur les
        // tables & AVPage) s'il en avait un
        if (_navigationMask != null) {
            _navigationMask.setCurrentFocus(null);
        }
        // The reflow listener is removed here, so it has to be set again after each reload.
        _reflowDetector.removeOnReflowListener();
        _reflowDetector.setReflowDetectorActivation(false);
    }

    @SuppressLint("NewApi")
    public void destroy() {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            Thread.dumpStack();
        }

        // The glass pane is torn down first so that no blurred preview is still shown during
        // teardown.
        if (_glassPanView != null)
            _glassPanView.destroy();

        if (_currentPage != null) {
            _currentPage.getStatus().setState(Status.LoadState.None);
        }

        unregisterPageListener();

        _stateType = ILayoutPager.ComponentStateType.Destroyed;
        _preloaded = false;

        _postLoad = null;

        // Loader threads are cancelled and released before the elements are destroyed, so that
        // they do not touch destroyed elements.
        if (_layoutContainerLoadThread != null) {
            _layoutContainerLoadThread.cancel();
            _layoutContainerLoadThread = null;
        }
        if (_leBackgroundLoadThread != null) {
            _leBackgroundLoadThread.cancel();
            _leBackgroundLoadThread = null;
        }

        // call destroy on LEs
        for (LayoutElement<?> layoutElement : _layoutElements) {
            // Each element leaves the view tree before it is destroyed.
            removeView(layoutElement);
            layoutElement.destroy();
        }

        _layoutElements.clear();
        _isLEAdded = false;

        if (_currentPage != null && Debug.LOGENABLED)
            Log.i("LayoutContainer", "--Destroy " + (this instanceof SubLayoutContainer ? "SublayoutContainer" : "LayoutContainer") + " : parent article ID ("
                    + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
        if (_bakcgroundLoadThread != null)
            _bakcgroundLoadThread.interrupt();

        // Only in PDF mode is the preview bitmap detached from the view. In other modes the
        // preview is shown through the glass pane instead.
        if (_currentPage != null && _currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            setPreviewBitmap(null);
        }

        // All load flags are reset so that a reused container goes through preview, add, load and
        // start again from scratch.
        _isOnStartCalled = false;
        _isLoadedPreview = false;
        _isLEAdded = false;
        _isLELoaded = false;
        // Pending tasks are cancelled and set to null, so initPreview can create new ones for the
        // next page.
        if (_taskPreview != null)
            _taskPreview.cancel();
        if (_taskProgressiveDownload != null)
            _taskProgressiveDownload.cancel();
        _taskPreview = null;
        _taskProgressiveDownload = null;

        // The page is cleared last, because the log call and the PDF check above still read it.
        _currentPage = null;
    }

    Task<Object, Bitmap> _taskPreview;

    Task<Object, Bitmap> _taskProgressiveDownload;

    @SuppressLint("NewApi")
    public void initPreview(boolean force) {

        // The preview is built once per load unless forced. The background colour step at the end
        // runs in every case.
        if ((!_isLoadedPreview || force) && _currentPage != null) {

            // While the page resources are still downloading, a blurred thumbnail is shown on the
            // glass pane instead of the real preview.
            if (_currentPage.getStatus().isResourcesAvailable() == false) {
                // Only one download-preview task exists at a time; it is set back to null only by
                // destroy().
                if (_taskProgressiveDownload == null) {

                    _taskProgressiveDownload = new Task<Object, Bitmap>(null) {

                        @Override
                        public Bitmap doInBackground() {
                            Bitmap img = null;
                            if (!isCancelled()) {
                                Bitmap thumbBitmap;
                                if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                                    thumbBitmap = getThumbnailBitmap();
                                } else {
                                    thumbBitmap = getPreviewBitmap();
                                }

                                try {
                                    if (thumbBitmap != null) {
                                        if (!isCancelled()) {
                                            // The thumbnail is blurred with radius 2 as a
                                            // placeholder look.
                                            img = BitmapUtils.fastblur(LayoutContainer.this.getContext(), thumbBitmap, 2);
                                        }
                                    }
                                } catch (OutOfMemoryError ome) {
                                    ome.printStackTrace();
                                    // If blurring runs out of memory, the plain thumbnail is shown
                                    // instead, so the placeholder still appears.
                                    img = thumbBitmap;
                                }
                            }
                            return img;
                        }

                        @Override
                        public void postExecute(Bitmap result) {
                            // The check is made again on completion, because the resources may
                            // have arrived while the blur ran. A timeout of 0 is passed with the
                            // bitmap.
                            if (!_currentPage.getStatus().isResourcesAvailable() && _glassPanView != null && result != null) {
                                _glassPanView.showGlassPan(result, 0);
                            }
                        }
                    };
                    _taskProgressiveDownload.executeOnExecutor(Executors.getMultipleExecutor());
                }

            } else {
                // The cache key is "preview-" plus the article index, for example "preview-3". The
                // PDF branch below fills it, and that saves a rebuild on the next load.
                Bitmap backgroundImage = BitmapCache.getInstance(getContext()).get("preview-" + _currentPage.getArticleIndex());
                if (backgroundImage != null) {

                    // View.setAlpha exists only from API 11, so older devices skip the fade-in and
                    // show the bitmap at once.
                    if (Build.VERSION.SDK_INT >= 11) {
                        _backGroundThumbView.setAlpha(1f);
                    }
                    setPreviewBitmap(backgroundImage);
                } else {
                    // in pdf mode the preview is only built here when the page
                    // has a concatenated preview
                    if (_taskPreview == null && (_currentPage.getReaderSettings().getDocumentType() != Constants.AVEDocumentType.AVEDocumentTypePdf ||
                            _currentPage.hasConcatPreview())) {
                        _taskPreview = new Task<Object, Bitmap>(null) {

                            @Override
                            public Bitmap doInBackground() {
                                Bitmap backgroundImage = getPreviewBitmap();
                                if (backgroundImage != null) {
                                    // Large previews are downscaled to a longest side of 2048 only
                                    // on screens smaller than that. For example, 4096x3072 on a
                                    // 1920-pixel screen gives a scale of 0.5, so 2048x1536.
                                    int maxSize = Math.max(backgroundImage.getWidth(), backgroundImage.getHeight());
                                    Point screenSize = DeviceUtils.getDisplaySize(LayoutContainer.this.getContext());
                                    int maxScreenSize = Math.max(screenSize.x, screenSize.y);

                                    if (maxSize > 2048 && maxScreenSize < 2048) {
                                        float scale = 2048f / ((float) maxSize * 1.0f);
                                        backgroundImage = Bitmap.createScaledBitmap(backgroundImage, (int) (backgroundImage.getWidth() * scale), (int) (backgroundImage.getHeight() * scale), true);
                                    }

                                }
                                // If there is no preview, or it could not be read, the thumbnail
                                // is used, so a page with only a thumbnail still shows something.
                                if (backgroundImage == null) {
                                    backgroundImage = getThumbnailBitmap();
                                }

                                return backgroundImage;
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void postExecute(Bitmap backgroundImage) {
                                if (backgroundImage != null) {
                                    // In PDF mode the preview is cached and shown behind the
                                    // content, fading in over 300 ms. Other types show it on the
                                    // glass pane with the page's timeout.
                                    if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                                        BitmapCache.getInstance(LayoutContainer.this.getContext()).put("preview-" + _currentPage.getArticleIndex(), backgroundImage);
                                        setPreviewBitmap(backgroundImage);

                                        if (Build.VERSION.SDK_INT >= 11) {
                                            _backGroundThumbView.setAlpha(0f);
                                            _backGroundThumbView.animate().alpha(1).setDuration(300);
                                        }
                                    } else {
                                        if (_glassPanView != null)
                                            _glassPanView.showGlassPan(backgroundImage, _currentPage.getReaderSettings().getGlassPanTimeOut());
                                    }

                                    // The preview is marked loaded only when a bitmap arrived, so
                                    // a failed build is tried again on the next call.
                                    _isLoadedPreview = true;

                                }
                            }
                        };
                        _taskPreview.executeOnExecutor(Executors.getMultipleExecutor());
                    }
                }

            }
        }

        if (_currentPage != null && _currentPage.getReaderSettings() != null) {
            if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                // In PDF mode the thumb view background is made transparent, so only the bitmap is
                // drawn.
                _backGroundThumbView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public Bitmap getPreviewBitmap() {
        Bitmap backgroundImage = null;
        if (_currentPage == null)
            return backgroundImage;

        try {
            String previewPath = _currentPage.getPreviewFilePath();
            // If the preview path is missing or its file is gone, the thumbnail path is used
            // instead.
            if (previewPath == null || !new File(previewPath).exists()) {
                previewPath = _currentPage.getThumbnailFilePath();
            }

            if (previewPath != null) {
                // A path may hold several files for a spread, which are joined side by side. Only
                // the first one's extension decides whether they are loaded.
                List<String> previews = SpreadHelper.splitString(previewPath);
                if ((previews.get(0).endsWith(".jpg") || previews.get(0).endsWith(".png"))) {
                    if (_currentPage.getReaderSettings() != null) {
                        Point resolution = _currentPage.getReaderSettings().getPreviewsResolution();
                        // A configured preview resolution is used only when both sides are
                        // non-zero; otherwise the preview size alone constrains the join.
                        if (resolution != null && resolution.x != 0 && resolution.y != 0) {

                            backgroundImage = SpreadHelper.concatBitmaps(previews, _previewSize, _currentPage.getReaderSettings().getPreviewsResolution());

                        } else {
                            backgroundImage = SpreadHelper.concatBitmaps(previews, _previewSize);
                        }

                    } else {
                        backgroundImage = SpreadHelper.concatBitmaps(previews, _previewSize);
                    }
                }
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            // When memory runs out, the shared bitmap cache is emptied and null is returned, so
            // callers fall back to the thumbnail.
            BitmapCache.getInstance(getContext()).clear();
        } catch (Exception e) {
            Log.e("LayoutContainer ", "getPreviewBitmap : " + e);
        }
        return backgroundImage;
    }

    public Bitmap getThumbnailBitmap() {
        Bitmap result = null;
        // Returns null when there is no page or no thumbnail path.
        if (_currentPage != null && _currentPage.getThumbnailFilePath() != null) {
            List<String> thumbs = SpreadHelper.splitString(_currentPage.getThumbnailFilePath());
            result = SpreadHelper.concatBitmaps(thumbs, _previewSize);
        }
        return result;
    }

    public HashMap<String, LayoutElement<?>> getChildrenCollection() {
        return _childrenCollection;
    }

    private void optimizationBackground() {
        boolean findedFirstPDF = false;
        LEPDFDescription lastBackground = null;
        LEPDFDescription newBackground = null;

        if (_optimisationBackground != null) {
            lastBackground = _optimisationBackground.getLayoutElementDescription();
        }

        // Only the first PDF element of the page counts as the background candidate.
        for (LayoutElementDescription layoutELementDesc : _currentPage.getLayoutElements()) {
            if (layoutELementDesc instanceof LEPDFDescription) {
                if (!findedFirstPDF) {
                    findedFirstPDF = true;
                    newBackground = (LEPDFDescription) layoutELementDesc;
                }
            }
        }
        // When there is no PDF element, or it has the same ID as the current background, the
        // background is not reloaded.
        if (newBackground != null && (lastBackground == null || !newBackground.getID().contentEquals(lastBackground.getID()))) {
            if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            }
        } else {
            _forceLoadBackground = false;
        }

    }

    public boolean changePage(boolean goToForward, final AnimationMultipleListener listener) {
        boolean hasChangedPage = false;

        // Stepping between pages inside one item applies only to a PDF spread in portrait, when
        // the display mode is not fit. Otherwise this returns false and the pager handles the
        // change.
        if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf
                && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && _currentPage instanceof Spread) {
            if (_currentPage.getReaderSettings().getPageDisplay() != Constants.PageDisplay.PageDisplayFit) {
                Spread spread = (Spread) _currentPage;
                int pageIndexInSpread = getCurrentPageIndexInSpread();
                _currentPageIndex = 0;
                if (goToForward) {
                    // The index is clamped to the spread. For example, forward from page 1 of a
                    // 2-page spread stays at 1, and this returns false.
                    _currentPageIndex = Math.min(pageIndexInSpread + 1, spread.getPages().size() - 1);
                } else {
                    _currentPageIndex = Math.max(pageIndexInSpread - 1, 0);
                }

                // animate only when the page index in the spread changes
                if (_currentPageIndex != pageIndexInSpread) {
                    EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
                    // Touch input is off during the move and comes back when the animation ends.
                    eventWell.desactivate();
                    Constants.Rect viewToRect = getRelativePageBoundsInSpread(_currentPageIndex);
                    // PDF tiling is stopped before the move starts.
                    stopPDFTile();
                    getAnimationsManager().startAnimationMoveToRect(viewToRect, 1.0d);
                    AnimationMultipleListener animationMutlipleListener = new AnimationMultipleListener() {

                        @Override
                        public void onAnimationMultipleStopped(Object sender) {
                        }

                        @Override
                        public void onAnimationMultipleStarted(Object sender) {
                        }

                        @Override
                        public void onAnimationMultipleEnded(Object sender) {
                            getAnimationsManager().setAnimationMultipleListener(null);
                            EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
                            eventWell.activate();
                        }

                        @Override
                        public void onAnimationMultipleChanged(Object sender, float[] parsedValues) {
                        }
                    };
                    // The listener is set after the animation has been started.
                    getAnimationsManager().setAnimationMultipleListener(animationMutlipleListener);
                    hasChangedPage = true;
                    notifyPageIndexChangeListener(_currentPageIndex);
                }
            }
        }

        return hasChangedPage;
    }

    public boolean goToPage(int pageIndex, final AnimationMultipleListener listener, boolean animate) {
        boolean hasChangedPage = false;

        // In portrait, with a spread that is not shown in fit mode, the view moves to the page
        // inside the spread.
        if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf
                && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            if (_currentPage instanceof Spread
                    && _currentPage.getReaderSettings().getPageDisplay() != Constants.PageDisplay.PageDisplayFit) {
                Spread spread = (Spread) _currentPage;
                _currentPageIndex = pageIndex;

                if (spread.getPages().size() > _currentPageIndex) {
                    EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
                    eventWell.desactivate();
                    Constants.Rect viewToRect = getRelativePageBoundsInSpread(_currentPageIndex);
                    stopPDFTile();
                    AnimationMultipleListener animationMutlipleListener = new AnimationMultipleListener() {

                        @Override
                        public void onAnimationMultipleStopped(Object sender) {
                        }

                        @Override
                        public void onAnimationMultipleStarted(Object sender) {
                        }

                        @Override
                        public void onAnimationMultipleEnded(Object sender) {
                            getAnimationsManager().setAnimationMultipleListener(null);
                            EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
                            eventWell.activate();
                            // The caller's listener is told only after the event well is active
                            // again.
                            if (listener != null) {
                                listener.onAnimationMultipleEnded(sender);
                            }
                        }

                        @Override
                        public void onAnimationMultipleChanged(Object sender, float[] parsedValues) {
                        }
                    };
                    animateGoToPageInSpread(animate, viewToRect, animationMutlipleListener);
                    hasChangedPage = true;
                }
            }
        } else if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf && _currentPage instanceof Spread) {
            // update page index in spread when the orientation changes
            Spread currentSpread = (Spread) _currentPage;
            // In other orientations the index is only recorded, and only when it lies within the
            // spread. That way the right page is shown when portrait returns.
            if (currentSpread.getPages().size() > pageIndex) {
                _currentPageIndex = pageIndex;
            }
        }
        return hasChangedPage;
    }

    private void animateGoToPageInSpread(boolean animate, Constants.Rect viewToRect, final AnimationMultipleListener listener) {
        // The listener is set before the animation starts, so that its end is not missed.
        getAnimationsManager().setAnimationMultipleListener(listener);
        if (animate) {
            getAnimationsManager().startAnimationMoveToRect(viewToRect, 1.0d);
        } else {
            getAnimationsManager().startAnimationMoveToRect(viewToRect, 1.0d, 1);
        }
        notifyPageIndexChangeListener(_currentPageIndex);
    }

    protected void loadBackground() {

        // Precondition: _optimisationBackground is set. The force flag is cleared first, so the
        // background is not loaded twice.
        _forceLoadBackground = false;
        _optimisationBackground.initBounds();
        _optimisationBackground.preload();
        _optimisationBackground.preloadTiles();

    }

    protected void addBackground() {
        // Removing the view first means it is never added twice, and it goes on top of the other
        // children.
        removeView(_optimisationBackground);
        addView(_optimisationBackground);
        _optimisationBackground.invalidate();
        _loadedBackground = true;
    }

    /*
     * ****************************************************************************
     * *****************************
     * ****************************************
     * LifeCycle
     * *****************************
     * ****************************************************************
     * ****************************************************************
     */
    public void onPause() {
        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.onActivityPause();
            }
        }
    }

    public void onResume() {
        // A container hidden with GONE is shown again on resume.
        if (this.getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.onActivityResume();
            }
        }

    }

    public void setDebugReadingMotion(Constants.Rect rz) {
        // Only the latest reading-motion zone is kept.
        _debugZone.clear();
        _debugZone.add(rz);
    }
}
