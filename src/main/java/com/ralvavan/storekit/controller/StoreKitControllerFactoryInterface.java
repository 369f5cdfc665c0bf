/*
 * Declares the set of getters that hand out each storekit controller and the tracking object, so
 * callers can work against the interfaces while a factory picks the concrete classes. Most getters
 * are annotated @NonNull. The category detail and generic controller getters carry no such
 * annotation, so their results may need a null check.
 */
package com.ralvavan.storekit.controller;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.storekit.controller.interfaces.StoreElementPagerControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreElementStoreModelListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitGenericControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.tracking.ISKTracking;

import java.util.List;

/**
 * Factory implementations for each controller presented in the library
 * <p/>
 * This interface add more flexibility and provides the ability to give a custom implementation of a generic controller
 */
public interface StoreKitControllerFactoryInterface {

    /**
     * Implementations must return a usable object, never null.
     */
    @NonNull
    StoreModelControllerInterface getStoreModelController();

    StoreKitCategoryDetailControllerInterface getStoreKitCategoryDetailController();

    /**
     * The store element list controller is typed on store elements, with Object and a pair of an
     * object and a raw List as its other parameters.
     */
    @NonNull
    StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> getStoreKitSEListController();

    @NonNull
    StoreKitIssueGenericDetailControllerInterface getStoreKitIssueGenericDetailController();

    @NonNull
    StoreKitTitleGenericDetailControllerInterface getStoreKitTitleGenericDetailController();

    /**
     * Returns a pager controller used for featured items.
     */
    @NonNull
    StoreElementPagerControllerInterface getStoreElementFeaturedItemController();

    @NonNull
    StoreElementStoreModelListControllerInterface getStoreElementStoreModelListController();

    @NonNull
    StoreKitIssueDetailControllerInterface getStoreKitIssueDetailController();

    @NonNull
    StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController();

    StoreKitGenericControllerInterface getStoreKitGenericController();

    @NonNull
    ISKTracking getSKTrackingController();


}
