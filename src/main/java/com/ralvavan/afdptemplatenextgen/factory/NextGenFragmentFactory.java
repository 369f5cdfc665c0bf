/*
 * Creates the next-gen detail fragments for issues, titles, categories and store models when the
 * store kit asks for a detail screen. Each method builds the fragment through that class's
 * newInstance, from either a loaded model object or a string. Each fragment is marked retained, so
 * the same instance survives activity re-creation such as a rotation.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatenextgen.detail.category.NextGenCategoryDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.issue.NextGenIssueDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.title.NextGenTitleDetailFragment;
import com.ralvavan.afdptemplatenextgen.store.NextGenStoreModelFragment;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.util.factory.StoreKitFragmentFactoryImpl;

public class NextGenFragmentFactory extends StoreKitFragmentFactoryImpl
{
    @Override
    public Fragment createDetailIssueFragment(Issue data)
    {
        // setRetainInstance(true) keeps this fragment object, and the data given to newInstance,
        // when the hosting activity is destroyed and re-created for a configuration change. Every
        // method below repeats the same call.
        Fragment issue = NextGenIssueDetailFragment.newInstance(data);
        issue.setRetainInstance(true);
        return issue;
    }

    @Override
    public Fragment createDetailIssueFragment(String data)
    {
        // The string goes straight to newInstance; what it identifies is decided by
        // NextGenIssueDetailFragment. The title and category string overloads follow the same
        // pattern.
        Fragment issue = NextGenIssueDetailFragment.newInstance(data);
        issue.setRetainInstance(true);
        return issue;
    }

    @Override
    public Fragment createDetailTitleFragment(Title data)
    {
        Fragment title = NextGenTitleDetailFragment.newInstance(data);
        title.setRetainInstance(true);
        return title;
    }

    @Override
    public Fragment createDetailTitleFragment(String data)
    {
        Fragment title = NextGenTitleDetailFragment.newInstance(data);
        title.setRetainInstance(true);
        return title;
    }

    @Override
    public Fragment createDetailCategoryFragment(Category data)
    {
        Fragment category = NextGenCategoryDetailFragment.newInstance(data);
        category.setRetainInstance(true);
        return category;
    }

    @Override
    public Fragment createDetailCategoryFragment(String data)
    {
        Fragment category = NextGenCategoryDetailFragment.newInstance(data);
        category.setRetainInstance(true);
        return category;
    }

    @Override
    public Fragment createDetailStoreModelFragment(StoreModel data)
    {
        // Only the store model's key reaches the fragment, not the model itself. A null data
        // throws here before any fragment is made.
        Fragment fragment = NextGenStoreModelFragment.newInstance(data.getKey());
        fragment.setRetainInstance(true);
        return fragment;
    }
}
