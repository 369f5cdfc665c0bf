/*
 * A LayoutContainer for a nested page: the constructor allows scaling, makes the background
 * transparent, turns off the parallax animation and installs its own event-well listener while
 * keeping the enclosing touch event well. Several hooks get empty bodies, so no pager scroll or
 * page listeners, glass pane or page background are set up. Padding is recomputed from the page's
 * content mode, and each bounds update is passed on to the enclosing pager page's scroll bars.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

import java.util.List;

public class SubLayoutContainer extends LayoutContainer {

    private static String LOG_TAG = "SubLayoutContainer";
    protected SubLayoutContainerEventWellListener _eventWellListener;
    protected ITouchEventWell _parentEventWell;

    public SubLayoutContainer(Context context, ITouchEventWell parentEventWell) {
        super(context);
        _parentEventWell = parentEventWell;

        _isAutorizedScale = true;

        _eventWellListener = new SubLayoutContainerEventWellListener(this);

        _backgroundColor = Color.TRANSPARENT;

        setActivatedParallaxAnimation(false);
    }

    @Override
    public void onPageTransitionStart() {
        super.onPageTransitionStart();
    }

    @Override
    public LayoutContainerEventWellListener getEventWellListener() {
        return this._eventWellListener;
    }

    public void registerPagerScrollListeners() {
        // Do NOTHING
    }

    protected void unregisterPagerScrollListener() {
        // Do NOTHING
    }


    @Override
    protected void buildGlassPan() {
        // Do NOTHING
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        // When there is a parent, it is cast to SubLayoutPagerPage, so this container has to be
        // added to one.
        if (getParent() != null) {
            ((SubLayoutPagerPage) getParent()).updateScrollBars(_bounds);
        }
    }

    @Override
    protected void performFinishedLELoading(List<LayoutElement<?>> loadedLElements) {
        // Loading results are ignored when no page is set.
        if (this._currentPage != null) {
            super.performFinishedLELoading(loadedLElements);

            // To update pageHorizontalPadding&&_pageVerticalPadding
            updateBounds();
        }
    }

    @Override
    public void computePadding() {
        Constants.Rect container = this._bounds;
        // Paddings are zeroed first so values from an earlier page or size do not carry into the
        // new calculation.
        this._pageVerticalPadding = 0;
        this._pageHorizontalPadding = 0;

        int pageContentMode = this._currentPage.getPageContentMode();
        // Content mode 1 uses the scroll-direction rule without scrolling, modes 2 and 4 always
        // fit, and any other mode uses the rule with scrolling allowed.
        if (pageContentMode == 1) {

            computePaddingDisplayFillInTermsOfScrollDirection(new Constants.Rect(0, 0, this._currentPage.getSize().width, this._currentPage.getSize().height),
                                                              container,
                                                              false);
        } else if (pageContentMode == 2 || pageContentMode == 4) {
            computePaddingDisplayFit(new Constants.Rect(0, 0, this._currentPage.getSize().width, this._currentPage.getSize().height), container);

        } else {
            computePaddingDisplayFillInTermsOfScrollDirection(new Constants.Rect(0, 0, this._currentPage.getSize().width, this._currentPage.getSize().height),
                                                              container,
                                                              true);
        }
        applyPadding();
    }

    /**
     * Compute Padding for the Page: fit when the container ratio doesn't match the
     * scroll direction of the sub layout, fill otherwise.
     *
     * @param pageBounds      Page bounds
     * @param containerBounds Container bounds
     * @param withScroll      whether the filled page may scroll
     */
    public void computePaddingDisplayFillInTermsOfScrollDirection(Constants.Rect pageBounds, Constants.Rect containerBounds, boolean withScroll) {

        double pageWidth = pageBounds.size.width;
        double pageHeight = pageBounds.size.height;

        // The fit scale starts at 1 for every computation.
        this._screenFitScale = 1;

        // Ratios are rounded to two decimals before comparing, so near-equal shapes count as equal
        // and are filled. A horizontal sub layout fits when the container is wider than the page,
        // e.g. a 1200 by 800 container (1.5) against a 1000 by 1000 page (1.0); a vertical one
        // fits when the container is narrower.
        if (this._currentPage instanceof LESubLayoutPageDescription &&
                Math.round(containerBounds.size.width / containerBounds.size.height * 100) / 100.0F > Math.round((pageWidth / pageHeight) * 100) / 100.0F &&
                !((LESubLayoutPageDescription) this._currentPage).isVertical()) {
            computePaddingDisplayFit(pageBounds, containerBounds);

        } else if (this._currentPage instanceof LESubLayoutPageDescription &&
                Math.round(containerBounds.size.width / containerBounds.size.height * 100) / 100.0F < Math.round((pageWidth / pageHeight) * 100) / 100.0F &&
                ((LESubLayoutPageDescription) this._currentPage).isVertical()) {

            computePaddingDisplayFit(pageBounds, containerBounds);


        } else {
            computePaddingDisplayFill(pageBounds, containerBounds, withScroll);
        }
    }

    @Override
    public double getMaxScale() {
        return (double) 5;
    }

    @Override
    public void initPreview(boolean waitingForPreview) {
        // Only clears the thumbnail background; waitingForPreview is not read.
        this._backGroundThumbView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void updateModel(Page page) {
        super.updateModel(page);
    }

    @Override
    protected void setLayoutContainerBackground(Page model) {
        // Do NOTHING
    }

    @Override
    protected void registerPageListeners() {
        // Do NOTHING
    }

    @Override
    protected void unregisterPageListener() {
        // Do NOTHING
    }

    @Override
    protected int getCurrentIndexInPager(Pager pager, ScrollOrientation orientation) {
        // The index comes from the page model, whatever pager or orientation is passed in.
        int currentPageIndex = _currentPage.getIndexInArticle();

        return currentPageIndex;
    }

    public ITouchEventWell getParentEventWell() {
        return _parentEventWell;
    }
}
