/*
 * Hands out one instance of each of five presentation types, creating each one on its first
 * request and returning that same cached object on every later call. Each presentation is built
 * with its no-argument constructor, so the services and managers it needs are not supplied here
 * and must be injected through its setters on the returned object. Because the object is cached,
 * injection done once stays in effect for every later caller of the same getter on this factory.
 * Separate factory instances keep separate caches.
 */
package com.ralvavan.dp.kioskwidgets.presentation;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.search.SearchPresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.search.SearchPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;

/**
 * Factory designed to give instances to presentations
 * <br/>Presentation allows application using KioskKit to use easily services you want to use
 */
public class KioskKitPresentationFactoryImpl implements KioskKitPresentationFactoryInterface {

    //------------------------------------------------------------------------------------------------------------------
    //
    // ATTRIBUTES
    //
    //------------------------------------------------------------------------------------------------------------------

    private Context _context;

    /**
     * Each of these five fields is null until its getter's first call, then holds the instance
     * that getter returns from then on.
     */
    private SubscriptionPresentationInterface _subscriptionPresentation;
    private SearchPresentationInterface _searchPresentationInterface;
    private CategoryPresentationInterface _categoryPresentation;
    private AccountPresentationInterface _accountPresentation;
    private RestorePresentationInterface _restorePresentation;

    //------------------------------------------------------------------------------------------------------------------
    //
    // CONSTRUCTORS
    //
    //------------------------------------------------------------------------------------------------------------------

    public KioskKitPresentationFactoryImpl(Context context) {
        _context = context;
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // ACCESSORS
    //
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public SubscriptionPresentationInterface getSubscriptionPresentation() {
        // Null means not yet created, so the first call builds the instance and later calls skip
        // this branch; all callers share one object and its injected state.
        if (_subscriptionPresentation == null) {
            _subscriptionPresentation = new SubscriptionPresentationImpl();
        }
        return _subscriptionPresentation;
    }

    /**
     * Same create-once pattern, backed by the search field.
     */
    @Override
    public SearchPresentationInterface getSearchPresentation() {
        if (_searchPresentationInterface == null) {
            _searchPresentationInterface = new SearchPresentationImpl();
        }
        return _searchPresentationInterface;
    }

    /**
     * Same create-once pattern; the returned object still needs its issue, title and category
     * managers injected before it can retrieve anything.
     */
    @Override
    public CategoryPresentationInterface getCategoryPresentation() {
        if (_categoryPresentation == null) {
            _categoryPresentation = new CategoryPresentationImpl();
        }
        return _categoryPresentation;
    }

    /**
     * Same create-once pattern; the account presentation needs its service and three managers
     * injected before an unlink.
     */
    @Override
    public AccountPresentationInterface getAccountPresentation() {
        if (_accountPresentation == null) {
            _accountPresentation = new AccountPresentationImpl();
        }
        return _accountPresentation;
    }

    /**
     * Same create-once pattern, backed by the restore field.
     */
    @Override
    public RestorePresentationInterface getRestorePresentation() {
        if (_restorePresentation == null) {
            _restorePresentation = new RestorePresentationImpl();
        }
        return _restorePresentation;
    }
}
