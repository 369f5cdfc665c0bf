/*
 * Builds a tabbed pager of store model pages, with a category navigation page first when the
 * afsmt_category_list_enable resource is true. onCreateView loads the store model keys from a
 * string array. setUpPager then builds TabsAdapter from these keys, so that order has to hold. As
 * the adapter hands out NextGenStoreModelFragment pages it registers them as
 * OnStoreModelPagerChangeListener. On each page selection they get the selected key or null, so
 * only the visible page plays video. Store model pages report their display names back through
 * onStoreModelNameGot, which swaps the key in the tab title for that name.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.fragment.ModuleGenericDrawerMainFragment;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.categoriesnavigation.NextGenCatNavigationFragment;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.fragment.UpdateCallback;
import com.android.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Define the structure of store
 */
public class StoreFragment extends ModuleGenericDrawerMainFragment implements StoreModelFragment.StoreModelNameListener, UpdateCallback {

    /**
     * Filled by TabsAdapter.getItem, cleared and set to null in onDestroyView, and recreated by
     * setUpPager if it is null.
     */
    private List<OnStoreModelPagerChangeListener> _storeModelPagerChangeListenerList;

    private View _inflatedView;

    /**
     * Pager container
     */
    private ViewPager _viewPager;

    /**
     * Adapter for pager
     */
    private TabsAdapter _adapter;

    /**
     * Fragment manager to create fragment for pager
     */
    private FragmentManager _fragmentManager;

    /**
     * StoreKit Category Navigation fragment
     * we store this fragment to get current category id on screen rotation
     */
    private NextGenCatNavigationFragment _storeKitCategoryNavigationFragment;

    /**
     * Current category id
     */
    private String _currentCategoryID;

    /**
     * The array resource that containes the store model id
     */
    private List<String> _storeModelIdArray;
    /**
     * Taken from the container in onCreateView; the TabsAdapter constructor reads resources
     * through it.
     */
    private Context _context;
    private SlidingTabLayout _slidingTabLayout;

    public StoreFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _storeModelPagerChangeListenerList = new ArrayList<>();

        // Restores the category id saved in onSaveInstanceState; getItem passes it on to a new
        // category navigation fragment.
        if (savedInstanceState == null) {
            _currentCategoryID = null;
        } else {
            _currentCategoryID = savedInstanceState.getString("currentCatId", null);
        }

        // Child fragment manager, so the pager pages are nested in this fragment and follow its
        // lifecycle.
        _fragmentManager = getChildFragmentManager();
    }

    @Override
    public void update() {
        if (_adapter != null) {
            // Forwards the update only to pages that implement UpdateCallback.
            List<Fragment> fragments = _adapter.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof UpdateCallback) {
                    ((UpdateCallback) fragment).update();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sends the current page on resume, so each registered store model page learns again
        // whether it is the selected one.
        notifyStoreModelPagerChanged(_viewPager.getCurrentItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflatedView = inflater.inflate(R.layout.store_layout, container, false);
        _context = container.getContext();
        // A copy in an ArrayList, because Arrays.asList gives a fixed-size list and an entry may
        // need to be added below.
        _storeModelIdArray = new ArrayList<String>(Arrays.asList(_context.getResources().getStringArray(R.array.afsmt_store_model_id_array)));
        if (_storeModelIdArray.isEmpty()) {
            // With an empty array one entry is added, so the adapter still has one store model
            // page and its index lookups have a key.
            _storeModelIdArray.add("");
        }
        return _inflatedView;
    }

    public void updatePagePosition() {
        if (_viewPager != null) {
            // Index 1 is the first store model page when the category page is enabled, and the
            // second store model page otherwise.
            _viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run after onCreateView, because the adapter needs _context and _storeModelIdArray
        // set there.
        setUpPager();
        setUpTabColor();
    }

    protected void setUpPager() {
        int initialItem;

        final int categoryNavigationViewVisible = isCategoryViewEnable(getActivity()) ? 1 : 0;
        //start on the first store model page, after the category page if there is one
        initialItem = categoryNavigationViewVisible;

        _viewPager = (ViewPager) _inflatedView.findViewById(R.id.viewpager);
        // onCreate runs once per instance, but onDestroyView nulls the list, so a rebuilt view
        // needs it created again here.
        if (_storeModelPagerChangeListenerList == null) {
            _storeModelPagerChangeListenerList = new ArrayList<>();
        }
        _adapter = new TabsAdapter(_fragmentManager);
        _viewPager.setAdapter(_adapter);

        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Tells every registered page the new key first, then sends the video controls
                // update for the same position.
                notifyStoreModelPagerChanged(position);
                hideVideoControls(position);
            }
        });

        _slidingTabLayout = (SlidingTabLayout) _inflatedView.findViewById(R.id.sliding_tabs);
        _slidingTabLayout.setCustomTabTextColor(ModuleKioskApplication.getInstance().getKioskTheme().getPrimaryOppositeColor());
        _slidingTabLayout.setViewPager(_viewPager);

        // Example: with the category page enabled, initialItem is 1, the first store model page.
        _viewPager.setCurrentItem(initialItem);
    }

    private void notifyStoreModelPagerChanged(int position) {
        // No notification is sent for the category page. Otherwise the pager position is mapped to
        // a key index; for example, position 2 with a category page gives index 1.
        if (_storeModelPagerChangeListenerList != null && !(position == 0 && isCategoryViewEnable(getActivity()))) {
            for (OnStoreModelPagerChangeListener listener : _storeModelPagerChangeListenerList) {
                listener.onStoreModelPagerChanged(_storeModelIdArray.get(getPositionInTermsOfCategory(position)));
            }
        }
    }

    private void hideVideoControls(int position) {
        if (_storeModelPagerChangeListenerList != null) {
            for (OnStoreModelPagerChangeListener listener : _storeModelPagerChangeListenerList) {
                String paramForListener = null;
                if (!(position == 0 && isCategoryViewEnable(getActivity()))) {
                    paramForListener = _storeModelIdArray.get(getPositionInTermsOfCategory(position));
                }
                // Unlike notifyStoreModelPagerChanged, this also calls listeners for the category
                // page, passing null.
                listener.onHideVideoControls(paramForListener);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save current category navigation fragment id
        if (_storeKitCategoryNavigationFragment != null && _storeKitCategoryNavigationFragment.getCurrentCategoryId() != null) {
            outState.putString("currentCatId", _storeKitCategoryNavigationFragment.getCurrentCategoryId());
        }
    }

    protected void setUpTabColor() {
        _slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int key) {
                return ModuleKioskApplication.getInstance().getKioskTheme().getPrimaryOppositeColor();
            }

            @Override
            public int getDividerColor(int key) {
                return ModuleKioskApplication.getInstance().getKioskTheme().getPrimaryOppositeColor();
            }
        });
    }

    @Override
    public void onStoreModelNameGot(String storeModelKey, String storeModelDisplayName, ConnectionError connectionError) {
        // A late callback after the view is destroyed or the fragment is detached is ignored.
        if (getActivity() == null || _viewPager == null) {
            return;
        }
        if (connectionError == null || ConnectionError.isSuccess(connectionError)) {
            int previousPosition = _viewPager.getCurrentItem();
            // Gives -1 when the key is not found, and then the offset below stays 0.
            int storeModelPosition = indexOfStoreModel(storeModelKey);

            int categoryPosition = 0;
            if (storeModelPosition >= 0) {
                //add 1 if category is enable AND storeModelPosition is valid
                categoryPosition = isCategoryViewEnable(getActivity()) ? 1 : 0;
            }

            storeModelPosition += categoryPosition;

            // Examples with keys a and b: with the category page enabled, key b gives 1+1=2 and
            // tab 2 is renamed; an unknown key gives -1 and nothing changes. With the category
            // page disabled, key a gives 0 and tab 0 is renamed.
            if (storeModelPosition > 0 || (storeModelPosition >= 0 && !isCategoryViewEnable(getActivity()))) {
                _adapter.tabNameList.remove(storeModelPosition);
                _adapter.tabNameList.add(storeModelPosition, storeModelDisplayName);
                _adapter.notifyDataSetChanged();
                _slidingTabLayout.setCustomTabTextColor(ModuleKioskApplication.getInstance().getKioskTheme().getPrimaryOppositeColor());
                // Binding the pager again rebuilds the tab strip, so the new title shows. The
                // selected page is then put back, because binding may move it.
                _slidingTabLayout.setViewPager(_viewPager);
                _viewPager.setCurrentItem(previousPosition);
            }
        }
    }

    private int getPositionInTermsOfCategory(int position) {

        // Converts a pager position to an index in _storeModelIdArray by removing the category
        // page offset.
        return position - (isCategoryViewEnable(getActivity()) ? 1 : 0);
    }

    /**
     * Get the position of given id in ids array.
     */
    public int indexOfStoreModel(String storeModelKey) {
        int i = 0;

        if (_storeModelIdArray != null) {
            for (String smKey : _storeModelIdArray) {
                // Matches ignoring case and returns the first hit.
                if (smKey.equalsIgnoreCase(storeModelKey)) {
                    return i;
                }
                i++;
            }
        }

        return -1;
    }

    /**
     * This method returns true if the Category Navigation view In ViewPager
     * is visible. Return false else.
     * @param context The context used to read the resources
     * @return true if Category Navigation view In ViewPager
     * is visible. Return false else
     */
    public static boolean isCategoryViewEnable(Context context) {
        // Read from resources each call, so the same value holds for the adapter, the position
        // mapping and the notifications.
        return context.getResources().getBoolean(R.bool.afsmt_category_list_enable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (_storeModelPagerChangeListenerList != null) {
            // Stops further page notifications to fragments whose views are going away.
            _storeModelPagerChangeListenerList.clear();
            _storeModelPagerChangeListenerList = null;
        }

        // Detaching the adapter lets the pager drop its pages before the view references are
        // cleared.
        _viewPager.setAdapter(null);
        _viewPager = null;

        _slidingTabLayout = null;
        _inflatedView = null;
    }

    /**
     * This class represents the adapter that provides the fragment shown on
     * each page of the store pager.
     *
     */
    public class TabsAdapter extends StorePagerFragmentAdapter {

        /**
         * A TAG to identify this class
         */
        private static final String TAG = "TabsAdapter";

        /**
         * Fixed page keys: the category title, then every store model key; these set the page
         * count and tags.
         */
        protected List<String> tabs = null;

        /**
         * Tab titles, starting as a copy of tabs; onStoreModelNameGot replaces keys with display
         * names.
         */
        List<String> tabNameList = new ArrayList<String>();

        protected Activity activity = null;

        /**
         *
         * @param fm The ViewPager fragment manager
         */
        public TabsAdapter(FragmentManager fm) {
            super(fm);
            tabs = new ArrayList<String>();

            // Plural form for a quantity of 2, with its first letter upper-cased below, as the
            // category page title.
            String catStr = _context.getResources().getQuantityString(R.plurals.category, 2);

            if (isCategoryViewEnable(getActivity())) {
                String result = catStr.substring(0, 1).toUpperCase() + catStr.substring(1);
                tabs.add(result);
            }

            tabs.addAll(_storeModelIdArray);

            tabNameList.addAll(tabs);
        }

        @Override
        public String getItemTag(int position) {
            // Adds the fragment id, the page key and the position, so tags stay apart between
            // pagers and pages.
            return TAG + StoreFragment.this.getId() + tabs.get(position) + position;
        }

        /**
         * Overridden with an empty body, so no saved pager state is read back here.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to the fixed key if the title list is shorter than the position.
            if(tabNameList.size() > position)
            {
            	return tabNameList.get(position);
            }
            return tabs.get(position);
        }

        @Override
        public Fragment getItem(Fragment existing, int position) {

            Fragment toReturn;
            NextGenStoreModelFragment toReturnSM;
            if (position == 0 && isCategoryViewEnable(getActivity())) {
                // Reuses an existing category fragment; a new one starts from the restored
                // category id and is kept for onSaveInstanceState.
                if (existing == null || !(existing instanceof NextGenCatNavigationFragment)) {
                    toReturn = NextGenCatNavigationFragment.newInstance(_currentCategoryID);

                    _storeKitCategoryNavigationFragment = (NextGenCatNavigationFragment) toReturn;
                } else {
                    toReturn = existing;
                }
            } else {
                final int posInTermsOfcategory = getPositionInTermsOfCategory(position);
                if (existing != null && existing instanceof NextGenStoreModelFragment) {
                    toReturnSM = (NextGenStoreModelFragment) existing;
                    // A reused page passes its stored name through onStoreModelNameGot so its tab
                    // title follows it.
                    onStoreModelNameGot(tabNameList.get(position), toReturnSM.getStoreModelName(), null);
                } else {
                    toReturnSM = NextGenStoreModelFragment.newInstance(_storeModelIdArray.get(posInTermsOfcategory), false, false);
                }
                // Set on both new and reused pages, so display names keep coming back to this
                // pager.
                toReturnSM.setStoreModelNameListener(StoreFragment.this);
                toReturn = toReturnSM;

                // Each page is registered once, and told the key at registration so its video
                // views start hidden or shown correctly.
                if (_storeModelPagerChangeListenerList != null && !_storeModelPagerChangeListenerList.contains(toReturn)) {
                    _storeModelPagerChangeListenerList.add((OnStoreModelPagerChangeListener) toReturn);
                    toReturnSM.onStoreModelPagerChanged(_storeModelIdArray.get(posInTermsOfcategory));
                }
            }
            return toReturn;
        }

        @Override
        public float getPageWidth(int position) {
            float pageWidth = 1f;

            // Only the category page is narrower, taking the fraction given by the
            // storekit_category_navigation_percent_width dimen; every store model page is full
            // width.
            if (position == 0 && isCategoryViewEnable(getActivity())) {
                TypedValue val = new TypedValue();
                _context.getResources().getValue(R.dimen.storekit_category_navigation_percent_width, val, true);
                pageWidth = val.getFloat();
            }
            return pageWidth;
        }
    }

    /**
     * Implemented by store model pages: the first method receives the selected key, and the second
     * receives that key or null for the category page.
     */
    interface OnStoreModelPagerChangeListener {

        void onStoreModelPagerChanged(String storeModelId);

        void onHideVideoControls(@Nullable String visibleStoreModelId);
    }
}
