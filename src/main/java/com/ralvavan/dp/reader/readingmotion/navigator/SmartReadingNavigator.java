package com.ralvavan.dp.reader.readingmotion.navigator;

import android.os.Handler;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ReaderViewAnimationMultipleListener;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Class allowing to read a reading motion.<br/>
 * <br/>
 * It can perform "next" operation, "previous" operation, "goToFirst" operation and "zoom" operation.
 *
 */
public class SmartReadingNavigator extends SplitNavigator implements OnPagerChangeListener, AnimationMultiple.AnimationMultipleListener, ReaderView.OnPageLoadListener {

    /**
     * Margin to add around a computed zone.
     */
    private static float MARGIN = 0.005f;

    /**
     * Tolerance used when merging reading zones.
     */
    private static float TOLERANCE = 0.04f;

    /**
     * Tells if the reader is currently changing page.<br/>
     */
    private boolean _isChangedPage;


    private boolean _wasGoToForward;
    private boolean _isChangePageToFirstRM;

    /**
     * Indicates if changing page to next article.
     */
    private boolean _changePageToNextArticle;

    protected Handler _handler;

    /**
     * Listener reading the right split zone once the move to another page of the spread is over.
     */
    AnimationMultiple.AnimationMultipleListener _pageListener = new AnimationMultiple.AnimationMultipleListener() {
        @Override
        public void onAnimationMultipleStopped(Object sender) {
            // Nothing to do on stop
        }

        @Override
        public void onAnimationMultipleStarted(Object sender) {
            // Nothing to do on start
        }

        @Override
        public void onAnimationMultipleEnded(Object sender) {
            ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);

            final Runnable readRZAfterAnimation = new Runnable() {
                @Override
                public void run() {
                    // Going forward, or starting at the first reading motion, the index is set one
                    // before the list so that readNextSplitRZ moves it to zone 0. Going backward
                    // it is set one past the end so that readPreviousSplitRZ moves it to the last
                    // zone.
                    if (_wasGoToForward || _isChangePageToFirstRM) {
                        _indexSplitRZ = -1;
                        readNextSplitRZ(false);
                        _isChangePageToFirstRM = false;
                    } else {
                        _indexSplitRZ = getSplitRZ().size();
                        readPreviousSplitRZ();
                    }
                    // The page change is over only once the first zone on the new page has been
                    // requested.
                    _isChangedPage = false;
                }
            };
            // Reading the zone waits 350 ms after the move to the other page of the spread has
            // ended. The zone animation then starts once the page animation has finished.
            _handler.postDelayed(readRZAfterAnimation, 350L);
        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] normalizedValue) {
            // Nothing to do on change
        }
    };

    public SmartReadingNavigator() {
        initialize();
    }

    @Override
    public void initialize() {
        super.initialize();
        _isChangedPage = false;

        if (_handler == null) {
            _handler = SafeHandler.getInstance().createHandler();
        }
    }

    /**
     * Indicates whether the navigator is currently changing page.
     *
     * @return True if the navigator is currently changing page, otherwise false.
     */
    @Override
    public boolean isPageChanging() {
        return _isChangedPage;
    }

    // ------------ INIT AND START METHODS
    /**
     * Start a reading motion.
     *
     * @param readingMotionDetectEvent the reading motion detected object
     * @param readingMotionDirection   forward or backward ?
     */
    public void startWithReadingMotion(final ReadingMotionDetectEvent readingMotionDetectEvent, final NavigationDirection readingMotionDirection) {
        // Initialize navigation
        initializeNavigation(readingMotionDetectEvent.getLayoutContainer(), readingMotionDetectEvent.getPTarget(), readingMotionDetectEvent.getIndexRM());

        // With no direction, the navigator stays on the current split zone and does not advance.
        // The index is raised to at least 0 so that a -1 start still shows the first zone.
        if (readingMotionDirection == null || readingMotionDirection == NavigationDirection.NONE) {
            setIndexSplitRZ(Math.max(getIndexSplitRZ(), 0));
            ReadingZone rz = mergeSplitRZAverage(getSplitRZ(), getIndexSplitRZ(), true, false);
            animateMoveToReadingZone(rz);
        } else {
            if (readingMotionDirection == NavigationDirection.FORWARD) {
                readNextSplitRZ(false);
            } else {
                readNextSplitRZ(true);
            }
        }
    }

    /**
     * Merge some reading zones to have only one reading zone: algorithm to show reading zone idea (for mask zone).
     *
     * @param listRZ     list of zones to merge
     * @param tolerance  tolerance to add to zones (in normalized coord)
     * @return the list of RZ to show for mask zone.
     */
    protected List<Constants.Rect> mergeRZForMask(List<Constants.Rect> listRZ, float tolerance) {
        List<Constants.Rect> rectList = new ArrayList<Constants.Rect>();

        List<Constants.Rect> listRectNext = new ArrayList<Constants.Rect>();
        // The caller's list is consumed: every rect is removed from it. Each removed rect is
        // compared only with the rects still in the list, so each pair is tested once.
        while (listRZ.size() != 0) {
            Constants.Rect rz1 = listRZ.get(0);
            listRZ.remove(0);

            Constants.Rect rectPrevious = new Constants.Rect();
            for (Constants.Rect rz2 : listRZ) {
                // Equal rects are skipped, because their intersection would only be the rect
                // itself.
                if (rz2.isIntersect(rz1) && !rz2.isEqual(rz1)) {
                    Constants.Rect rzTmp = new Constants.Rect();
                    rzTmp.set(rz1);

                    rz2.intersect(rzTmp);
                    Constants.Rect finalRect = (Constants.Rect) rzTmp.clone();
                    // The intersection is kept only if it is at least as wide and as high as the
                    // tolerance. It is then shrunk by the tolerance on every side. For example,
                    // 0.10 x 0.10 at (0.2, 0.3) with tolerance 0.04 becomes 0.02 x 0.02 at (0.24,
                    // 0.34).
                    if (rzTmp.size.width >= tolerance && rzTmp.size.height >= tolerance) {
                        finalRect.origin.x += tolerance;
                        finalRect.origin.y += tolerance;

                        finalRect.size.width -= (2.0f * tolerance);
                        finalRect.size.height -= (2.0f * tolerance);

                        // The normalized size is turned into pixels of the page's original size,
                        // rounded up. A width of 0.02 on a page 1000 px wide gives 20 px.
                        int finaleRectPixelWidth = (int) java.lang.Math.abs(java.lang.Math.ceil(finalRect.size.width * getCurrentLayoutContainer().getOriginalSize().width));
                        int finaleRectPixelHeight = (int) java.lang.Math.abs(java.lang.Math.ceil(finalRect.size.height * getCurrentLayoutContainer().getOriginalSize().height));

                        // Results of 0 or 1 pixel in either direction are dropped as too small to
                        // mask.
                        if (finaleRectPixelWidth != 1 && finaleRectPixelHeight != 1 && finaleRectPixelWidth != 0 && finaleRectPixelHeight != 0) {
                            rectList.add(finalRect);
                            // The unshrunk intersection is queued for the next pass, unless it
                            // equals the one queued just before it.
                            if (!rectPrevious.isEqual(rzTmp)) {
                                listRectNext.add(rzTmp);
                            }
                            rectPrevious = rzTmp;
                        }
                    }
                }
            }
        }

        // The intersections are merged again only when this pass kept more than one rect. Their
        // own overlaps are appended to the result.
        if (rectList.size() > 1) {
            rectList.addAll(mergeRZForMask(listRectNext, tolerance));
        }

        return rectList;
    }

    /**************************************** NAVIGATION PART ***********************************************/

    @Override
    public void next() {
        performAnimationRunning(true);

        // Read next SplitRZ
        readNextSplitRZ(false);
    }

    @Override
    public void previous() {
        performAnimationRunning(true);

        // Read previous SplitRZ
        readPreviousSplitRZ();
    }

    @Override
    public void goToFirst() {
        setLastRM(getCurrentRM());

        ReadingMotion lastRM = getCurrentRM();
        // The chain is walked back to its head. lastRM keeps the last non-null motion, so the
        // current motion is never left null.
        while (getCurrentRM() != null) {
            setCurrentRM(getCurrentRM().getPreviousReadingMotion());
            if (getCurrentRM() != null) {
                lastRM = getCurrentRM();
            }
        }
        setCurrentRM(lastRM);

        // Is it necessary to change page ?
        _isChangedPage = checkChangedPage(getLastRM(), getCurrentRM());

        // Reset split values
        _indexSplitRZ = -1;
        _mergedRZCount = 0;

        // Change page or directly read first SplitRZ ?
        if (_isChangedPage) {
            // The first-reading-motion flag makes the page-load handlers start at split zone 0. It
            // is cleared once that zone is read.
            _goToForward = true;
            _isChangePageToFirstRM = true;
            changePage(false);
        } else {
            // Without a page change, the split zones are recomputed at once for the new motion,
            // and the first one is read.
            setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), ZOOM_MAX_LIMIT));
            readNextSplitRZ(false);
        }

    }

    /**
     * Indicates whether a "next" navigation is available.
     *
     * @return True if a "next" navigation is available, otherwise false.
     */
    @Override
    public boolean isAvailableNext() {
        // A positive merged count means the shown zone already covers the following split zones,
        // so they count as read. For example, with index 2, merged count 1 and 4 split zones, 3 <
        // 3 is false, so "next" depends only on a next reading motion.
        int mergedZ = Math.max(0, getMergedRZCount());
        return (_indexSplitRZ + mergedZ < getSplitRZ().size() - 1) || ((getCurrentRM() != null) && (getCurrentRM().getNextReadingMotion() != null));
    }

    /**
     * Indicates whether a "previous" navigation is available.
     *
     * @return True if a "previous" navigation is available, otherwise false.
     */
    @Override
    public boolean isAvailablePrevious() {
        // Only a negative merged count, meaning zones merged backward, moves the start of the
        // shown zone. A positive count is ignored here.
        int mergedZ = Math.min(0, getMergedRZCount());
        return (_indexSplitRZ + mergedZ > 0) || ((getCurrentRM() != null) && (getCurrentRM().getPreviousReadingMotion() != null));
    }

    // ------------ CANVAS METHODS

    /**
     * Compute the next SplitRZ to read and read it (performing animation to it).<br/>
     * If it is necessary to change page, asks for a page change and go to the first SplitRZ to create.
     */
    private void readNextSplitRZ(boolean canAddPrevious) {
        // Going forward, the zones already merged into the shown one are skipped before the next
        // index is chosen.
        if (_goToForward) {
            _indexSplitRZ += _mergedRZCount;
        }

        // Is it necessary to go to next RM ?
        if ((_indexSplitRZ + 1 < getSplitRZ().size()) && (_indexSplitRZ + 1 >= 0)) {
            // Read next SplitRZ
            _indexSplitRZ++;

            // Merge the SplitRZ to create the new one
            ReadingZone newZone = mergeSplitRZ(getSplitRZ(), _indexSplitRZ, true, canAddPrevious);
            // Do the animation
            animateMoveToReadingZone(newZone);
        } else {
            readNextReadingMotion();
        }
    }

    /**
     * Compute the previous SplitRZ to read and read it (performing animation to it).<br/>
     * If it is necessary to change page, asks for a page change and go to the last SplitRZ to create.
     */
    private void readPreviousSplitRZ() {
        // Going backward, a merged count, which is negative in that direction, moves the index
        // back past the zones already shown.
        if (!_goToForward) {
            _indexSplitRZ += _mergedRZCount;
        }

        // Is it necessary to go to previous RM ?
        if (_indexSplitRZ - 1 >= 0) {
            // Read previous SplitRZ
            _indexSplitRZ--;

            // Merge the SplitRZ to create the new one
            ReadingZone newZone = mergeSplitRZ(getSplitRZ(), _indexSplitRZ, false, false);
            // Do the animation
            animateMoveToReadingZone(newZone);
        } else {
            readPreviousReadingMotion();
        }
    }

    /**
     * Move to the next Reading Motion. Change the page if necessary.
     */
    private void readNextReadingMotion() {
        // The previous motion is kept, so it can be restored if there is no next one and compared
        // to detect a page change.
        setLastRM(getCurrentRM());

        // Move the ReadingMotion
        if (getCurrentRM() != null) {
            setCurrentRM(getCurrentRM().getNextReadingMotion());
        }

        if (getCurrentRM() != null) {
            // Is it necessary to change page ?
            _isChangedPage = checkChangedPage(getLastRM(), getCurrentRM());

            // Reset split values
            _indexSplitRZ = -1;
            _mergedRZCount = 0;

            // Change page or directly read first SplitRZ ?
            if (_isChangedPage) {
                _goToForward = true;
                changePage();
            } else {
                // Recompute split zones with the new Reading Motion
                setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), ZOOM_MAX_LIMIT));
                readNextSplitRZ(false);
            }
        } else {
            // At the end of the chain, the navigator stays on the last motion, and the index is
            // left unchanged.
            setCurrentRM(getLastRM());
        }
    }

    /**
     * Move to the previous Reading Motion. Change the page if necessary.
     */
    private void readPreviousReadingMotion() {
        setLastRM(getCurrentRM());

        // Move the ReadingMotion
        if (getCurrentRM() != null) {
            setCurrentRM(getCurrentRM().getPreviousReadingMotion());
        }

        if (getCurrentRM() != null) {
            // Is it necessary to change page ?
            _isChangedPage = checkChangedPage(getLastRM(), getCurrentRM());

            // Reset split values
            _indexSplitRZ = getSplitRZ().size();
            _mergedRZCount = 0;

            // Change page or directly read first SplitRZ ?
            if (_isChangedPage) {
                _goToForward = false;
                changePage();
            } else {
                // Recompute split zones with the new Reading Motion
                setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), ZOOM_MAX_LIMIT));
                _indexSplitRZ = getSplitRZ().size();
                readPreviousSplitRZ();
            }
        } else {
            // At the head of the chain, the navigator stays on the first motion.
            setCurrentRM(getLastRM());
        }
    }

    /**
     * Asks for a page change.
     *
     * @param goToForward indicates whether we are going forward or backward.
     */
    private void changePage(boolean goToForward) {
        // The reader view is allowed.
        if (getReaderView() != null) {

            final String lastpageID = getLastRM().getPageID();
            final String pageID = getCurrentRM().getPageID();
            final int indexArticle = getReaderView().getArticleIndexForPageID(pageID);
            final int lastIndexArticle = getReaderView().getArticleIndexForPageID(lastpageID);

            int pageIndexInSpread;

            performAnimationRunning(true);

            // When the two pages belong to articles more than one apart, the animation stays on
            // the current spread page. The move to the other article is then made in
            // onAnimationMultipleEnded.
            if (Math.abs(lastIndexArticle - indexArticle) > 1) {
                _changePageToNextArticle = false;
                _wasGoToForward = goToForward;
                pageIndexInSpread = getCurrentLayoutContainer().getCurrentPageIndexInSpread();
            } else {
                // For an adjacent article, the animation moves to the last page of the spread
                // going forward, or to the first page going backward.
                _changePageToNextArticle = true;
                _wasGoToForward = goToForward;
                pageIndexInSpread = getPageIndexInSpreadForChangePageAnimationDirection(goToForward);
            }

            Constants.Rect relativePageBoundsInSpread = getCurrentLayoutContainer().getRelativePageBoundsInSpread(pageIndexInSpread);
            getCurrentLayoutContainer().stopPDFTile();
            // On ajoute le navigator comme listener
            getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(this);
            // Lancement de l'animation
            getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(relativePageBoundsInSpread, 1.0);
            getCurrentLayoutContainer().notifyPageIndexChangeListener(pageIndexInSpread);

            if (_changePageToNextArticle) {
                // Start animation to remove the bottom offset when changing page
                getCurrentLayoutContainer().getAnimationsManager().startAnimationRemoveBottomOffset();
            }
        }
    }

    /**
     * Asks for a page change.
     */
    private void changePage() {
        changePage(_goToForward);
    }

    /**
     * Define toward which page the animation will go to.
     *
     * @param isForwardPage indicates whether it is toward a next or previous page
     * @return The index of the page where the navigator is going to.
     */
    private int getPageIndexInSpreadForChangePageAnimationDirection(boolean isForwardPage) {
        // For a page that is not a spread, the only index is 0.
        int pageIndexInSpread = 0;

        Page page = getCurrentLayoutContainer().getPageModel();
        if (page instanceof Spread) {
            Spread spread = (Spread) page;
            if (isForwardPage) {
                pageIndexInSpread = spread.getPages().size() - 1;
            } else {
                pageIndexInSpread = 0;
            }
        }
        return pageIndexInSpread;
    }

    /**
     * Decrease the zoom to see more of the reading zone.
     */
    @Override
    public void decreaseZoom() {
        // Zoom only when no animation is running
        if ((getReaderView() == null || !getReaderView().isAnimationRunning()) && (_userZoom - ZOOM_STEP > ZOOM_MIN_LIMIT)) {
            // The new zoom is based on the current relative scale, not on the previous user zoom.
            _userZoom = _currentScaleZoneRelative - ZOOM_STEP;

            // Merge the SplitRZ to create the new one
            ReadingZone newZone = mergeSplitRZ(getSplitRZ(), _indexSplitRZ, _goToForward, false);
            // Do the animation
            animateMoveToReadingZone(newZone);
        }
    }

    /**
     * Increase the zoom to see less of the reading zone (and more of neighborhood).
     */
    @Override
    public void increaseZoom() {
        // Zoom only when no animation is running
        if ((getReaderView() == null || !getReaderView().isAnimationRunning()) && (_userZoom + ZOOM_STEP < ZOOM_MAX_LIMIT)) {
            _userZoom += ZOOM_STEP;

            // Merge the SplitRZ to create the new one
            ReadingZone newZone = mergeSplitRZ(getSplitRZ(), _indexSplitRZ, _goToForward, false);
            // Do the animation
            animateMoveToReadingZone(newZone);
        }
    }


    /**
     * OnPagerChangeListener interface.
     */
    @Override
    public void isAtIndex(Pager sender, int index, ITouchEventWell eventWell) {
        // The pager listener is removed so that later index changes do not restart the reading.
        sender.removeOnPagerChangeListener(this);
        // Set the new CurrentLayoutContainer
        setCurrentLayoutContainer(sender.getCurrentLayoutPager().getLayoutContainer());
        // Set the new zoom max
        ZOOM_MAX_LIMIT = (float) getCurrentLayoutContainer().getZoomMax();


        // The new container gets the same bottom offset as the manager before its split zones are
        // computed.
        getCurrentLayoutContainer().setBottomOffset(_manager.getBottomOffset());

        // Recompute split zones with the new Reading Motion
        setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), ZOOM_MAX_LIMIT));

        // Search in which SplitRZ is placed the goTo point
        if (_goToForward || _isChangePageToFirstRM) {
            _indexSplitRZ = 0;
        } else {
            _indexSplitRZ = getSplitRZ().size() - 1;
        }
        // The split-zone list must not be empty here, or get() fails.
        ReadingZone zone = getSplitRZ().get(_indexSplitRZ);

        // Get the right page index (if spread)
        Page page = getCurrentLayoutContainer().getPageModel();
        int pageIndexInSpread = 0;
        Spread spread = null;
        // If the current page is a spread
        if (page instanceof Spread) {
            spread = (Spread) page;
            pageIndexInSpread = getCurrentLayoutContainer().getCurrentPageIndexInSpread();
        }

        // zone
        Constants.Rect currentZ = zone.getZone();
        int pageCount = 0;
        boolean result = false;
        // If the app is a spread
        if (spread != null) {
            //Take the good page
            while (pageCount < spread.getPages().size() && !result) {
                Constants.Rect pageZone = getCurrentLayoutContainer().getRelativePageBoundsInSpread(pageCount);
                result = currentZ.isIntersect(pageZone);
                if (!result) {
                    pageCount++;
                }
            }
            pageIndexInSpread = pageCount;
        }

        // The zone is on another page of the spread. goToPage animates there, and _pageListener
        // reads the zone once that animation ends.
        if (pageIndexInSpread != getCurrentLayoutContainer().getCurrentPageIndexInSpread()) {
            _wasGoToForward = _goToForward;
            // The right zone isn't in the current page, go to the right one
            getCurrentLayoutContainer().goToPage(pageIndexInSpread, _pageListener, true);
        } else {
            // The right zone is in the current page, go to the right split zone
            if (_goToForward) {
                _indexSplitRZ = -1;

                readNextSplitRZ(false);
            } else {
                _indexSplitRZ = getSplitRZ().size();
                readPreviousSplitRZ();
            }
            _isChangedPage = false;
        }
    }


    // --------------- ANIMATIONS MULTIPLE LISTENER

    @Override
    public void onAnimationMultipleStarted(Object sender) {
        // Nothing to do on start
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] normalizedValue) {
        // Nothing to do on change
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
        ReaderView myView = getReaderView();
        if (myView != null) {
            // An adjacent article is reached by snapping the reader to the page of the current
            // motion. currentPageLoaded continues once that page is loaded.
            if (_changePageToNextArticle) {
                ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);

                // It is the change page event
                final String pageID = getCurrentRM().getPageID();
                // The load listener is registered before the snap, so that the load event is not
                // missed.
                myView.addOnPageLoadListener(pageID, this);
                myView.snapTo(this, getCurrentRM().getPageID());
            } else {

                // It is a last in curent article navigation
                int pageIndexInSpread = 0;
                final String pageID = getCurrentRM().getPageID();
                final int indexArticle = myView.getArticleIndexForPageID(pageID);

                // For a distant article, the reader goes to that article. Going backward, it lands
                // on the last page of a spread so that reading resumes at its end.
                Article currentArticle = myView.getAveDocument().getArticles().get(indexArticle);
                Page page = currentArticle.getCurrentPage(myView.getContext());

                // If it is a spread get the corresponding page index
                if (page != null) {
                    if (page instanceof Spread) {
                        Spread spread = (Spread) page;
                        if (!_wasGoToForward) {
                            pageIndexInSpread = spread.getPages().size() - 1;
                        }
                    }

                    // We are waiting for the end of the presentation
                    myView.addOnPageLoadListener(pageID, this);
                    // Nothing happens if the article has no current page. The navigator then waits
                    // without a load listener.
                    getCurrentLayoutContainer().stopPDFTile();
                    myView.goToPageInSpreadInArticle(indexArticle, 0, pageIndexInSpread, null, true);
                }

            }
        }
    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {
        // Nothing to do on stop
    }


    // --------------------- OnPageLoadListener
    @Override
    public void currentPageLoaded(final LayoutContainer sender, int articleIndex) {

        final Runnable readRZAfterPageLoading = new Runnable() {
            @Override
            public void run() {
                // A paused or stopped navigator ignores a load that arrives after the delay.
                if (isRunning()) {


                    // Set the new CurrentLayoutContainer
                    setCurrentLayoutContainer(sender);
                    getCurrentLayoutContainer().setBottomOffset(_manager.getBottomOffset());


                    // Recompute split zones with the new Reading Motion
                    setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), ZOOM_MAX_LIMIT));


                    // Search in which SplitRZ is placed the goTo point
                    if (_wasGoToForward || _isChangePageToFirstRM) {
                        _indexSplitRZ = 0;
                    } else {
                        _indexSplitRZ = getSplitRZ().size() - 1;
                    }
                    ReadingZone zone = getSplitRZ().get(_indexSplitRZ);

                    // Get the right page index (if spread)
                    Page page = getCurrentLayoutContainer().getPageModel();
                    int pageIndexInSpread = 0;
                    Spread spread = null;
                    if (page instanceof Spread) {
                        spread = (Spread) page;
                        pageIndexInSpread = getCurrentLayoutContainer().getCurrentPageIndexInSpread();
                    }


                    // zone
                    Constants.Rect currentZ = zone.getZone();
                    int pageCount = 0;
                    boolean result = false;
                    if (spread != null) {
                        while (pageCount < spread.getPages().size() && !result) {
                            Constants.Rect pageZone = getCurrentLayoutContainer().getRelativePageBoundsInSpread(pageCount);
                            result = currentZ.isIntersect(pageZone);
                            if (!result) {
                                pageCount++;
                            }
                        }
                        pageIndexInSpread = pageCount;
                    }

                    if (pageIndexInSpread != getCurrentLayoutContainer().getCurrentPageIndexInSpread()) {

                        // _pageListener finishes the reading after the move within the spread, and
                        // clears the page-changing flag there.
                        getCurrentLayoutContainer().goToPage(pageIndexInSpread, _pageListener, true);

                    } else {

                        if (_wasGoToForward || _isChangePageToFirstRM) {
                            _indexSplitRZ = -1;

                            readNextSplitRZ(false);
                            _isChangePageToFirstRM = false;

                        } else {
                            _indexSplitRZ = getSplitRZ().size();
                            readPreviousSplitRZ();
                        }

                        _isChangedPage = false;

                    }
                }
            }
        };
        // Start listener for page animation
        _handler.postDelayed(readRZAfterPageLoading, 300);
    }


    // ---------- CLONE

    /**
     * Clone this navigator for usage in another reader.
     *
     * @return Cloned navigator for other reader.
     */
    @Override
    public SmartReadingNavigator cloneForNavigation() {
        SmartReadingNavigator clone = (SmartReadingNavigator) this.clone();
        clone.setReaderView(null);
        // The anonymous page listener refers to the original navigator. The clone drops it, as
        // well as the reader view and the handler, so that it acts on none of the original's
        // objects.
        clone._pageListener = null;

        return clone;
    }

    @Override
    public Object clone() {
        SmartReadingNavigator o;
        o = (SmartReadingNavigator) super.clone();
        o._isChangedPage = _isChangedPage;
        o._goToForward = _goToForward;
        o._wasGoToForward = _wasGoToForward;
        o._isChangePageToFirstRM = _isChangePageToFirstRM;
        o._changePageToNextArticle = _changePageToNextArticle;
        // The handler is not shared with the clone.
        o._handler = null;
        return o;
    }


    @Override
    public void pause() {
        _isRunning = false;
    }

    @Override
    public boolean resume() {
        boolean result = false;
        // Resuming requires a container, a motion and at least one split zone. Otherwise it
        // returns false and the navigator stays paused.
        if (getCurrentLayoutContainer() != null && getCurrentRM() != null && !getSplitRZ().isEmpty()) {
            _isRunning = true;

            //reset the merge count

            _mergedRZCount = 0;
            // Stepping back one lets next() read the current zone again, not the following one.
            // With the merged count at 0, index 3 becomes 2 and next() reads 3.
            _indexSplitRZ--;

            next();
            result = true;
        }

        return result;
    }

    @Override
    public void stop(boolean animated) {
        stop(animated, null);
    }

    @Override
    public void stop(boolean animated, final GuidedReadingEndOfAnimationListener listener) {

        // Without animation, the page-load and animation listeners are detached before the parent
        // stops. Pending page changes then do not resume reading.
        if (!animated) {

            // Remove the listener for page load
            getReaderView().removeAllOnCurrentPageLoadListeners(this);

            // Stop the animation for page change
            getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(null);

            super.stop(animated, listener);

        } else {
            // Get the current page bounds
            Constants.Rect currentPageBounds = getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();

            // move to our appreciation
            getReaderView().startPageAnimationMoveTo(currentPageBounds, 1.0);
            // stop the reader
            _isRunning = false;
            // Once the move ends, the parent stops and the listener is told.
            ReaderView readerView = getReaderView();
            readerView.getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(new ReaderViewAnimationMultipleListener(readerView.getContext(), readerView) {
                @Override
                public void onAnimationMultipleEnded(Object sender) {
                    super.onAnimationMultipleEnded(sender);
                    SmartReadingNavigator.super.stop(false, listener);
                    if (listener != null) {
                        listener.animationEnded();
                    }
                }
            });

        }
    }

    @Override
    public void reset() {
        initialize();
    }

    @Override
    public void start(LayoutContainer layoutContainer, Object... parameters) {
        super.start(layoutContainer, parameters);
        setCurrentLayoutContainer(layoutContainer);
        // The extras must be the detected reading motion followed by the direction. Otherwise
        // nothing starts and only a log line is written.
        if ((parameters.length >= 2) && (parameters[0] instanceof ReadingMotionDetectEvent) && (parameters[1] instanceof NavigationDirection)) {
            startWithReadingMotion((ReadingMotionDetectEvent) parameters[0], (NavigationDirection) parameters[1]);
        } else {
            Log.d(LOG_TAG, "start : Invalid extras.");
        }
    }


    private static final String LOG_TAG = "SmartReadingNavigator";

}
