/*
 * Builds StoreKit detail fragments, either from a model object or from an id plus its model class,
 * by dispatching on the runtime type or on the class to the matching fragment factory. Each built
 * fragment is marked setRetainInstance(true) so it survives configuration changes of its host
 * activity. Unrecognised types or classes yield null.
 */
package com.ralvavan.storekit.util.factory;

import android.support.v4.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.fragment.StoreKitCategoryFragment;
import com.ralvavan.storekit.fragment.StoreKitIssueFragment;
import com.ralvavan.storekit.fragment.StoreKitTitleFragment;
import com.ralvavan.storekit.fragment.StoreModelFragment;

/**
 * Implementation of the StoreKitFragmentFactoryInterface
 */
public class StoreKitFragmentFactoryImpl implements StoreKitFragmentFactoryInterface {

    public static final String STORE_KIT_BACKSTACK_ANCHOR = "STORE_KIT_BACKSTACK_ANCHOR";

    @Override
    public Fragment createDetailFragment(Object data) {
        Fragment fr = null;
        if (data instanceof Issue) {
            fr = createDetailIssueFragment((Issue) data);
        } else if (data instanceof Title) {
            fr = createDetailTitleFragment((Title) data);
        } else if (data instanceof Category) {
            fr = createDetailCategoryFragment((Category) data);
        } else if (data instanceof StoreModel) {
            fr = createDetailStoreModelFragment((StoreModel) data);
        }
        return fr;
    }

    @Override
    public Fragment createDetailFragment(String dataId, Class clazz) {
        Fragment fr = null;
        if (Issue.class.equals(clazz) || IssueKiosk.class.equals(clazz)) {
            fr = createDetailIssueFragment(dataId);
        } else if (Title.class.equals(clazz)) {
            fr = createDetailTitleFragment(dataId);
        } else if (Category.class.equals(clazz)) {
            fr = createDetailCategoryFragment(dataId);
        } else if (StoreModel.class.equals(clazz)) {
            fr = createDetailStoreModelFragment(dataId);
        }
        return fr;
    }

    @Override
    public Fragment createDetailIssueFragment(Issue data) {
        // Retained so the fragment instance, and the data it holds, is kept across activity
        // recreation.
        Fragment fr = StoreKitIssueFragment.newInstance(data);
        fr.setRetainInstance(true);
        return fr;
    }

    @Override
    public Fragment createDetailIssueFragment(String dataId) {
        Fragment fr = StoreKitIssueFragment.newInstance(dataId);
        fr.setRetainInstance(true);
        return fr;
    }


    @Override
    public Fragment createDetailTitleFragment(Title data) {
        Fragment fragment = StoreKitTitleFragment.newInstance(data);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailTitleFragment(String dataId) {
        Fragment fragment = StoreKitTitleFragment.newInstance(dataId);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailCategoryFragment(Category data) {
        Fragment fr = StoreKitCategoryFragment.newInstance(data);
        fr.setRetainInstance(true);
        return fr;
    }

    @Override
    public Fragment createDetailCategoryFragment(String dataId) {
        Fragment fr = StoreKitCategoryFragment.newInstance(dataId);
        fr.setRetainInstance(true);
        return fr;
    }

    @Override
    public Fragment createDetailStoreModelFragment(StoreModel data) {
        // Only the model's key is passed on, so the fragment reloads the model from that key
        // rather than receiving the object.
        Fragment fr = StoreModelFragment.newInstance(data.getKey());
        fr.setRetainInstance(true);
        return fr;
    }

    @Override
    public Fragment createDetailStoreModelFragment(String dataId) {
        return null;
    }

}
