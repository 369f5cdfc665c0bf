/*
 * Declares a factory that returns support-library Fragments for detail screens, where each kind of
 * model can be passed either as the loaded object or as its id string alone.
 */
package com.ralvavan.storekit.controller.interfaces.detailview;

import android.support.v4.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.StoreModel;

/**
 * This Factory can create Fragment which want to be integrated to the application.
 */
public interface StoreKitFragmentFactoryInterface {

    public Fragment createDetailFragment(Object objectToDisplay);

    /**
     * Generic id-based form: the Class argument is the only thing in the signature that tells
     * which kind of item the id string names.
     */
    public Fragment createDetailFragment(String itemId, Class aClass);

    public Fragment createDetailTitleFragment(Title title);

    public Fragment createDetailTitleFragment(final String titleId);

    public Fragment createDetailCategoryFragment(Category categorie);

    public Fragment createDetailCategoryFragment(final String categoryId);

    public Fragment createDetailIssueFragment(Issue issue);

    public Fragment createDetailIssueFragment(final String issueId);

    public Fragment createDetailStoreModelFragment(StoreModel storeModel);

    public Fragment createDetailStoreModelFragment(final String storeModelId);
}
