package com.ralvavan.afdptemplatenextgen.store;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of the store's pages: each page's fragment is kept in the fragment manager under
 * {@link #getItemTag(int)}, and {@link #getItem(Fragment, int)} is handed the fragment already
 * there (after a rotation, or when the page comes back) to reuse or replace it.
 */
public abstract class StorePagerFragmentAdapter extends PagerAdapter {

    private final FragmentManager _fragmentManager;
    private FragmentTransaction _currentTransaction = null;
    private Fragment _currentPrimaryItem = null;
    private final SparseArray<Fragment> _fragments = new SparseArray<Fragment>();

    public StorePagerFragmentAdapter(FragmentManager fragmentManager) {
        _fragmentManager = fragmentManager;
    }

    /**
     * @param existing the fragment found under the page's tag, or null
     * @param position the page
     * @return the fragment to show at this position
     */
    public abstract Fragment getItem(Fragment existing, int position);

    /**
     * @return the tag the page's fragment is kept under
     */
    public abstract String getItemTag(int position);

    /**
     * @return the fragments of the pages currently instantiated
     */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < _fragments.size(); i++) {
            fragments.add(_fragments.valueAt(i));
        }
        return fragments;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The fragments are added into the container by its id, so a pager without an id can't
        // host them. Failing here stops a later add from going wrong.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A single transaction collects every add, attach and detach of one pager update, and
        // finishUpdate commits it.
        if (_currentTransaction == null) {
            _currentTransaction = _fragmentManager.beginTransaction();
        }

        String tag = getItemTag(position);
        Fragment existing = _fragmentManager.findFragmentByTag(tag);
        Fragment fragment = getItem(existing, position);

        // If getItem returns the fragment found under the tag, that fragment is reused, and attach
        // brings back one that destroyItem detached. Any other fragment replaces it, and the old
        // one is removed first so that each tag holds only one fragment.
        if (fragment == existing) {
            _currentTransaction.attach(fragment);
        } else {
            if (existing != null) {
                _currentTransaction.remove(existing);
            }
            _currentTransaction.add(container.getId(), fragment, tag);
        }
        // A new page starts with no menu and not visible to the user. setPrimaryItem turns both on
        // for the page that is actually shown.
        if (fragment != _currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        // This is keyed by position and holds only the pages between instantiateItem and
        // destroyItem, which is what getFragments returns.
        _fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (_currentTransaction == null) {
            _currentTransaction = _fragmentManager.beginTransaction();
        }
        // Detached, not removed: the fragment stays under its tag for getItem to reuse.
        _currentTransaction.detach((Fragment) object);
        _fragments.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != _currentPrimaryItem) {
            if (_currentPrimaryItem != null) {
                _currentPrimaryItem.setMenuVisibility(false);
                _currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            _currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (_currentTransaction != null) {
            // The transaction runs at once rather than being posted, so the fragments' views exist
            // when the pager matches them in isViewFromObject. Allowing state loss lets an update
            // made after the state was saved still go through.
            _currentTransaction.commitNowAllowingStateLoss();
            _currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // The fragment manager keeps the pages' state under their tags.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
