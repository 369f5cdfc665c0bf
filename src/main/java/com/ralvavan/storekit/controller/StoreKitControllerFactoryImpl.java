/*
 * Supplies the default storekit controllers and tracking object, each as a new instance on every
 * call with no caching. Most controllers receive the context given to the constructor, but the
 * pager controller, the generic controller and the tracking object are built without it.
 * Subclasses can override single getters to swap one implementation while the others keep their
 * defaults.
 */
package com.ralvavan.storekit.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.storekit.controller.implement.DefaultStoreElementListController;
import com.ralvavan.storekit.controller.implement.StoreElementPagerControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreElementStoreModelListControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryNavigationControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitGenericControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitIssueDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitIssueGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitTitleGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreModelControllerImpl;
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
import com.ralvavan.storekit.tracking.SKTrackingImpl;

import java.util.List;

/**
 * Concrete implementation of {@link StoreKitControllerFactoryInterface}
 */
public class StoreKitControllerFactoryImpl implements StoreKitControllerFactoryInterface {

    /**
     * Protected so that subclasses overriding a getter can build their own controllers with the
     * same context.
     */
    protected Context _context;

    /**
     * The context is stored as passed in, without switching to the application context, so each
     * controller this factory builds shares whatever context the caller supplied.
     */
    public StoreKitControllerFactoryImpl(Context context) {
        _context = context;
    }

    @NonNull
    @Override
    public StoreModelControllerInterface getStoreModelController() {
        // Each call returns a new controller, so callers that need shared state must keep their
        // own reference.
        return new StoreModelControllerImpl(_context);
    }

    @Override

    @NonNull
    public StoreKitCategoryDetailControllerInterface getStoreKitCategoryDetailController() {
        return new StoreKitCategoryDetailControllerImpl(_context);
    }

    @Override
    @NonNull
    public StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> getStoreKitSEListController() {
        // The list controller is typed on store elements, with an Object second parameter and a
        // pair of an object and a raw List as the third, as the interface requires.
        return new DefaultStoreElementListController(_context);
    }

    @NonNull
    @Override
    public StoreKitIssueGenericDetailControllerInterface getStoreKitIssueGenericDetailController() {
        return new StoreKitIssueGenericDetailControllerImpl(_context);
    }

    @NonNull
    @Override
    public StoreKitTitleGenericDetailControllerInterface getStoreKitTitleGenericDetailController() {
        return new StoreKitTitleGenericDetailControllerImpl(_context);
    }

    @NonNull
    @Override
    public StoreElementPagerControllerInterface getStoreElementFeaturedItemController() {
        // Built with no context, unlike the context-taking controllers around it.
        return new StoreElementPagerControllerImpl();
    }

    @NonNull
    @Override
    public StoreElementStoreModelListControllerInterface getStoreElementStoreModelListController() {
        return new StoreElementStoreModelListControllerImpl(_context);
    }

    @NonNull
    @Override
    public StoreKitIssueDetailControllerInterface getStoreKitIssueDetailController() {
        return new StoreKitIssueDetailControllerImpl(_context);
    }

    @NonNull
    @Override
    public StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController() {
        return new StoreKitCategoryNavigationControllerImpl(_context);
    }

    @Override
    public StoreKitGenericControllerInterface getStoreKitGenericController() {
        // Unlike the other getters this one carries no @NonNull, although the default always
        // returns a new object.
        return new StoreKitGenericControllerImpl();
    }

    @NonNull
    @Override
    public ISKTracking getSKTrackingController() {
        // The tracking object is created without a context, and a new one is returned on each
        // call.
        return new SKTrackingImpl();
    }

}
