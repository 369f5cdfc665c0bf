/*
 * Shows a store element as a pager of featured banners. The constructor builds the page indicator
 * drawable and the pager's animation settings from resources, then updateModel asks the controller
 * to load the element's featured items with this view as listener. featuredItemsLoaded turns each
 * item into a video, web or image cell and hands the list to the pager. A cell click is tracked
 * and then routed by link type: category, title and issue open the detail activity, URLs go
 * through the deep link handler or an external viewer, and videos open a video viewer.
 * _launchingDeeplink lets only one deep link run at a time.
 */
package com.ralvavan.storekit.view.featureditem;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;
import com.ralvavan.dp.kioskwidgets.view.featureditem.pager.FeaturedItemPagerView;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreElementPagerControllerInterface;
import com.ralvavan.storekit.entity.StoreElementPager;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreElementFeaturedItemView extends AbsStoreElementView<StoreElementPager> implements StoreKitFeaturedItemControllerListener, OnCellViewClick, RecyclerViewVertical.HorizontalScrollableElementInterface, KioskDialogListener {

    /**
     * Set by updateModel; getType and click tracking read it, so they rely on a model having been
     * set.
     */
    private StoreElementPager _storeElementFeaturedItem;
    /**
     * Rebuilt from scratch on each successful, non-empty load.
     */
    private List<CellViewItem> _cellViewItems;

    private FeaturedItemPagerView _featuredItemsPagerView;

    private AnalyticsLabelService _analyticsLabelService = new AnalyticsLabelService();

    /**
     * Fetched from the factory at field initialization, before the constructor body runs.
     */
    private StoreElementPagerControllerInterface _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementFeaturedItemController();

    /**
     * Set when deep link handling starts and cleared only inside its callback.
     */
    private boolean _launchingDeeplink = false;

    /**
     * With a null model updateModel skips loading and only shows the progress bar.
     */
    public StoreElementFeaturedItemView(Context context) {
        this(context, null);
    }

    public StoreElementFeaturedItemView(Context context, StoreElementPager storeElementFeaturedItem) {
        super(context);
        FrameLayout.LayoutParams frameLayoutLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(frameLayoutLp);

        // The indicator's selected dots use this color and the other dots a shifted shade of it.
        int lightColor = getResources().getColor(R.color.storekit_pageindicator_main);

        int darkColor;
        // A bright color (luminance above 0.2, e.g. white at 1.0) is darkened by 0.2, while a dark
        // one is lightened by 0.2, so unselected dots always contrast with the selected one.
        if (ColorUtils.calculateLuminance(lightColor) > 0.2f) {
            darkColor = AQColorUtils.shiftLuminosity(lightColor, -0.2f);
        } else {
            darkColor = AQColorUtils.shiftLuminosity(lightColor, 0.2f);
        }

        Drawable drawableLight = getResources().getDrawable(R.drawable.issue_pager_indicator_shape);
        // A second instance built from the same constant state carries the dark tint, so each
        // state has its own drawable to filter.
        Drawable drawableDark = drawableLight.getConstantState().newDrawable();

        drawableLight.setColorFilter(lightColor, PorterDuff.Mode.MULTIPLY);
        drawableDark.setColorFilter(darkColor, PorterDuff.Mode.MULTIPLY);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawableLight);

        // The empty state set matches every state, so it must be added after the selected entry,
        // because StateListDrawable uses the first match.
        stateListDrawable.addState(new int[]{}, drawableDark);

        String featuredItemAnimated = getResources().getString(R.string.storekit_featured_items_animated_enable);
        boolean animated = false;
        // Only the exact text "true" turns animation on; anything else leaves it off.
        if(featuredItemAnimated != null && featuredItemAnimated.contentEquals("true")){
            animated = true;
        }

        // If the interval resource is not an integer, the exception is printed and delay stays 0.
        int delay = 0;
        try {
            delay = Integer.valueOf(getResources().getString(R.string.storekit_featured_items_interval));
        } catch (NumberFormatException e){
            e.printStackTrace();
        }

        _featuredItemsPagerView = new FeaturedItemPagerView(context, animated, delay, stateListDrawable, StoreKitApplication.getInstance().getBannerPlaceHolderView(context));
        addView(_featuredItemsPagerView);

        // Called last because updateModel uses _featuredItemsPagerView, which must already exist.
        updateModel(storeElementFeaturedItem);
    }

    @Override
    public void updateModel(StoreElementPager se) {
        // A null model keeps any previous model and starts no load.
        if (se != null) {
            super.updateModel(se);
            _storeElementFeaturedItem = se;

            _featuredItemsPagerView.setUniqueId(_storeElementFeaturedItem.getId());
            _controller.loadFeaturedItems(_storeElementFeaturedItem, this);
        }
        // The progress bar stays visible until featuredItemsLoaded hides it.
        StoreKitViewUtil.setProgressBar(this, true);

    }

    @Override
    public void featuredItemsLoaded(List<FeaturedItem> featuredItems, ConnectionError error) {
        // Hidden whatever the outcome, including errors and empty results.
        StoreKitViewUtil.setProgressBar(this, false);

        // A null error counts as success, just as one ConnectionError.isSuccess accepts.
        if (error == null || ConnectionError.isSuccess(error)) {
            // A null or empty list leaves the pager showing whatever it had before.
            if (featuredItems != null && !featuredItems.isEmpty()) {
                _cellViewItems = new ArrayList<>();

                for (FeaturedItem featuredItem : featuredItems) {
                    // Video and web items get their own models; every other media type falls to
                    // the image model with its parallax data. In each case the cell is clickable
                    // unless the link type is none.
                    switch (featuredItem.getMediaType()) {
                        case video:
                            _cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                            new VideoCellViewModel(featuredItem.getLinkType(), featuredItem.getLinkSource(), featuredItem.getMediaSrc(),
                                                    !featuredItem.getLinkType().equals(FeaturedItemInfo.FeaturedItemLinkType.none), featuredItem.getBackgroundImageList()),
                                            featuredItem.getMediaType(), this)
                            );
                            break;
                        case web:
                            _cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                    new WebCellViewModel(featuredItem.getLinkType(), featuredItem.getLinkSource(), featuredItem.getMediaSrc(),
                                            !featuredItem.getLinkType().equals(FeaturedItemInfo.FeaturedItemLinkType.none), featuredItem.getBackgroundImageList()),
                                    featuredItem.getMediaType(), this));
                            break;
                        default:
                            _cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                    new ImageCellViewModel(featuredItem.getLinkType(), featuredItem.getLinkSource(), featuredItem.getParallaxedElementIdsList(),
                                            !featuredItem.getLinkType().equals(FeaturedItemInfo.FeaturedItemLinkType.none),featuredItem.getParallaxedElementHtml(), featuredItem.getBackgroundImageList(), featuredItem.getParallaxedBackgroundIdList()),
                                    featuredItem.getMediaType(), this));
                            break;
                    }
                }

                _featuredItemsPagerView.loadBannerItems(_cellViewItems);
            }
        }
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        // Reports to the vertical list that this element scrolls sideways.
        return true;
    }

    @Override
    public void onCellViewClick(CellViewItem cellViewItem) {
        // The click is tracked before routing, even when the item has no link source.
        if (cellViewItem != null) {
            trackOnClickEvent(cellViewItem);

            String itemSource = cellViewItem.getData().getMediaLinkSrc();
            FeaturedItemInfo.FeaturedItemLinkType itemType = cellViewItem.getData().getMediaLinkType();

            // Without a link source nothing opens.
            if (itemSource != null) {
                Class<?> itemClass = null;
                Intent intent = null;
                if (itemType == FeaturedItemInfo.FeaturedItemLinkType.category) {
                    itemClass = Category.class;
                } else if (itemType == FeaturedItemInfo.FeaturedItemLinkType.title) {
                    itemClass = Title.class;
                } else if (itemType == FeaturedItemInfo.FeaturedItemLinkType.issue) {
                    itemClass = Issue.class;
                }
                // itemClass is set only for category, title and issue links, which all open the
                // detail activity.
                if (itemClass != null) {
                    intent = buildDetailActivityIntent(itemClass, itemSource);
                } else if (itemType == FeaturedItemInfo.FeaturedItemLinkType.url) {
                    Uri url = Uri.parse(itemSource);
                    StoreKitDeepLinkHandlerInterface deepLinkHandler = StoreKitApplication.getInstance().getDeepLinkHandler();
                    // The handler is used only when the app provides one and it recognizes the
                    // URL; any other URL opens as an external ACTION_VIEW intent.
                    if (deepLinkHandler != null && deepLinkHandler.isUrlDeepLink(getContext(), url)) {
                        // Set on each click so dialogs raised while handling this link come back
                        // through showInfoDialog.
                        deepLinkHandler.setDialogListener(this);
                        // Further taps are ignored while a link is in progress, because the flag
                        // stays set until the callback runs.
                        if (!_launchingDeeplink) {
                            StoreKitViewUtil.setProgressBar(this, true);
                            _launchingDeeplink = true;
                            // intent stays null on this path; any activity is started from the
                            // callback instead.
                            deepLinkHandler.handleDeepLink(getContext(), Uri.parse(itemSource), new OnDeepLinkHandledListener() {
                                @Override
                                public void onDeepLinkHandled(@Nullable Intent intentToStart) {
                                    StoreKitViewUtil.setProgressBar(StoreElementFeaturedItemView.this, false);
                                    if (intentToStart != null) {
                                        getContext().startActivity(intentToStart);
                                    }
                                    _launchingDeeplink = false;
                                }
                            }, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromBanner);
                        }
                    } else {
                        intent = buildExternalIntent(url);
                    }
                } else if (itemType == FeaturedItemInfo.FeaturedItemLinkType.video) {
                    intent = buildVideoIntent(Uri.parse(itemSource));
                }
                // When no app can handle the intent, the ActivityNotFoundException is logged and
                // the tap does nothing.
                if (intent != null) {
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("DeepLink", "ActivityNotFoundException : " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Puts the item class and id under fixed extra keys on the detail intent from the app's intent
     * factory.
     */
    public Intent buildDetailActivityIntent(Class<?> itemClass, String itemId) {
        Intent detailActivityIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
        detailActivityIntent.putExtra("EXTRA_ITEM_CLASS", itemClass);
        detailActivityIntent.putExtra("EXTRA_ITEM_ID", itemId);

        return detailActivityIntent;
    }

    public Intent buildExternalIntent(Uri mediaSrc) {
        Intent externalIntent = new Intent(Intent.ACTION_VIEW);
        externalIntent.setData(mediaSrc);

        return externalIntent;
    }

    public Intent buildVideoIntent(Uri mediaSrc) {
        Intent detailVideoIntent = new Intent(Intent.ACTION_VIEW);
        detailVideoIntent.setDataAndType(mediaSrc, "video/*");

        return detailVideoIntent;
    }

    public void trackOnClickEvent(@NonNull CellViewItem cellViewItem) {

        // The tracking event is built and sent only once the label has been retrieved, inside the
        // callback.
        _analyticsLabelService.getFeatureItemLabel(cellViewItem, new AnalyticsLabelService.ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                ISKTracking.StoreEvent event = storeTrackingInterface.createSEContainerEvent()
                        .setItemName(label)
                        .setElementRef(_storeElementFeaturedItem)
                        .setStoreModelRef(_storeElementFeaturedItem.getStoreModel())
                        .setType(5);
                storeTrackingInterface.onTrackEvent(event);
            }
        });
    }

    @Override
    public int getType() {
        // Depends on _storeElementFeaturedItem having been set by updateModel.
        return _storeElementFeaturedItem.getType().getTypeCode();
    }

    /**
     * Left empty: this element runs no scroll-driven animation.
     */
    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int firstVisibleItem, int lastVisibleItem) {

    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // Shows a yes/no dialog with the light alert theme and icon argument 0, passing the answer
        // to dialogListener; resourceIconID is not used.
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0, title, content, getContext().getString(R.string.afdpkw_dialog_yes), getContext().getString(R.string.afdpkw_dialog_no), dialogListener, null);
    }

}
