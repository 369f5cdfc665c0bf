/*
 * Shows a sub-layout element that renders one or more pages inside a parent layout. With exactly
 * one page, a single SubLayoutPagerPage shows it; with several, a swipe Pager shows them, fed by a
 * PagerAdapterSubPage that reads the shared _pages list. The lifecycle runs onPreload (choose the
 * start page and main view), onLoad (fade in and load), onStart, then onPause, onUnload or
 * onDestroy. Touches reach page content through _gestureDetector, to which the active container's
 * event well is attached. Index changes fade the main view out before the pager jumps; the pager
 * then reports back through isAtIndex, which updates the index, arrows, listeners and any pending
 * marker.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.visitor.LESubLayoutVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LESubLayoutState;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapterSubPage;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.animation.FadeAnimator;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

/**
 * <code>LayoutElement</code> for SubLayout.
 */
public class LESubLayout extends LayoutElement<LESubLayoutDescription> implements OnPagerChangeListener, LayoutContainer.OnLoadingListener, ILayoutPager.LayoutPagerLoadListener, LayoutContainer.OnLayoutContainerScrollPermit {

    /**
     * Fade-in, fade-out and in-between durations, in milliseconds, for both arrow FadeAnimators.
     */
    private static final int ARROW_FADE_ANIMATION_DURATION = 200;
    /**
     * Duration in milliseconds of the main-view alpha animations built in buildAnimations.
     */
    private static final long FADE_ANIMATION_DURATION = 200L;
    /**
     * If fadeOutMainView hides the main view and nothing fades it back in, fadeOutTimeOutRunnable
     * fades it in after this many milliseconds, so the view cannot stay hidden.
     */
    private static final long FADE_OUT_TIMEOUT_DELAY = 3000L;

    /**
     * Listeners notified by performPageSelected. onUnload removes all of them, so callers must add
     * them again after a reload.
     */
    private EventListenerList _subLayoutListeners = new EventListenerList();

    /**
     * Event well shared by the single-page view, the pager adapter and each active page container;
     * the containers' own event wells are attached to it and detached from it as pages change.
     */
    protected LESubLayoutEventWellListener _gestureDetector;
    /**
     * Shown when the description has exactly one page; it also receives this element as its
     * scroll-permit listener when arrows are enabled.
     */
    private SubLayoutPagerPage _subLayoutPagerPage;

    private PagerAdapterSubPage _pagerAdapter;
    private Pager _pager;
    /**
     * The same list instance is given to _pagerAdapter in buildUI. onPreload clears and refills it
     * in place, so the adapter always reads the current pages.
     */
    private List<Page> _pages;
    /**
     * Index of the displayed page: -1 before preload and after onDestroy, reset to 0 by onUnload,
     * and updated by changeContentIndex and isAtIndex.
     */
    private int _currentIndexArticle = -1;

    private AlphaAnimation _fadeInAnimation;
    private AlphaAnimation _fadeOutAnimation;

    private ImageView _nextArrow;
    private ImageView _previousArrow;
    /**
     * Intrinsic pixel sizes of the arrow drawables; setFactorScale scales from them and onUnload
     * restores the arrow views to them.
     */
    private Constants.Size _nextArrowSize;
    private Constants.Size _previousArrowSize;

    private FadeAnimator _nextArrowAnimator;
    private FadeAnimator _previousArrowAnimator;

    /**
     * Fired through performPageSelected each time the pager settles on a page in isAtIndex.
     */
    public interface SubLayoutEventListener extends EventListener {
        public void onPageSelected(LESubLayout sender, int index);
    }

    /**
     * Builds both possible child views at once; page content is attached only later, in onPreload.
     */
    public LESubLayout(Context context) {
        super(context);
        _currentIndexArticle = -1;

        buildUI();
    }

    /**
     * Creates the single-page view and the multi-page pager up front; neither is added as a child
     * here. onPreload picks one of them as _mainView based on the page count.
     */
    protected void buildUI() {
        setBackgroundColor(Color.TRANSPARENT);

        _gestureDetector = buildLEEventWell();
        _subLayoutPagerPage = new SubLayoutPagerPage(getContext(), _gestureDetector);

        _subLayoutPagerPage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Single-page loading callbacks reach this element, so onFinishedLEPreloading can fade the
        // main view in.
        _subLayoutPagerPage.getLayoutContainer().addOnLoadingListener(this);

        _pager = new Pager(getContext(), AVEDocument.NavigationModeType.SWIPE);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTICONCE);
        _pager.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        _pager.setPagerType(PagerType.PagerPages);
        _pager.setVisibility(View.VISIBLE);
        _pager.setBackgroundColor(Color.TRANSPARENT);
        _pager.setMarginViews(0);
        // disable snapping while scaled
        _pager.setSnapEnableWhenScaled(false);
        _pages = new ArrayList<Page>();
        // The adapter serves pages straight from _pages and shares _gestureDetector with the other
        // children.
        _pagerAdapter = new PagerAdapterSubPage(getContext(), _pages, _gestureDetector);
    }

    /**
     * Overridable factory for the event well; buildUI calls it once, so a subclass can supply its
     * own listener type.
     */
    public LESubLayoutEventWellListener buildLEEventWell() {
        return new LESubLayoutEventWellListener(this);
    }

    /**
     * Creates the two arrow ImageViews sized from their drawables and adds them as children.
     * onPreload calls this only after adding _mainView, so the arrows draw above it. Vertical
     * layouts put up and down arrows at the top-right and bottom-right corners; horizontal ones
     * put left and right arrows at the bottom-left and bottom-right corners. Both arrows start
     * invisible and are only shown through their FadeAnimators.
     */
    private void initArrows() {
        _nextArrow = new ImageView(getContext());
        _previousArrow = new ImageView(getContext());

        int marginSize = 10;

        // Converts a 10 dp margin to pixels for the current screen density.
        marginSize = Pixels.convertDipsToPixels(marginSize);
        if (getLayoutElementDescription().isVertical()) {
            _nextArrow.setImageResource(R.drawable.afdpreaderengine_down_arrow);
            _previousArrow.setImageResource(R.drawable.afdpreaderengine_up_arrow);

            BitmapFactory.Options dimensions = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight, without allocating a bitmap.
            // The same Options object is reused, so each decode overwrites the previous size
            // before it is read.
            dimensions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_down_arrow, dimensions);
            _nextArrowSize = new Constants.Size(dimensions.outWidth, dimensions.outHeight);

            BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_up_arrow, dimensions);
            _previousArrowSize = new Constants.Size(dimensions.outWidth, dimensions.outHeight);

            FrameLayout.LayoutParams layoutParamPrevious = new FrameLayout.LayoutParams((int) _previousArrowSize.width, (int) _previousArrowSize.height);
            layoutParamPrevious.gravity = Gravity.TOP | Gravity.RIGHT;
            layoutParamPrevious.setMargins(0, marginSize, marginSize, 0);
            _previousArrow.setLayoutParams(layoutParamPrevious);

            FrameLayout.LayoutParams layoutParamNext = new FrameLayout.LayoutParams((int) _nextArrowSize.width, (int) _nextArrowSize.height);
            layoutParamNext.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParamNext.setMargins(0, 0, marginSize, marginSize);
            _nextArrow.setLayoutParams(layoutParamNext);

        } else {
            _nextArrow.setImageResource(R.drawable.afdpreaderengine_right_arrow);
            _previousArrow.setImageResource(R.drawable.afdpreaderengine_left_arrow);

            BitmapFactory.Options dimensions = new BitmapFactory.Options();
            dimensions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_right_arrow, dimensions);
            _nextArrowSize = new Constants.Size(dimensions.outWidth, dimensions.outHeight);

            BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_left_arrow, dimensions);
            _previousArrowSize = new Constants.Size(dimensions.outWidth, dimensions.outHeight);

            FrameLayout.LayoutParams layoutParamPrevious = new FrameLayout.LayoutParams((int) _previousArrowSize.width, (int) _previousArrowSize.height);
            layoutParamPrevious.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParamPrevious.setMargins(marginSize, 0, 0, marginSize);
            _previousArrow.setLayoutParams(layoutParamPrevious);

            FrameLayout.LayoutParams layoutParamNext = new FrameLayout.LayoutParams((int) _nextArrowSize.width, (int) _nextArrowSize.height);
            layoutParamNext.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParamNext.setMargins(0, 0, marginSize, marginSize);
            _nextArrow.setLayoutParams(layoutParamNext);
        }

        _nextArrow.setAdjustViewBounds(true);
        _previousArrow.setAdjustViewBounds(true);

        // Kept hidden until displayArrowForPage or a scroll-permit callback fades them in.
        _nextArrow.setVisibility(View.INVISIBLE);
        _previousArrow.setVisibility(View.INVISIBLE);

        _nextArrowAnimator = new FadeAnimator(_nextArrow);
        _nextArrowAnimator.setFadeInDuration(LESubLayout.ARROW_FADE_ANIMATION_DURATION);
        _nextArrowAnimator.setFadeOutDuration(LESubLayout.ARROW_FADE_ANIMATION_DURATION);
        _nextArrowAnimator.setDurationBetweenAnnaimation(LESubLayout.ARROW_FADE_ANIMATION_DURATION);

        _previousArrowAnimator = new FadeAnimator(_previousArrow);
        _previousArrowAnimator.setFadeInDuration(LESubLayout.ARROW_FADE_ANIMATION_DURATION);
        _previousArrowAnimator.setFadeOutDuration(LESubLayout.ARROW_FADE_ANIMATION_DURATION);
        _previousArrowAnimator.setDurationBetweenAnnaimation(LESubLayout.ARROW_FADE_ANIMATION_DURATION);

        addView(_previousArrow);
        addView(_nextArrow);
    }

    /**
     * Both animations keep their end alpha (fill-after), so after a fade-out the view stays
     * transparent until fadeInMainView plays the fade-in.
     */
    @Override
    protected void buildAnimations() {
        super.buildAnimations();

        _fadeInAnimation = new AlphaAnimation(0f, 1f);
        _fadeInAnimation.setDuration(FADE_ANIMATION_DURATION);
        _fadeInAnimation.setFillAfter(true);
        _fadeInAnimation.setInterpolator(new DecelerateInterpolator());

        _fadeOutAnimation = new AlphaAnimation(1f, 0f);
        _fadeOutAnimation.setDuration(FADE_ANIMATION_DURATION);
        _fadeOutAnimation.setFillAfter(true);
        _fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
    }

    /**
     * Null listeners are ignored.
     */
    public void addSubLayoutListener(SubLayoutEventListener subListener) {
        if (subListener != null) {
            _subLayoutListeners.add(SubLayoutEventListener.class, subListener);
        }
    }

    /**
     * Reads the description's page list rather than _pages, so it is already valid before
     * onPreload fills _pages. With zero pages both this and isSinglePage are false, and every
     * lifecycle method skips its child work.
     */
    public boolean isMultiplePages() {
        return _layoutElementDescription.getPages().size() > 1;
    }

    public boolean isSinglePage() {
        return _layoutElementDescription.getPages().size() == 1;
    }

    /**
     * Returns the index of the first page that holds an LEMarkerDescription named anchorName. It
     * returns 0 when the name or the page list is null, or when no marker matches, so an unknown
     * marker falls back to the first page. For example, a marker on the third page gives 2.
     */
    public int findAnchorPosition(String anchorName) {
        int results = 0;
        List<Page> pages = _layoutElementDescription.getPages();
        if (anchorName != null && pages != null) {
            boolean componentFound = false;

            for (Page currentPage : pages) {
                for (LayoutElementDescription currentLE : currentPage.getLayoutElements()) {
                    if (currentLE instanceof LEMarkerDescription && ((LEMarkerDescription) currentLE).getMarkerName().equals(anchorName)) {
                        // The loop keeps no counter, so the page's position is looked up with
                        // indexOf.
                        results = pages.indexOf(currentPage);
                        componentFound = true;
                        break;
                    }
                }

                // The inner break only leaves the element loop; this flag ends the page loop as
                // well.
                if (componentFound) {
                    break;
                }
            }
        }
        return results;
    }

    /**
     * Prepares the element for display in a fixed order: choose the start page, reset the
     * children, set up either the pager or the single page, restore any injected state, add the
     * main view and arrows, then mark the element Loaded. The main view is left INVISIBLE; onLoad
     * or the load callbacks fade it in.
     */
    @Override
    public void onPreload() {
        ReaderLocation location = getLayoutElementDescription().getStartLocation();

        if (location != null && location.getLocationType() == 0) {
            // Location type 0 is treated as a page position and clamped to the last page; with 3
            // pages and section 5, the index becomes 2.
            _currentIndexArticle = Math.min(_layoutElementDescription.getPages().size() - 1, ((PagePositionLocation) location).getNumSection());

        } else if (location != null && location.getLocationType() == 1) {
            // Location type 1 is treated as an anchor; the start page is the one holding that
            // marker, or 0 if none does.
            _currentIndexArticle = findAnchorPosition(((AnchorLocation) location).getAnchorName());

        } else {
            _currentIndexArticle = 0;
        }

        setBackgroundColor(_layoutElementDescription.getBackgroundColor());
        // While _mainView is null, the fade methods do nothing; it is set again below once the
        // display mode is chosen.
        _mainView = null;

        // Drops the previous main view and arrows; the arrows are rebuilt further down when they
        // are enabled.
        removeAllViews();

        _pages.clear();

        boolean autorizeScale = false;
        // Pages may scale only when the sub-layout scrolls in some direction and the description
        // enables the scale gesture.
        if (getLayoutElementDescription().getScrollDirection() != LESubLayoutDescription.SCROLL_DIRECTION_NONE) {
            if (getLayoutElementDescription().isScaleGestureEnable()) {
                autorizeScale = true;
            }
        }

        for (Page p : (_layoutElementDescription.getPages())) {
            p.autorizeScale(autorizeScale);
        }

        if (isMultiplePages()) {
            // Blocks the pager from starting until onStart calls isStartAble(true).
            _pager.isStartAble(false);
            if (getLayoutElementDescription().getPageNavigationMode() == LESubLayoutDescription.PAGE_NAVIGATION_NONE) {
                _pager.buildUI(AVEDocument.NavigationModeType.NONE);
            }

            _pages.addAll(_layoutElementDescription.getPages());
            // Pager orientation: 1 for vertical, 0 for horizontal.
            _pager.setOrientation(_layoutElementDescription.isVertical() ? 1 : 0);
            _pager.setInversedReading(_layoutElementDescription.isFlipped());
            _pager.showScrollBars(_layoutElementDescription.isScrollBarShown());
            _pager.addOnPagerChangeListener(this);

            // Sets the adapter, prepares the cell for index 0, jumps without animation to the
            // chosen start page and hides the pager until a fade-in. This is run through
            // SafeHandler's postAndWait, and the next line reads the current layout pager that
            // this setup provides.
            Runnable setAdapterRunnable = new Runnable() {
                public void run() {
                    _pager.setAdapter(_pagerAdapter, false);
                    _pager.prepareReuseCell(0);
                    _pager.setCurrentScreen(_currentIndexArticle, false);
                    _pager.setVisibility(INVISIBLE);
                }
            };
            SafeHandler.getInstance().postAndWait(setAdapterRunnable);
            // onLayoutLoaded then fades the main view in once the current page has loaded.
            _pager.getCurrentLayoutPager().setLayoutPagerLoadListener(this);
            _pager.preload();
            _mainView = _pager;

        } else if (isSinglePage() && _layoutElementDescription.getPages().size() > 0) {
            // Single page: attaching the container's event well to _gestureDetector lets touches
            // reach the page's elements.
            _gestureDetector.addViewToReceiveEvents(_subLayoutPagerPage.getLayoutContainer().getEventWellListener(), false);

            _subLayoutPagerPage.updateModel(_layoutElementDescription.getPages().get(0));
            // LEFT is also the direction onUnload passes, so preload and unload stay symmetric.
            _subLayoutPagerPage.preload(SnapDirectionType.LEFT);
            _subLayoutPagerPage.setShowScrollBar(_layoutElementDescription.isScrollBarShown());

            Runnable changeUIRunnable = new Runnable() {
                public void run() {
                    _subLayoutPagerPage.setVisibility(INVISIBLE);
                }
            };
            SafeHandler.getInstance().postAndWait(changeUIRunnable);

            _mainView = _subLayoutPagerPage;
        }

        // State injected into the description is applied once and then cleared, so a later preload
        // does not apply it again. restoreInstanceState needs a current container to exist at this
        // point.
        if (_layoutElementDescription.getInjectedState() != null) {
            restoreInstanceState(_layoutElementDescription.getInjectedState());
            _layoutElementDescription.injectState(null);
        }

        if (_mainView != null) {
            addView(_mainView);

            // Arrows are built only when there is a main view to overlay.
            if (_layoutElementDescription.isArrowsShown()) {
                initArrows();
            }
        }
        // Registers the scroll-permit listener on the single-page view; in multi-page mode,
        // isAtIndex registers it on each page container as it becomes current.
        if (_layoutElementDescription.isArrowsShown()) {
            _subLayoutPagerPage.setOnLayoutContainerScrollPermit(this);
        }
        // For an anchor start location, scrolling to the marker is posted through _handler, so it
        // runs after onPreload returns.
        if ((location != null) && (location.getLocationType() == 1) && getCurrentLayoutContainer() != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    getCurrentLayoutContainer().goToMarker(((AnchorLocation) location).getAnchorName());

                }
            });
        }
        // The element reports Loaded even when there are no pages and no main view.
        setLoadContentState(Status.LoadState.Loaded);
    }

    /**
     * Fades in the main view and loads the active child. The pager change listener is added again
     * here because onUnload removes it.
     */
    @Override
    public void onLoad() {
        fadeInMainView();
        if (isMultiplePages()) {
            _gestureDetector.addViewToReceiveEvents(_pager.getPagerLayoutEventWell(), false);
            _pager.addOnPagerChangeListener(this);
            _pager.load();

        } else if (isSinglePage()) {
            _gestureDetector.addViewToReceiveEvents(_subLayoutPagerPage.getLayoutContainer().getEventWellListener(), false);
            _subLayoutPagerPage.load();
        }
    }

    /**
     * Clears the changeContentIndex guard so the next index change is accepted immediately, lets
     * the pager start, and shows the arrows for the current screen.
     */
    @Override
    public void onStart() {
        _isRunningActionCCI = false;
        if (isMultiplePages()) {
            _pager.isStartAble(true);
            _pager.start();
            if (_layoutElementDescription.isArrowsShown()) {
                displayArrowForPage(_pager, _pager.getCurrentScreen());
            }

        } else if (isSinglePage()) {
            _subLayoutPagerPage.start();
        }
    }

    /**
     * Only forwards onPageTransitionStart to the active pager or single page.
     */
    @Override
    public void onPause() {
        if (isMultiplePages()) {
            _pager.onPageTransitionStart();
        } else if (isSinglePage()) {
            _subLayoutPagerPage.onPageTransitionStart();
        }
    }

    /**
     * Resets to page 0 and preloads the pager there, so the element shows the first page when it
     * is loaded again. It also drops every page-selected listener and returns the arrows to their
     * unscaled drawable size, undoing setFactorScale.
     */
    @Override
    public void onUnload() {
        _currentIndexArticle = 0;
        if (isMultiplePages()) {
            _pager.unload();
            _gestureDetector.removeViewToReceiveEvents(_pager.getPagerLayoutEventWell());
            _pager.removeOnPagerChangeListener(this);
            _pager.prepareReuseCell(_currentIndexArticle);
            _pager.preload();
            scrollToCurrentScreen();

        } else if (isSinglePage()) {
            _gestureDetector.removeViewToReceiveEvents(_subLayoutPagerPage.getLayoutContainer().getEventWellListener());
            _subLayoutPagerPage.unload(SnapDirectionType.LEFT);
        }

        // The listeners are fetched as an array first, then each one is removed from the list.
        SubLayoutEventListener[] listeners = _subLayoutListeners.getListeners(SubLayoutEventListener.class);
        for (SubLayoutEventListener l : listeners) {
            _subLayoutListeners.remove(SubLayoutEventListener.class, l);
        }
        if (_nextArrow != null) {
            _nextArrow.getLayoutParams().width = (int) _nextArrowSize.width;
            _nextArrow.getLayoutParams().height = (int) _nextArrowSize.height;
        }
        if (_previousArrow != null) {
            _previousArrow.getLayoutParams().width = (int) _previousArrowSize.width;
            _previousArrow.getLayoutParams().height = (int) _previousArrowSize.height;
        }
    }

    /**
     * Marks the index as unset (-1) and detaches the active child's event well. The pager is
     * unloaded, while the single page is destroyed.
     */
    @Override
    public void onDestroy() {
        _currentIndexArticle = -1;
        if (isMultiplePages()) {
            _gestureDetector.removeViewToReceiveEvents(_pager.getPagerLayoutEventWell());
            _pager.unload();

        } else if (isSinglePage()) {
            _gestureDetector.removeViewToReceiveEvents(_subLayoutPagerPage.getLayoutContainer().getEventWellListener());
            _subLayoutPagerPage.destroy();
        }
    }

    /**
     * Children get a rectangle at origin (0,0) with this element's size. The single page only gets
     * it once its model is set, that is, when its state is not WaitingModel.
     */
    @Override
    public void initBounds() {
        super.initBounds();

        if (isSinglePage()) {
            if (_subLayoutPagerPage.getComponentStateType() != ILayoutPager.ComponentStateType.WaitingModel) {
                _subLayoutPagerPage.getLayoutContainer().initBounds(new Constants.Rect(0.0, 0.0, _bounds.size.width, _bounds.size.height));
            }
        } else if (isMultiplePages()) {
            _pager.initBounds(new Constants.Rect(0.0, 0.0, _bounds.size.width, _bounds.size.height));
        }
    }

    /**
     * Forwards the cancel as onPageTransitionStart to the pager's current layout pager, if there
     * is one, or to the single page.
     */
    @Override
    public void cancelLoading() {
        super.cancelLoading();

        if (isMultiplePages()) {
            final ILayoutPager lp = _pager.getCurrentLayoutPager();
            if (lp != null) {
                _pager.getCurrentLayoutPager().onPageTransitionStart();
            }
        } else if (isSinglePage()) {
            _subLayoutPagerPage.onPageTransitionStart();
        }
    }

    private void scrollToCurrentScreen() {
        _pager.setCurrentScreen(_currentIndexArticle, false);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    public Pager getPager() {
        return _pager;
    }

    /**
     * Returns the container of the displayed page. It returns null when there is no description or
     * page list, when the pager has no current layout pager, or when there are zero pages.
     */
    public SubLayoutContainer getCurrentLayoutContainer() {
        SubLayoutContainer container = null;
        if (_layoutElementDescription == null || _layoutElementDescription.getPages() == null) {
            return null;
        } else {
            if (isMultiplePages()) {
                ILayoutPager pager = _pager.getCurrentLayoutPager();
                if (pager != null) {
                    container = (SubLayoutContainer) _pager.getCurrentLayoutPager().getLayoutContainer();
                }

            } else if (isSinglePage()) {
                container = (SubLayoutContainer) _subLayoutPagerPage.getLayoutContainer();
            }

            return container;
        }
    }

    /**
     * Lists the current container first, then the previous and next containers when the pager has
     * them. The list is empty with zero pages and null without a description or page list.
     */
    public List<SubLayoutContainer> getLayoutContainers() {
        List<SubLayoutContainer> result = null;
        if (_layoutElementDescription == null || _layoutElementDescription.getPages() == null) {
            return null;
        } else {
            result = new ArrayList<SubLayoutContainer>();
            if (isMultiplePages()) {
                ILayoutPager pager = _pager.getCurrentLayoutPager();
                if (pager != null) {
                    result.add((SubLayoutContainer) _pager.getCurrentLayoutPager().getLayoutContainer());
                    ILayoutPager previous = _pager.getPreviousLayoutPager();
                    ILayoutPager next = _pager.getNextLayoutPager();
                    if (previous != null) {
                        LayoutContainer container = previous.getLayoutContainer();
                        if (container != null) {
                            result.add((SubLayoutContainer) container);
                        }
                    }
                    if (next != null) {
                        LayoutContainer container = next.getLayoutContainer();
                        if (container != null) {
                            result.add((SubLayoutContainer) container);
                        }
                    }
                }
            } else if (isSinglePage()) {
                result.add((SubLayoutContainer) _subLayoutPagerPage.getLayoutContainer());
            }
            return result;
        }
    }

    /**
     * Acts only in multi-page mode, for a different index within range, and when no other change
     * was accepted in the last 300 ms. It fades the main view out, then jumps the pager without
     * animation. For example, at page 1 of 3, changeContentIndex(2) proceeds; a second call within
     * 300 ms is dropped, and changeContentIndex(3) is dropped as out of range.
     */
    @Override
    public void changeContentIndex(final int index) {
        super.changeContentIndex(index);

        if (isMultiplePages() && index != _currentIndexArticle && !_isRunningActionCCI && (index >= 0 && index < _pages.size())) {
            _isRunningActionCCI = true;

            // Lifts the guard after 300 ms, so rapid repeated calls are ignored in that window.
            postDelayed(acceptRunningCCIAction, 300);

            fadeOutMainView(new Runnable() {
                @Override
                public void run() {
                    // The index changes only after the fade-out has finished; isAtIndex later sets
                    // it again from the pager.
                    _currentIndexArticle = index;
                    _pager.goToArticle(_currentIndexArticle, false);
                }
            });
        }
    }

    @Override
    public void previousContentIndex() {
        super.previousContentIndex();

        // From page 0 this asks for -1, which changeContentIndex rejects; likewise,
        // nextContentIndex on the last page does nothing.
        changeContentIndex(_currentIndexArticle - 1);
    }

    @Override
    public void nextContentIndex() {
        super.nextContentIndex();

        changeContentIndex(_currentIndexArticle + 1);
    }

    @Override
    public int getContentIndex() {
        return _currentIndexArticle;
    }

    /**
     * Set by changeContentIndex, and cleared by acceptRunningCCIAction after 300 ms or by onStart.
     */
    private boolean _isRunningActionCCI;
    Runnable acceptRunningCCIAction = new Runnable() {
        @Override
        public void run() {
            _isRunningActionCCI = false;
        }
    };

    /**
     * Pager callback run when the pager settles on a page; it is ignored with one page or fewer.
     * It detaches the old page's container from scroll-permit and touch events, records the new
     * index, updates the arrows, and attaches the new container's loading listener, event well and
     * scroll permit. It then notifies listeners and scrolls to a marker left pending by goToMarker
     * for this page.
     */
    @Override
    public void isAtIndex(Pager sender, int article, ITouchEventWell eventWell) {
        if (_pages.size() > 1) {
            // -1 means no page was shown before, so there is nothing to detach.
            if (_currentIndexArticle != -1
                    && _pager.getLayoutPager(_currentIndexArticle) != null) {
                LayoutContainer lastlayoutContainer = _pager.getLayoutPager(_currentIndexArticle).getLayoutContainer();
                if (lastlayoutContainer != null) {
                    lastlayoutContainer.setOnLayoutContainerScrollPermit(null);
                    _gestureDetector.removeViewToReceiveEvents(lastlayoutContainer.getEventWellListener());
                }
            }

            _currentIndexArticle = article;
            displayArrowForPage(sender, article);
            LayoutContainer layoutContainer = _pager.getLayoutPager(_currentIndexArticle).getLayoutContainer();

            layoutContainer.addOnLoadingListener(this);

            _gestureDetector.addViewToReceiveEvents(layoutContainer.getEventWellListener(), true);
            performPageSelected(article);
            layoutContainer.setOnLayoutContainerScrollPermit(this);

            // The pending marker is used once, and scrolling to it is posted so it runs after this
            // callback.
            if (_pendingMarkerName != null && article == _pendingMarkerIndex) {
                final String markerName = _pendingMarkerName;
                final LayoutContainer markerContainer = layoutContainer;
                _pendingMarkerName = null;
                _pendingMarkerIndex = -1;
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        markerContainer.goToMarker(markerName);
                    }
                });
            }
        }
    }

    boolean _isRunningAlphaAnimationOnNextArrow = false;
    boolean _isRunningAlphaAnimationOnPreviousArrow = false;

    /**
     * Marker name and page index stored by goToMarker when the marker is on another page;
     * isAtIndex consumes them.
     */
    private String _pendingMarkerName = null;
    private int _pendingMarkerIndex = -1;

    /**
     * Shows arrows toward the neighbouring pages and never hides one. A middle page shows both
     * arrows. The first page shows only next in normal reading and only previous in inversed
     * reading; the last page shows the opposite. For example, with 4 pages, page 3 in normal
     * reading shows only previous.
     */
    private void displayArrowForPage(Pager sender, int article) {
        if (_layoutElementDescription.isArrowsShown()) {
            _isRunningAlphaAnimationOnPreviousArrow = false;
            _isRunningAlphaAnimationOnNextArrow = false;
            int count = sender.getPageCount();
            if (article > 0 && article < count - 1) {
                showPreviousArrow();
                showNextArrow();
            } else if (article == 0 && !sender.isInversedReading()) {
                showNextArrow();
            } else if (article == 0 && sender.isInversedReading()) {
                showPreviousArrow();
            } else if (sender.isInversedReading()) {
                showNextArrow();
            } else {
                showPreviousArrow();
            }
        }
    }

    /**
     * Returns true unless arrows are on in multi-page mode and another page lies in the previous
     * direction. That is the case for a middle page, for the first page in inversed reading, and
     * for the last page in normal reading. This keeps a container reaching its scroll edge from
     * hiding an arrow that still leads to a page; with 3 pages in normal reading, page 2 gives
     * false.
     */
    private boolean canRemovePreviousArrow() {
        boolean canRemoveArrow = true;
        if (_layoutElementDescription.isArrowsShown() && isMultiplePages()) {
            int count = _pager.getPageCount();
            int article = _pager.getCurrentPage();
            if (article > 0 && article < count - 1) {
                canRemoveArrow = false;
            } else if (article == 0 && _pager.isInversedReading()) {
                canRemoveArrow = false;
            } else if (article == count - 1 && !_pager.isInversedReading()) {
                canRemoveArrow = false;
            }
        }
        return canRemoveArrow;
    }

    /**
     * Mirror of canRemovePreviousArrow for the next arrow: a middle page, the first page in normal
     * reading, or the last page in inversed reading keeps it.
     */
    private boolean canRemoveNextArrow() {
        boolean result = true;
        if (_layoutElementDescription.isArrowsShown() && isMultiplePages()) {
            int count = _pager.getPageCount();
            int article = _pager.getCurrentPage();
            if (article > 0 && article < count - 1) {
                result = false;
            } else if (article == 0 && !_pager.isInversedReading()) {
                result = false;
            } else if (article == count - 1 && _pager.isInversedReading()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * For a marker on another page, changeContentIndex only starts a fade and the index changes
     * later. The marker is therefore kept and scrolled to once isAtIndex reports that page.
     */
    public void goToMarker(Anchor markerAnchor) {
        if (markerAnchor != null) {
            int targetIndex = markerAnchor.getIndexInLayoutElement();
            if (targetIndex == this._currentIndexArticle) {
                LayoutContainer layoutContainer = this.getCurrentLayoutContainer();
                if (layoutContainer != null) {
                    layoutContainer.goToMarker(markerAnchor.getName());
                }
            } else {
                _pendingMarkerName = markerAnchor.getName();
                _pendingMarkerIndex = targetIndex;
                // If changeContentIndex rejects this index (guard active, out of range or single
                // page), the marker stays pending until isAtIndex reports that index.
                this.changeContentIndex(targetIndex);
            }
        }
    }

    /**
     * Fallback fade-in that fadeOutMainView schedules after FADE_OUT_TIMEOUT_DELAY.
     */
    private Runnable fadeOutTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            fadeInMainView();
        }
    };

    /**
     * The child shown by this element: _pager, _subLayoutPagerPage, or null when there are no
     * pages.
     */
    private View _mainView = null;

    /**
     * When the main view is visible, fades it to transparent, sets it INVISIBLE when the animation
     * ends and then runs onHiddenRunnable; otherwise it runs onHiddenRunnable at once. Each call
     * replaces the listener on the shared fade-out animation.
     */
    public void fadeOutMainView(final Runnable onHiddenRunnable) {
        if (_mainView != null && _mainView.getVisibility() == VISIBLE) {
            _fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _mainView.setVisibility(INVISIBLE);
                    onHiddenRunnable.run();
                }
            });

            _mainView.startAnimation(_fadeOutAnimation);

            _mainView.removeCallbacks(fadeOutTimeOutRunnable);
            // Fades the main view back in after 3 seconds if no load callback has done so first.
            _handler.postDelayed(fadeOutTimeOutRunnable, FADE_OUT_TIMEOUT_DELAY);
        } else {
            onHiddenRunnable.run();
        }
    }

    /**
     * Acts only while the main view is INVISIBLE, so calls from onLoad, the load callbacks and the
     * timeout play the fade-in at most once per hide.
     */
    public void fadeInMainView() {
        if (_mainView != null && _mainView.getVisibility() == INVISIBLE) {
            _mainView.setVisibility(VISIBLE);
            _mainView.startAnimation(_fadeInAnimation);
        }
    }

    @Override
    public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {

    }

    /**
     * The single page's elements have finished preloading, so the main view can be shown.
     */
    @Override
    public void onFinishedLEPreloading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        fadeInMainView();
    }

    @Override
    public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {

    }

    @Override
    public void onFinishedLEStarting(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {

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

    /**
     * The pager's current page has loaded, so the main view is faded in.
     */
    @Override
    public void onLayoutLoaded(Object sender) {
        fadeInMainView();
    }

    @Override
    protected synchronized void computeMemorySize() {

    }

    /**
     * Resizes the arrows from their drawable size by the parent scale, truncating to int; a 48×48
     * drawable at scale 1.5 becomes 72×72. The scale is then forwarded to the active pager or
     * page.
     */
    @Override
    public void setFactorScale(double scale) {
        super.setFactorScale(scale);

        if (_nextArrow != null && _nextArrowSize != null) {
            _nextArrow.getLayoutParams().height = (int) (_nextArrowSize.height * getParentScale());
            _nextArrow.getLayoutParams().width = (int) (_nextArrowSize.width * getParentScale());
        }

        if (_previousArrow != null && _previousArrowSize != null) {
            _previousArrow.getLayoutParams().height = (int) (_previousArrowSize.height * getParentScale());
            _previousArrow.getLayoutParams().width = (int) (_previousArrowSize.width * getParentScale());
        }

        if (isMultiplePages()) {
            _pager.setFactorScale(scale);

        } else if (isSinglePage()) {
            _subLayoutPagerPage.setFactorScale(scale);
        }
    }

    /**
     * Visitors that handle sub-layouts get this element directly; all others fall back to the base
     * dispatch.
     */
    @Override
    public void accept(LayoutElementVisitor v) {
        if (v instanceof LESubLayoutVisitor) {
            ((LESubLayoutVisitor) v).visit(this);
        } else {
            super.accept(v);
        }
    }

    /**
     * Sends the new page index to each registered SubLayoutEventListener, in the order returned by
     * getListeners.
     */
    protected void performPageSelected(int index) {
        SubLayoutEventListener[] listeners = _subLayoutListeners.getListeners(SubLayoutEventListener.class);

        for (SubLayoutEventListener l : listeners) {
            l.onPageSelected(this, index);
        }
    }

    //Permit scroll
    private void showNextArrow() {
        // The animators are null when arrows are off, because initArrows never ran; arrow calls
        // then do nothing.
        if (_nextArrowAnimator != null) {
            _nextArrowAnimator.makeViewVisibleAfterAnimation();
        }
    }

    private void removeNextArrow() {
        if (_nextArrowAnimator != null) {
            _nextArrowAnimator.makeViewInvisibleAfterAnimation();
        }
    }

    private void showPreviousArrow() {
        if (_previousArrowAnimator != null) {
            _previousArrowAnimator.makeViewVisibleAfterAnimation();
        }
    }

    private void removePreviousArrow() {
        if (_previousArrowAnimator != null) {
            _previousArrowAnimator.makeViewInvisibleAfterAnimation();
        }
    }

    /**
     * Horizontal only: a container that can still scroll left shows the previous arrow; otherwise
     * the arrow is hidden unless another page lies that way.
     */
    @Override
    public void onScrollToLeftPermitChanged(boolean canScroll) {
        if (canScroll && !_layoutElementDescription.isVertical()) {
            showPreviousArrow();
        } else if (canRemovePreviousArrow() && !_layoutElementDescription.isVertical()) {
            removePreviousArrow();
        }
    }

    /**
     * Vertical counterpart of onScrollToLeftPermitChanged, driving the previous (up) arrow.
     */
    @Override
    public void onScrollToTopPermitChanged(boolean canScroll) {
        if (canScroll && _layoutElementDescription.isVertical()) {
            showPreviousArrow();
        } else if (canRemovePreviousArrow() && _layoutElementDescription.isVertical()) {
            removePreviousArrow();
        }
    }

    /**
     * Horizontal only: being able to scroll right shows the next arrow; otherwise it is hidden
     * unless canRemoveNextArrow says a page still lies that way.
     */
    @Override
    public void onScrollToRightPermitChanged(boolean canScroll) {
        if (canScroll && !_layoutElementDescription.isVertical()) {
            showNextArrow();
        } else if (canRemoveNextArrow() && !_layoutElementDescription.isVertical()) {
            removeNextArrow();
        }
    }

    /**
     * Vertical counterpart of onScrollToRightPermitChanged, driving the next (down) arrow.
     */
    @Override
    public void onScrollToBottomPermitChanged(boolean canScroll) {
        if (canScroll && _layoutElementDescription.isVertical()) {
            showNextArrow();
        } else if (canRemoveNextArrow() && _layoutElementDescription.isVertical()) {
            removeNextArrow();
        }
    }

    /**
     * Passes this element's current size to the children the same way initBounds does, without
     * calling the base initBounds.
     */
    public void refreshBounds() {
        if (isSinglePage()) {
            if (_subLayoutPagerPage.getComponentStateType() != ILayoutPager.ComponentStateType.WaitingModel) {
                _subLayoutPagerPage.getLayoutContainer().initBounds(new Constants.Rect(0.0, 0.0, _bounds.size.width, _bounds.size.height));
            }
        } else if (isMultiplePages()) {
            _pager.initBounds(new Constants.Rect(0.0, 0.0, _bounds.size.width, _bounds.size.height));
        }
    }

    /**
     * changeContentIndex may only start a fade and switch pages later. The scroll offset and child
     * states are therefore applied to the container that is current when this runs. Child states
     * are matched by the keys that saveInstanceState used.
     */
    @Override
    public void restoreInstanceState(LayoutElementState state) {
        LESubLayoutState slState = (LESubLayoutState) state;
        changeContentIndex(slState.getContentIndex());
        getCurrentLayoutContainer().addMoveX((int) slState.getScroll().x);
        getCurrentLayoutContainer().addMoveY((int) slState.getScroll().y);

        for (Map.Entry<String, LayoutElementState> entry : slState.getChildrenStates().entrySet()) {
            LayoutElement<?> elem = getCurrentLayoutContainer().getChildrenCollection().get(entry.getKey());
            elem.restoreInstanceState(entry.getValue());
        }
    }

    @Override
    public LayoutElementState saveInstanceState() {
        LESubLayoutState result = new LESubLayoutState();
        result.setContentIndex(getContentIndex());
        // The origin of the current container's bounds is stored as its scroll offset, which
        // restoreInstanceState replays with addMoveX and addMoveY.
        result.setScroll(getCurrentLayoutContainer().getBounds().origin);
        for (Map.Entry<String, LayoutElement<?>> entry : getCurrentLayoutContainer().getChildrenCollection().entrySet()) {
            result.addChildState(entry.getKey(), entry.getValue().saveInstanceState());
        }
        return result;
    }

    /**
     * Binds the target only in single-page mode; with several or zero pages it just logs a
     * warning.
     */
    public void bindSubLayoutInASinglePage(LESubLayout target){
        if(isSinglePage()){
            getCurrentLayoutContainer().bindSubLayout(target);
        } else {
            Log.w("LESubLayout", "Trying to bind a sublayout on a multiple page one.");
        }
    }
}
