/*
 * Hands out the issue, category, title and subscription managers, each built with the context
 * given to the constructor. Every getter creates its manager on the first call and keeps it in a
 * field. Later calls on the same factory return that same instance, while separate factories hold
 * separate managers.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.manager.category.CategoryManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.SubscriptionManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

public class KioskKitManagerFactoryImpl implements KioskKitManagerFactoryInterface {

    /**
     * Passed unchanged to each manager constructor; the factory never replaces it.
     */
    private Context _context;

    private IssueManagerInterface _issueManager;

    private CategoryManagerInterface _categoryManager;

    private TitleManagerInterface _titleManager;

    private SubscriptionManagerInterface _subscriptionManager;

    public KioskKitManagerFactoryImpl(Context context) {
        this._context = context;
    }

    /**
     * @return IssueManagerInterface
     */
    @Override
    public IssueManagerInterface getIssueManager() {
        // Lazy creation means the manager is built only when first requested, so managers that are
        // never asked for are never constructed.
        if (_issueManager == null) {
            _issueManager = new IssueManagerImpl(_context);
        }
        return _issueManager;
    }

    /**
     * @return CategoryManagerInterface
     */
    @Override
    public CategoryManagerInterface getCategoryManager() {
        if (_categoryManager == null) {
            _categoryManager = new CategoryManagerImpl(_context);
        }
        return _categoryManager;
    }

    /**
     * @return TitleManagerInterface
     */
    @Override
    public TitleManagerInterface getTitleManager() {
        if (_titleManager == null) {
            _titleManager = new TitleManagerImpl(_context);
        }
        return _titleManager;
    }

    /**
     * @return SubscriptionManagerInterface
     */
    @Override
    public SubscriptionManagerInterface getSubscriptionManager() {
        // Same lazy pattern as the other getters; a null field means the manager has not been
        // requested yet.
        if (_subscriptionManager == null) {
            _subscriptionManager = new SubscriptionManagerImpl(_context);
        }
        return _subscriptionManager;
    }

}
