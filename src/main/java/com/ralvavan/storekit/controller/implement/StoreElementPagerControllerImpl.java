/*
 * Loads featured items for a pager element and reports them to a controller listener, using the
 * featured-item service as both the cached and the network source. loadFeaturedItems asks the
 * service for the items under the pager's reference. When that key has not yet been requested, the
 * same anonymous listener is passed to requestFeaturedItemsWithKey, so it can run twice: once with
 * stored data and once with the request's reply. _featuredItemsAlreadyNotified is reset on each
 * load and stops an error in the second round from being reported after items were delivered.
 */
package com.ralvavan.storekit.controller.implement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreElementPagerControllerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementPagerInterface;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;

import java.util.List;

public class StoreElementPagerControllerImpl implements StoreElementPagerControllerInterface {

    private FeaturedItemServiceInterface _featuredItemService;
    /**
     * Last list taken from a non-error reply. An error reply sends this list, which may be null,
     * instead of the list it received.
     */
    private List<FeaturedItem> _featuredItems;
    private StoreElementPagerInterface _storeElementPager;
    private boolean _featuredItemsAlreadyNotified;

    public StoreElementPagerControllerImpl() {
        _featuredItemService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getFeaturedItemService();
    }

    @Override
    public void loadFeaturedItems(StoreElementPagerInterface storeElementPager, final StoreKitFeaturedItemControllerListener storeKitFeaturedItemControllerListener) {
        _storeElementPager = storeElementPager;
        _featuredItemsAlreadyNotified = false;

        _featuredItemService.getFeaturedItemsWithKey(storeElementPager.getReference(), new FeaturedItemServiceListener() {

            @Override
            public void onRequestFeaturedItemsWithKeyGot(@NonNull List<FeaturedItem> featuredItems, @Nullable ConnectionError connectionError) {
                if (storeKitFeaturedItemControllerListener != null) {
                    // A null error counts as success and takes the else branch.
                    if (connectionError != null && !ConnectionError.isSuccess(connectionError)) {
                        if (!_featuredItemsAlreadyNotified) {
                            storeKitFeaturedItemControllerListener.featuredItemsLoaded(_featuredItems, connectionError);
                        }
                    } else {
                        _featuredItems = featuredItems;

                        boolean featuredItemsRequestedInCache = _featuredItemService.hasFeaturedItemsAlreadyBeenRequested(_storeElementPager.getReference());

                        // An empty first answer is held back unless the key was already requested,
                        // so the listener is not told there are no items before the request has
                        // replied.
                        if ((_featuredItems != null && !_featuredItems.isEmpty()) || featuredItemsRequestedInCache) {
                            _featuredItemsAlreadyNotified = true;
                            storeKitFeaturedItemControllerListener.featuredItemsLoaded(featuredItems, connectionError);
                        }

                        if (!featuredItemsRequestedInCache) {
                            // Passing this reuses the same callback, so the request's reply is
                            // handled by this same method.
                            _featuredItemService.requestFeaturedItemsWithKey(_storeElementPager.getReference(), this);
                        }
                    }
                }
            }
        });
    }

}
