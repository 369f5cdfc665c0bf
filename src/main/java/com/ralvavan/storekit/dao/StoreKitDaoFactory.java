/*
 * Hands out DAOs for the store model and for each store element type, all built on the connection
 * source of one DatabaseHelper. Each getter creates its DAO on the first call and returns that
 * same instance on later calls. getStoreElementDaoList gathers the nine element DAOs through those
 * same getters, so its entries are the identical objects that the individual getters return.
 * Callers of one factory therefore share a single DAO per type.
 */
package com.ralvavan.storekit.dao;

import android.content.Context;

import com.ralvavan.storekit.dao.implement.StoreElementBannerDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementCardDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementGridDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementListDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementMediaDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementNativeViewDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementPagerDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementSubscriptionDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementVideoDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreModelDaoImpl;
import com.ralvavan.storekit.dao.interfaces.StoreElementBannerDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementCardDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementGridDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementListDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementMediaDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementNativeViewDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementPagerDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementSubscriptionDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementVideoDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreModelDaoInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreKitDaoFactory {

    /**
     * Each factory creates its own helper, and every DAO it builds uses that helper's connection
     * source; two factories give two helpers on the same database file.
     */
    private DatabaseHelper _databaseHelper;

    private StoreModelDaoInterface _storeModelDaoInterface;

    private StoreElementBannerDaoInterface _storeElementBannerDaoInterface;
    private StoreElementListDaoInterface _storeElementListDaoInterface;
    private StoreElementCardDaoInterface _storeElementCardDaoInterface;
    private StoreElementGridDaoInterface _storeElementGridDaoInterface;
    /**
     * Holds the pager element DAO, a StoreElementPagerDaoImpl, which
     * getStoreElementFeaturedItemDao returns.
     */
    private StoreElementPagerDaoInterface _storeElementFeaturedItemDaoInterface;
    private StoreElementNativeViewDaoInterface _storeElementNativeViewDaoInterface;
    private StoreElementVideoDaoInterface _storeElementVideoDaoInterface;
    /**
     * Holds the StoreElementMediaDaoImpl, which getStoreElementHtmlWebDao returns.
     */
    private StoreElementMediaDaoInterface _storeElementHtmlWebDaoInterface;
    private StoreElementSubscriptionDaoInterface _storeElementSubscriptionDaoInterface;

    /**
     * Stays null until getStoreElementDaoList first runs. After that the same list object goes to
     * every caller, so any caller that changes the list changes it for all of them.
     */
    private List<StoreElementDaoInterface> _storeElementDaoInterfaceList;

    public StoreKitDaoFactory(Context context) {
        _databaseHelper = new DatabaseHelper(context);
    }

    public StoreModelDaoInterface getStoreModelDao() {
        // Lazy creation: the first call builds the DAO and later calls return the cached one.
        // Every other getter below follows this same pattern.
        if (_storeModelDaoInterface == null) {
            _storeModelDaoInterface = new StoreModelDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeModelDaoInterface;
    }

    public StoreElementBannerDaoInterface getStoreElementBannerDao() {
        if (_storeElementBannerDaoInterface == null) {
            _storeElementBannerDaoInterface = new StoreElementBannerDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementBannerDaoInterface;
    }

    public StoreElementListDaoInterface getStoreElementListDao() {
        if (_storeElementListDaoInterface == null) {
            _storeElementListDaoInterface = new StoreElementListDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementListDaoInterface;
    }

    public StoreElementCardDaoInterface getStoreElementCardDao() {
        if (_storeElementCardDaoInterface == null) {
            _storeElementCardDaoInterface = new StoreElementCardDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementCardDaoInterface;
    }

    public StoreElementGridDaoInterface getStoreElementGridDao() {
        if (_storeElementGridDaoInterface == null) {
            _storeElementGridDaoInterface = new StoreElementGridDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementGridDaoInterface;
    }

    /**
     * The getter name says featured item, but the object it creates and caches is the pager DAO.
     */
    public StoreElementPagerDaoInterface getStoreElementFeaturedItemDao() {
        if (_storeElementFeaturedItemDaoInterface == null) {
            _storeElementFeaturedItemDaoInterface = new StoreElementPagerDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementFeaturedItemDaoInterface;
    }

    public StoreElementNativeViewDaoInterface getStoreElementNativeViewDao() {
        if (_storeElementNativeViewDaoInterface == null) {
            _storeElementNativeViewDaoInterface = new StoreElementNativeViewDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementNativeViewDaoInterface;
    }

    public StoreElementVideoDaoInterface getStoreElementVideoDao() {
        if (_storeElementVideoDaoInterface == null) {
            _storeElementVideoDaoInterface = new StoreElementVideoDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementVideoDaoInterface;
    }

    /**
     * The getter name says html web, but the object it creates and caches is the media DAO.
     */
    public StoreElementMediaDaoInterface getStoreElementHtmlWebDao() {
        if (_storeElementHtmlWebDaoInterface == null) {
            _storeElementHtmlWebDaoInterface = new StoreElementMediaDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementHtmlWebDaoInterface;
    }

    public StoreElementSubscriptionDaoInterface getStoreElementSubscriptionDao() {
        if (_storeElementSubscriptionDaoInterface == null) {
            _storeElementSubscriptionDaoInterface = new StoreElementSubscriptionDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementSubscriptionDaoInterface;
    }

    /**
     * Returns nine element DAOs in a fixed order, subscription first and card last. The StoreModel
     * DAO is not in the list.
     */
    public List<StoreElementDaoInterface> getStoreElementDaoList() {
        if (_storeElementDaoInterfaceList == null) {
            // A CopyOnWriteArrayList lets callers iterate while entries are added or removed,
            // without a ConcurrentModificationException. The cost is that every write copies the
            // backing array.
            _storeElementDaoInterfaceList = new CopyOnWriteArrayList<StoreElementDaoInterface>();
            // Adding each DAO through its getter, rather than building a new one, means no second
            // DAO of a type is created for the list. The list entry and the getter's result are
            // the same object.
            _storeElementDaoInterfaceList.add(getStoreElementSubscriptionDao());
            _storeElementDaoInterfaceList.add(getStoreElementBannerDao());
            _storeElementDaoInterfaceList.add(getStoreElementListDao());
            _storeElementDaoInterfaceList.add(getStoreElementFeaturedItemDao());
            _storeElementDaoInterfaceList.add(getStoreElementNativeViewDao());
            _storeElementDaoInterfaceList.add(getStoreElementVideoDao());
            _storeElementDaoInterfaceList.add(getStoreElementHtmlWebDao());
            _storeElementDaoInterfaceList.add(getStoreElementGridDao());
            _storeElementDaoInterfaceList.add(getStoreElementCardDao());
        }
        return _storeElementDaoInterfaceList;
    }
}
