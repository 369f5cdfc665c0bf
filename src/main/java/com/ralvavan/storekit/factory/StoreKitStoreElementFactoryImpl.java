/*
 * Maps an integer render code to a new store element view. createStoreElementView compares the
 * code with each StoreElementRender type code in turn and delegates to the matching per-render
 * method, each of which builds a fresh view for the given Context. Because every per-render method
 * is public and the class is not final, a subclass can replace one view kind and keep the
 * dispatch. When no code matches, an anonymous do-nothing view is returned in place of a real one.
 */
package com.ralvavan.storekit.factory;

import android.content.Context;

import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementNativeInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.cardview.StoreElementCardView;
import com.ralvavan.storekit.view.containerview.StoreElementSubscriptionView;
import com.ralvavan.storekit.view.featureditem.StoreElementFeaturedItemView;
import com.ralvavan.storekit.view.gridview.StoreElementGridView;
import com.ralvavan.storekit.view.listview.StoreElementListView;

/**
 * The default implementation of the store element factory.
 *
 */
public class StoreKitStoreElementFactoryImpl implements StoreKitStoreElementFactoryInterface<AbsStoreElementView> {

    /**
     * The fallback view is always built first and replaced only on a match, so an unknown code
     * such as 7 still yields a non-null view.
     */
    @Override
    public AbsStoreElementView createStoreElementView(Context context, int viewType) {
        // Empty fallback view, used when the view type matches no known render
        AbsStoreElementView viewFactory = new AbsStoreElementView(context) {
            @Override
            public void updateModel(Object model) {

            }

            @Override
            public int getType() {
                // Returns the requested code unchanged, so getType matches the code passed in even
                // when no render type knows it.
                return viewType;
            }

            @Override
            public boolean isElementHorizontallyScrollable() {
                // The fallback never scrolls horizontally, ignores model updates and skips scroll
                // animation.
                return false;
            }

            @Override
            public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy) {

            }
        };

        // Codes are tested one by one against Card 0, Banner 1, List 2, Pager 3, Grid 4, Native 5
        // and Container 6; for example, code 4 reaches createStoreElementGridView.
        if (viewType == StoreElementRender.Banner.getTypeCode()) {
            viewFactory = createStoreElementBannerView(context);

        } else if (viewType == StoreElementRender.Grid.getTypeCode()) {
            viewFactory = createStoreElementGridView(context);

        } else if (viewType == StoreElementRender.List.getTypeCode()) {
            viewFactory = createStoreElementListView(context);

        } else if (viewType == StoreElementRender.Native.getTypeCode()) {
            viewFactory = createStoreElementNativeView(context);

        } else if (viewType == StoreElementRender.Pager.getTypeCode()) {
            viewFactory = createStoreElementPagerView(context);

        } else if (viewType == StoreElementRender.Card.getTypeCode()) {
            viewFactory = createStoreElementCardView(context);
        } else if (viewType == StoreElementRender.Container.getTypeCode()) {
            viewFactory = createStoreSubscriptionView(context);
        }

        return viewFactory;
    }

    @Override
    public AbsStoreElementView createStoreElementListView(Context context) {
        return new StoreElementListView(context);
    }

    @Override
    public AbsStoreElementView createStoreElementBannerView(Context context) {
        // Banner renders use the generic media banner view, with its type argument inferred.
        return new MediaBannerView<>(context);
    }

    @Override
    public AbsStoreElementView createStoreElementPagerView(Context context) {
        // Pager renders are shown with the featured item view.
        return new StoreElementFeaturedItemView(context);
    }

    @Override
    public AbsStoreElementView createStoreElementGridView(Context context) {
        return new StoreElementGridView(context);
    }

    @Override
    public AbsStoreElementView createStoreElementCardView(Context context) {
        return new StoreElementCardView(context);
    }

    @Override
    public AbsStoreElementView<StoreElementNativeInterface> createStoreElementNativeView(Context context) {
        // No native view is built here, so a Native code gets null from createStoreElementView
        // unless a subclass overrides this method.
        return null;
    }

    @Override
    public AbsStoreElementView createStoreSubscriptionView(Context context) {
        return new StoreElementSubscriptionView(context);
    }
}
