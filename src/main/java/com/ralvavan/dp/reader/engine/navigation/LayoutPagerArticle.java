/*
 * Shows one article either as a single page view or as a nested pager of its pages. updateModel
 * picks between them by counting the pages of the document's best layout, and the resulting
 * _isMultiplePages flag then routes every later lifecycle call (preload, load, start, pause,
 * resume, unload, destroy) to whichever child is attached. The constructor stores the document and
 * the external listeners and builds both children once, so updateModel must run before the
 * lifecycle calls, which read _model and the flag. The external pager listeners are removed in
 * updateModel and added back only on the first load that follows. unload moves the pager to its
 * first, last or saved page, depending on paging mode and direction, and keeps the model's current
 * page in step with it.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapterPage;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * {@link FrameLayout} that displays one article and manage the lifecycle of
 * {@link LayoutPagerPage}
 */
@SuppressLint("ViewConstructor")
public class LayoutPagerArticle extends FrameLayout implements AFIGenItem<Article>, ILayoutPager {

    // ///////////////////////////////////////////
    // MEMBERS
    // ///////////////////////////////////////////

    /**
     * Layout pager page, used when article contains only one page.
     */
    private LayoutPagerPage _layoutPagerPage;

    /**
     * The model
     */
    private Article _model;

    /**
     * Pager displaying pages of article, used when article contains more than
     * one page
     */
    private Pager _pagerForPages;

    /**
     * Pager index of the article in A&F Framework infinite list pager
     */
    private int _pagerIndex;

    /**
     * Indicates if this item is presenting multiples pages
     */
    private boolean _isMultiplePages;

    /**
     * Adapter of reader : {@link PagerAdapterPage}
     */
    private PagerAdapterPage _readerAdapter;

    /**
     * The current {@link AVEDocument}
     */
    private AVEDocument _aveDocument;

    /**
     * Indicates if it's the first load since a multiple pages model was set
     */
    private boolean _isFirstMultiplePagesLoad;

    /**
     * Snap direction, to know the direction of the preload phase
     */
    private SnapDirectionType _snapDirection;

    /**
     * Page of the pager saved at the beginning of unload()
     */
    private int _savedPageInPagerBeginUnload;

    /**
     * Navigation position forward, to know if the article is set with the first
     * page or the last one
     */
    private boolean _navigationPositionForward;

    /**
     * OnPagerChangeListener added to the pager
     */
    private OnPagerChangeListener _onPagerChangeListener;

    /**
     * OnScreenSwitchListener added to the pager
     */
    private PagerLayout.OnScreenSwitchListener _onScreenSwitchListener;

    // ///////////////////////////////////////////
    // CONSTRUCTORS
    // ///////////////////////////////////////////

    /**
     * Constructor
     *
     * @param context {@link Context}
     * @param aveDocument {@link #_aveDocument}
     * @param onPagerChangeListener a {@link OnPagerChangeListener}
     * @param onScreenSwitchListener a {@link PagerLayout.OnScreenSwitchListener}
     */
    public LayoutPagerArticle(final Context context, final AVEDocument aveDocument,
            final OnPagerChangeListener onPagerChangeListener,
            final PagerLayout.OnScreenSwitchListener onScreenSwitchListener) {
        super(context);

        _aveDocument = aveDocument;
        // These defaults hold until updateModel runs: single-page routing, first multi-page load
        // still pending, LEFT snap direction, and forward navigation (first page).
        _isMultiplePages = false;
        _isFirstMultiplePagesLoad = true;
        _snapDirection = SnapDirectionType.LEFT;
        _savedPageInPagerBeginUnload = 0;
        _navigationPositionForward = true;
        _onPagerChangeListener = onPagerChangeListener;
        _onScreenSwitchListener = onScreenSwitchListener;

        // buildUI reads _aveDocument for navigation and paging modes, so the document must be
        // assigned before this call.
        buildUI();
    }

    // ///////////////////////////////////////////
    // METHODS
    // ///////////////////////////////////////////

    /**
     * Build UI for {@link LayoutPagerArticle}: instantiates both the single
     * page layout {@link #_layoutPagerPage} and the pager of pages
     * {@link #_pagerForPages}
     */
    public void buildUI() {
        // Both children are created here and reused for every model; updateModel only changes
        // which one is attached to this layout.
        _layoutPagerPage = new LayoutPagerPage(getContext());
        _layoutPagerPage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        AVEDocument.NavigationModeType articleNavigationMode = _aveDocument.getArticleNavigation();
        // With swipe disabled, the pager is built with navigation mode NONE whatever the article
        // navigation setting says.
        if (!_aveDocument.isSwipeEnabled()) {
            articleNavigationMode = AVEDocument.NavigationModeType.NONE;
        }

        _pagerForPages = new Pager(getContext(), articleNavigationMode);

        // The elastic effect is added only in columned paging mode.
        if (_aveDocument.getPagingMode() == AVEDocument.PAGING_MODE_COLUMNED) {
            _pagerForPages.addEffect(EffectDecorator.EffectType.ELLASTIC);
        }

        _pagerForPages.setPagerType(PagerType.PagerPages);
        _pagerForPages.setForceClearEventWell(true);

        // Only for custom linear paging: isHandledScroll returns false on screen 0 for any
        // gesture, and on screen 1 for a Right gesture; every other case returns true, e.g. screen
        // 2 with a Right gesture.
        if (_aveDocument.isCustomPagingMode() && _aveDocument.getPagingMode() == AVEDocument.PAGING_MODE_LINEAR) {
            _pagerForPages.getPagerLayoutEventWell().setCustomHandledScroll(new PagerLayoutEventWell.CustomHandledScroll() {
                @Override
                public boolean isHandledScroll(final PagerLayout sender, final ITouchEventWell.GestureType gestureType,
                        final ITouchEventWell.GestureDirection gestureDirection) {
                    if (sender.getCurrentScreen() == 1 && gestureDirection == ITouchEventWell.GestureDirection.Right) {
                        return false;
                    } else if (sender.getCurrentScreen() == 0) { // reader is on
                                                                 // left border
                                                                 // don't handle
                                                                 // the scroll
                        return false;
                    } else {
                        return true;
                    }
                }
            });
        }

        _pagerForPages.setMarginViews(Pixels.convertPixelsToDips(12));
        _pagerForPages.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // This internal listener keeps the model's current page equal to the pager's screen index;
        // the null check covers switches that happen before any model is set. The other callbacks
        // do nothing, and the scroll and fling callbacks always return true.
        _pagerForPages.addOnScreenSwitchListener(new PagerLayout.OnScreenSwitchListener() {
            @Override
            public void onScreenSwitched(final PagerLayout sender, final int screen,
                    final ITouchEventWell gestureEvent) {
                if (_model != null) {
                    _model.setCurrentPage(getContext(), _model.getPage(getContext(), screen));
                }
            }

            @Override
            public void onScreenBeginSwitching(final PagerLayout sender, final int screen,
                    final ITouchEventWell gestureEvent) {
            }

            @Override
            public boolean onScreenScrolled(final PagerLayout sender, final int screen,
                    final ITouchEventWell gestureEvent, final float decalX) {
                return true;
            }

            @Override
            public boolean onScreenFlinged(final float velocityX, final float velocityY) {
                return true;
            }

            @Override
            public void onScreenReturnToCurrent(final PagerLayout sender, final int screen,
                    final ITouchEventWell gestureEvent) { }

            @Override
            public void onHorizontalScrollFinished() { }
        });
    }

    @Override
    public int getPagerIndex() {
        return _pagerIndex;
    }

    @Override
    public void setPagerIndex(final int pagerIndex) {
        this._pagerIndex = pagerIndex;
    }

    /**
     * Updates the future model navigation position, this method can be called
     * before {@link #updateModel(Article)}, insuring to have the right position
     * for the article
     *
     * @param forward true if the article is set at first page else last page.
     */
    public void updateModelNavigationPosition(final boolean forward) {
        // Only stored here; updateModel reads it in linear paging, so it must be set before
        // updateModel to affect the starting page.
        this._navigationPositionForward = forward;
    }

    @Override
    public void updateModel(final Article model) {
        this._model = model;
        // Detaches whichever child showed the previous model, so exactly one child is added by the
        // branches below.
        removeAllViews();

        // The cast requires the constructor's context to be an Activity, otherwise a
        // ClassCastException is thrown here.
        final LayoutDescription bestLayout = _aveDocument.getBestLayout((Activity) getContext());

        // More than one page selects the pager; a count of one selects the single page view, which
        // reads index 0 and so relies on the list not being empty.
        if (_model.getLayout(bestLayout).getPages().size() > 1) {
            _isMultiplePages = true;

            // indexOf returns -1 if the model is not in the document's article list, and that
            // value is passed on to the adapter and persistence.
            final int indexArticle = _aveDocument.getArticles().indexOf(_model);

            // Columned paging scrolls vertically in normal reading order; otherwise the pager is
            // horizontal without scroll bars, and right-to-left mode inverts the reading order and
            // forces the snap end direction.
            if (_aveDocument.getPagingMode() == AVEDocument.PAGING_MODE_COLUMNED) {
                _pagerForPages.setOrientation(Pager.VERTICAL);
                _pagerForPages.setInversedReading(false);
            } else {
                _pagerForPages.setOrientation(Pager.HORIZONTAL);
                _pagerForPages.showScrollBars(false);

                if (!_aveDocument.isRightToLeftMode()) {
                    _pagerForPages.setInversedReading(false);
                } else {
                    _pagerForPages.setInversedReading(true);
                    _pagerForPages.setForceSnapEndDirection(true);
                }
            }

            // External listeners are detached before the adapter and screen are reset; load adds
            // them back on the first load after this model, when _isFirstMultiplePagesLoad is
            // true.
            _pagerForPages.removeOnScreenSwitchListener(_onScreenSwitchListener);
            _pagerForPages.removeOnPagerChangeListener(_onPagerChangeListener);

            _isFirstMultiplePagesLoad = true;

            _readerAdapter = new PagerAdapterPage(getContext(), _aveDocument, indexArticle);
            // The new adapter is bound to this article's index, then the pager is unloaded before
            // the starting screen is chosen.
            _pagerForPages.setAdapter(_readerAdapter, false);
            _pagerForPages.unload();

            // Starting page: in non-linear modes, the persisted page for this article if sessions
            // are saved and persistence exists, else 0. In linear mode, 0 when moving forward or
            // in custom paging, else the last index, e.g. 4 for a five-page article reached
            // backwards.
            int pageIndex = 0;
            if (_aveDocument.getPagingMode() != AVEDocument.PAGING_MODE_LINEAR) {
                if (_aveDocument.isArticleSessionSaved()) {
                    final ReaderPersistance persist = ReaderPersistance.getInstance();

                    if (persist != null) {
                        pageIndex = persist.getPageIndexForArticle(indexArticle);
                    }
                }
            } else {
                if (_navigationPositionForward || _aveDocument.isCustomPagingMode()) {
                    pageIndex = 0;
                } else {
                    pageIndex = _model.getLayout(bestLayout).getPages().size() - 1;
                }
            }

            // The model's current page is set to the same index the pager is moved to and prepared
            // for reuse at, so model and pager agree before the pager is attached.
            _model.setCurrentPage(getContext(), _model.getPage(getContext(), pageIndex));
            _pagerForPages.setCurrentScreen(pageIndex, false);
            _pagerForPages.prepareReuseCell(pageIndex);

            addView(_pagerForPages);
        } else {
            // In this branch the layout has one page, so index 0 is the whole article.
            final Page singlePage = _model.getLayout(bestLayout).getPages().get(0);
            _model.setCurrentPage(getContext(), singlePage);
            _isMultiplePages = false;

            _layoutPagerPage.updateModel(_model.getLayout(bestLayout).getPages().get(0));

            addView(_layoutPagerPage);
        }
    }

    @Override
    public ComponentStateType getComponentStateType() {
        // In multi-page mode this delegates to the pager's current child when there is one;
        // otherwise it falls back to the single page view, and returns null only when that view is
        // null.
        if (_isMultiplePages && _pagerForPages != null && _pagerForPages.getCurrentLayoutPager() != null) {
            return _pagerForPages.getCurrentLayoutPager().getComponentStateType();
        } else if (_layoutPagerPage != null) {
            return _layoutPagerPage.getComponentStateType();
        }

        return null;
    }

    @Override
    public void refresh() {
        // Rebuilds the adapter while keeping the current page: the index is read before setAdapter
        // replaces the adapter, then reapplied and prepared for reuse. The pager is removed and
        // re-added to re-attach it to this layout.
        if (_isMultiplePages) {
            final int indexArticle = _aveDocument.getArticles().indexOf(_model);
            final int indexPage = _pagerForPages.getCurrentPage();
            _readerAdapter = new PagerAdapterPage(getContext(), _aveDocument, indexArticle);
            _pagerForPages.setAdapter(_readerAdapter, false);
            _pagerForPages.setCurrentScreen(indexPage, false);
            _pagerForPages.unload();
            _pagerForPages.prepareReuseCell(indexPage);

            removeView(_pagerForPages);

            addView(_pagerForPages);
        } else {
            // The single page view gets page 0 of the current best layout again and then
            // re-initialises its bounds.
            final LayoutDescription bestLayout = _aveDocument.getBestLayout(getContext());
            _layoutPagerPage.updateModel(_model.getLayout(bestLayout).getPages().get(0));
            _layoutPagerPage.reinitBounds();
        }
    }

    @Override
    public void start() {
        // Routed by the flag set in updateModel; the child that is not attached gets no start
        // call.
        if (!_isMultiplePages) {
            _layoutPagerPage.start();
        } else {
            _pagerForPages.start();
        }
    }

    /**
     * This method is used with {@link LayoutPagerArticle} to cascade the list
     * on pause event to its child (LayoutPagerPage)
     */
    @Override
    public void onPause() {
        if (!_isMultiplePages) {
            _layoutPagerPage.onPause();
        } else {
            _pagerForPages.onPause();
        }
    }

    /**
     * This method is used with {@link LayoutPagerArticle} to cascade the list
     * on resume event to its child (LayoutPagerPage)
     */
    @Override
    public void onResume() {
        if (!_isMultiplePages) {
            _layoutPagerPage.onResume();
        } else {
            _pagerForPages.onResume();
        }
    }

    @Override
    public LayoutContainer getLayoutContainer() {
        // Null in multi-page mode while the pager has no current child; onPagerScroll checks for
        // that.
        LayoutContainer currentLayoutContainer = null;
        if (_isMultiplePages) {
            if (_pagerForPages.getCurrentLayoutPager() != null) {
                currentLayoutContainer = _pagerForPages.getCurrentLayoutPager().getLayoutContainer();
            }
        } else {
            currentLayoutContainer = _layoutPagerPage.getLayoutContainer();
        }

        return currentLayoutContainer;
    }

    @Override
    public Pager getPager() {
        // Null in single-page mode, so callers must check before using the pager.
        Pager currentPager = null;
        if (_isMultiplePages) {
            currentPager = _pagerForPages;
        }

        return currentPager;
    }

    @Override
    public void initBounds(final Constants.Rect screenRect) {

    }

    @Override
    public void preload(final SnapDirectionType direction) {
        // The direction is stored in _snapDirection; in multi-page mode the pager preload receives
        // 0 together with the direction.
        this._snapDirection = direction;
        if (!_isMultiplePages) {
            _layoutPagerPage.preload(direction);
        } else {
            _pagerForPages.preload(0, direction);
        }
    }

    @Override
    public void load() {
        if (!_isMultiplePages) {
            _layoutPagerPage.load();
        } else {
            // The pager is preloaded, its event well is registered with the shared EventWellLayout
            // so it receives touch events, and then it is loaded; unload removes the registration.
            _pagerForPages.preload();
            EventWellLayout.getInstance(getContext())
                    .addViewToReceiveEvents(_pagerForPages.getPagerLayoutEventWell());
            _pagerForPages.load();

            // Clearing the flag means later loads of the same model do not add the external
            // listeners again.
            if (_isFirstMultiplePagesLoad) {
                _isFirstMultiplePagesLoad = false;
                _pagerForPages.addOnScreenSwitchListener(_onScreenSwitchListener);
                _pagerForPages.addOnPagerChangeListener(_onPagerChangeListener);
            }
        }
    }

    @Override
    public void onPageTransitionStart() {
        if (!_isMultiplePages) {
            _layoutPagerPage.onPageTransitionStart();
        } else {
            _pagerForPages.onPageTransitionStart();
        }
    }

    @Override
    public void unload(final SnapDirectionType direction) {
        if (!_isMultiplePages) {
            _layoutPagerPage.unload(direction);
        } else {
            // The current page is read before unload and destroy, which may change it, because the
            // non-linear session branch needs it.
            _savedPageInPagerBeginUnload = _pagerForPages.getCurrentPage();
            _pagerForPages.unload();
            // Only the neighbouring screens -1 and 1 are destroyed here; destroy also clears
            // screen 0.
            _pagerForPages.destroy(-1);
            _pagerForPages.destroy(1);

            // Linear paging rewinds to the first page unless the direction is RIGHT outside custom
            // paging, which goes to the last page. Non-linear paging keeps the saved page when
            // sessions are saved, else the first page; the model's current page follows in each
            // case.
            if (_aveDocument.getPagingMode() == AVEDocument.PAGING_MODE_LINEAR) {
                if (direction != SnapDirectionType.RIGHT || _aveDocument.isCustomPagingMode()) {
                    _pagerForPages.prepareReuseCellForFirstIndex();
                    _model.setCurrentPage(getContext(), _model.getFirstPage(getContext()));
                } else {
                    _pagerForPages.prepareReuseCellForLastIndex();
                    _model.setCurrentPage(getContext(), _model.getLastPage(getContext()));
                }
            } else {
                if (_aveDocument.isArticleSessionSaved()) {
                    _pagerForPages.prepareReuseCell(_savedPageInPagerBeginUnload);
                    _model.setCurrentPage(getContext(), _model.getPage(getContext(), _savedPageInPagerBeginUnload));
                } else {
                    _pagerForPages.prepareReuseCellForFirstIndex();
                    _model.setCurrentPage(getContext(), _model.getFirstPage(getContext()));
                }
            }

            // Pairs with the registration in load so an unloaded pager no longer receives touch
            // events.
            EventWellLayout.getInstance(getContext())
                    .removeViewToReceiveEvents(_pagerForPages.getPagerLayoutEventWell());
        }
    }

    @Override
    public void destroy() {
        // The else branch also runs in single-page mode when _layoutPagerPage is null; it records
        // the current page, destroys screens -1, 0 and 1 and resets the pager to its first index.
        if (!_isMultiplePages && _layoutPagerPage != null) {
            _layoutPagerPage.destroy();
        } else if (_pagerForPages != null) {
            _savedPageInPagerBeginUnload = _pagerForPages.getCurrentPage();
            _pagerForPages.destroy(-1);
            _pagerForPages.destroy(0);
            _pagerForPages.destroy(1);
            _pagerForPages.prepareReuseCellForFirstIndex();
        }
    }

    @Override
    public void setLayoutPagerLoadListener(final LayoutPagerLoadListener layoutPageLoadListener) {
        // In multi-page mode the listener goes only to the pager's current child; if there is
        // none, no listener is set.
        if (!_isMultiplePages && _layoutPagerPage != null) {
            _layoutPagerPage.setLayoutPagerLoadListener(layoutPageLoadListener);
        } else if (_pagerForPages != null && _pagerForPages.getCurrentLayoutPager() != null) {
            _pagerForPages.getCurrentLayoutPager().setLayoutPagerLoadListener(layoutPageLoadListener);
        }
    }

    @Override
    public void onPagerScroll(final Pager sender, final int scrollX, final int scrollY, final int newScrollX,
            final int newScrollY, final int oldScrollX, final int oldScrollY, final int currentPage) {

        // Scroll values are forwarded unchanged to the current container, and ignored when there
        // is none.
        LayoutContainer layoutContainer = getLayoutContainer();
        if (layoutContainer != null) {
            layoutContainer.onPagerScroll(sender, scrollX, scrollY, newScrollX, newScrollY, oldScrollX, oldScrollY,
                    currentPage);
        }
    }

    @Override
    public void setFactorScale(final double factorScale) {
        // Routed by the same flag as the lifecycle calls, with a null check on each child.
        if (!_isMultiplePages && _layoutPagerPage != null) {
            _layoutPagerPage.setFactorScale(factorScale);
        } else if (_pagerForPages != null) {
            _pagerForPages.setFactorScale(factorScale);
        }
    }

    @Override
    public boolean next(final boolean smooth) {
        // next and previous delegate to the single page view whatever the value of
        // _isMultiplePages.
        return _layoutPagerPage.next(smooth);
    }

    @Override
    public boolean previous(final boolean smooth) {
        return _layoutPagerPage.previous(smooth);
    }
}
