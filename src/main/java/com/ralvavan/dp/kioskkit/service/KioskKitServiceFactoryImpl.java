/*
 * Hands out the kiosk services. Each service is created on its first request, and the same
 * instance is returned on later calls to the same factory. Every service is built with the Context
 * given to the constructor.
 */
package com.ralvavan.dp.kioskkit.service;

import android.content.Context;

import com.ralvavan.dp.kioskkit.service.account.AccountServiceImpl;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.CategoryServiceImpl;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.FeaturedItemServiceImpl;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.IssueServiceImpl;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.restore.RestoreServiceImpl;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskkit.service.subscription.SubscriptionServiceImpl;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.TitleServiceImpl;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

public class KioskKitServiceFactoryImpl implements KioskKitServiceFactoryInterface
{
    /**
     * Each field stays null until its getter first runs. Nothing here resets it afterwards.
     */
    private IssueServiceInterface _issueService;
    private CategoryServiceInterface _categoryService;
    private TitleServiceInterface _titleService;
    private FeaturedItemServiceInterface _featuredItemService;
    private AccountServiceInterface _accountServiceInterface;
    private SubscriptionServiceInterface _subscriptionServiceInterface;
    private RestoreServiceInterface _restoreServiceInterface;

    /**
     * Passed unchanged to every service constructor.
     */
    private Context _context;
    
    /**
     * The context is stored as given; a null one is not rejected here.
     */
    public KioskKitServiceFactoryImpl(Context context){
        this._context = context;
    }

    @Override
    public CategoryServiceInterface getCategoryService()
    {
        // The first call builds the service; later calls skip this branch.
        if(_categoryService == null){
            _categoryService = new CategoryServiceImpl(_context);
        }
        return _categoryService;
    }

    @Override
    public IssueServiceInterface getIssueService()
    {
        // Only one IssueServiceImpl is made per factory.
        if(_issueService == null){
            _issueService = new IssueServiceImpl(_context);
        }
        return _issueService;
    }

    @Override
    public TitleServiceInterface getTitleService()
    {
        // Built on first use, then reused.
        if(_titleService == null){
            _titleService = new TitleServiceImpl(_context);
        }
        return _titleService;
    }

    @Override
    public FeaturedItemServiceInterface getFeaturedItemService() {
        // Created once with the shared context.
        if(_featuredItemService == null){
            _featuredItemService = new FeaturedItemServiceImpl(_context);
        }
        return _featuredItemService;
    }

    @Override
    public AccountServiceInterface getAccountService() {
        // Filled on first access and returned afterwards.
        if(_accountServiceInterface == null){
            _accountServiceInterface = new AccountServiceImpl(_context);
        }
        return _accountServiceInterface;
    }

    @Override
    public SubscriptionServiceInterface getSubscriptionService() {
        // Later calls get the instance built by the first call.
        if(_subscriptionServiceInterface == null){
            _subscriptionServiceInterface = new SubscriptionServiceImpl(_context);
        }
        return _subscriptionServiceInterface;
    }

    @Override
    public RestoreServiceInterface getRestoreService() {
        // A second factory would build its own separate RestoreServiceImpl.
        if(_restoreServiceInterface == null){
            _restoreServiceInterface = new RestoreServiceImpl(_context);
        }
        return _restoreServiceInterface;
    }
}
