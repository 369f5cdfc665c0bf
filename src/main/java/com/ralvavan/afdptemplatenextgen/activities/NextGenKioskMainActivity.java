/*
 * Main home screen of the kiosk, built on HomeKioskActivity: it sets up a tinted toolbar,
 * registers the drawer entries and adds a share action to the options menu. The Store and Library
 * drawer types create their fragments once and cache them in _storeFragment and _libraryFragment.
 * otherSearchConstraints and onBackPressed compare the superclass's _currentFragment against those
 * cached instances. The Settings entry starts NextGenSettingsActivity instead of returning a
 * fragment.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;
import com.ralvavan.afdptemplatemodule.settings.SettingsActivity;
import com.ralvavan.afdptemplatemodule.settings.SettingsFragment;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.afdptemplatenextgen.settings.NextGenSettingsFragment;
import com.ralvavan.afdptemplatenextgen.store.NextGenStoreModelFragment;
import com.ralvavan.afdptemplatenextgen.store.StoreFragment;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition.OverlaySharedElementCallback;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.graphics.drawable.DrawableUtils;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.utils.view.StoreModelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NextGenKioskMainActivity extends HomeKioskActivity {

    /**
     * Bundle key under which the current _title survives recreation.
     */
    private final static String TITLE_KEY = "titleKey";

    private Fragment _storeFragment;
    private Fragment _libraryFragment;
    private AppBarLayout _appBarLayout;

    /**
     * Read once in onCreate; the menu and share handling both rely on it being set there.
     */
    private SocialSharingData _socialSharingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any menu callback, since onCreateOptionsMenu dereferences
        // _socialSharingData without a null check.
        _socialSharingData = ConnectionHelper.getInstance(this).getSocialSharingData();

        if (StoreModelUtils.isSmartphone(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This runs before initToolbar installs the toolbar, so it affects whatever support action
        // bar exists at this point.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(true);

        initToolbar();

        setupTransitions();
    }

    /**
     * Installs the layout's toolbar as the support action bar and tints its title, subtitle,
     * navigation and overflow icons with the theme's primary opposite colour.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (toolbar != null) {
            toolbar.setTitleTextColor(getKioskTheme().getPrimaryOppositeColor());
            // The subtitle uses the same colour with its luminosity scaled by 0.60.
            toolbar.setSubtitleTextColor(AQColorUtils.scaleLuminosity(getKioskTheme().getPrimaryOppositeColor(), .60f));
            // Home-as-up is enabled above, before this retint, so the navigation icon being tinted
            // is the one that setting provides.
            toolbar.setNavigationIcon(DrawableUtils.changeTint(toolbar.getNavigationIcon(), getKioskTheme().getPrimaryOppositeColor()));
            toolbar.setOverflowIcon(DrawableUtils.changeTint(toolbar.getOverflowIcon(), getKioskTheme().getPrimaryOppositeColor()));
        }

        _appBarLayout = (AppBarLayout) findViewById(R.id.storekit_detail_appBarLayout);
        if (_appBarLayout != null) {
            // Starts expanded with animation; selectItem repeats this after each drawer switch.
            _appBarLayout.setExpanded(true, true);
        }
    }

    protected void setupTransitions() {
        // Shared element callbacks need API 21, so older devices get no exit callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setExitSharedElementCallback(new OverlaySharedElementCallback());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // _title is cast to String, so the superclass must hold a String (or null) there.
        outState.putString(TITLE_KEY, (String) _title);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Guarded so a bundle saved without the key leaves the current title untouched.
        if (savedInstanceState.containsKey(TITLE_KEY)) {
            setTitle(savedInstanceState.getString(TITLE_KEY));
        }
    }

    @Override
    public void initDrawerItemExecutor() {
        // Each type is registered under a fixed key; Store, Library and Settings use the inner
        // classes below, the rest come from the superclass.
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultNoneFragmentType("None"));
        _defaultDrawerItemExecutor.addDrawerItemType(new NextGenStoreFragmentType("Store"));
        _defaultDrawerItemExecutor.addDrawerItemType(new NextGenLibraryFragmentType("Library"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultSettingsFragmentType("Settings"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultExternalWebViewFragmentType("Website"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultRedeemFragmentType("Redeem"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultClippingFragmentType("Clippings"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share item only when application sharing is enabled, then still lets the
        // superclass build its own items.
        if (_socialSharingData.isApplicationSharingEnabled()) {
            // Example: search enabled and the store fragment showing gives order 1; otherwise the
            // share item gets order 0.
            int order = (KioskParams.isSearchEnable(this) && otherSearchConstraints()) ? 1 : 0;

            // The theme-aware getDrawable overload exists only from API 21; earlier releases use
            // the single-argument form.
            Drawable shareDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    getResources().getDrawable(R.drawable.ic_share_white_24dp, getTheme()) :
                    getResources().getDrawable(R.drawable.ic_share_white_24dp);

            // Item id 10 is the value onOptionsItemSelected checks for the share action.
            MenuItem item = menu.add(0, 10, order, getResources().getString(R.string.action_share))
                    .setIcon(DrawableUtils.changeTint(shareDrawable,
                            getKioskTheme().getPrimaryOppositeColor()));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        Fragment mainFragment = getFragment(0);
        // From the Library screen, back returns to drawer position 0 instead of leaving, unless
        // the library is itself that first fragment.
        if (_currentFragment != mainFragment &&
                _currentFragment instanceof LibraryFragment) {
            selectItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean otherSearchConstraints() {
        // Reference comparison with the cached store instance, so search counts as allowed only
        // while that store instance is current.
        return _currentFragment == _storeFragment;
    }

    @Override
    protected void selectItem(int position) {
        super.selectItem(position);
        // Re-expands the app bar so a toolbar collapsed by the previous screen doesn't stay
        // collapsed on the new one.
        if (_appBarLayout != null)
            _appBarLayout.setExpanded(true, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares the application URL of the GOOGLE application type, then still passes the item to
        // the superclass.
        if (item.getItemId() == 10) {
            String googlePlayLink = _socialSharingData.getApplicationUrl(SocialSharingData.ApplicationType.GOOGLE);
            StoreKitViewUtil.shareByViewType(this, null, 0, googlePlayLink);
        }
        return super.onOptionsItemSelected(item);
    }

    public class NextGenStoreFragmentType extends DrawerItemFragmentType {

        public NextGenStoreFragmentType(String drawerNavigationItemKey) {
            super(drawerNavigationItemKey);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String drawerNavigationItemlabel) {
            // Built once and cached. When the category view is enabled it is a StoreFragment;
            // otherwise it is a store model fragment for the first id in the resource array. Later
            // calls return the cached instance without rechecking the setting.
            if (_storeFragment == null && StoreFragment.isCategoryViewEnable(NextGenKioskMainActivity.this)) {
                _storeFragment = new StoreFragment();
            } else if (_storeFragment == null) {
                List<String> storeModelIdArray = new ArrayList<String>(Arrays.asList(NextGenKioskMainActivity.this.getResources().getStringArray(R.array.afsmt_store_model_id_array)));
                // Example: an array of {"a","b"} opens model "a"; an empty array passes "".
                _storeFragment = NextGenStoreModelFragment.newInstance(storeModelIdArray.isEmpty() ? "" : storeModelIdArray.get(0), false);
            }
            return _storeFragment;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }
    }

    public class NextGenLibraryFragmentType extends DrawerItemFragmentType {

        public NextGenLibraryFragmentType(String drawerNavigationItemKey) {
            super(drawerNavigationItemKey);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String drawerNavigationItemlabel) {
            // Created on first selection and reused afterwards, which lets onBackPressed recognise
            // it by type.
            if (_libraryFragment == null) {
                _libraryFragment = LibraryFragment.newInstance();
            }
            return _libraryFragment;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }
    }

    public class DefaultSettingsFragmentType extends DrawerItemFragmentType {

        public DefaultSettingsFragmentType(String drawerNavigationItemKey) {
            super(drawerNavigationItemKey);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String drawerNavigationItemlabel) {
            // Opens settings in its own activity, passing the drawer label as the title extra, and
            // returns null because no fragment is supplied.
            Intent intent = new Intent(NextGenKioskMainActivity.this, NextGenSettingsActivity.class);
            intent.putExtra("EXTRA_ACTIVITY_TITLE", drawerNavigationItemlabel);
            startActivity(intent);
            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }
    }

    /**
     * Static so the platform can instantiate it without an enclosing activity; its settings
     * fragment is built from the base class's ordered view list.
     */
    public static final class NextGenSettingsActivity extends SettingsActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        protected SettingsFragment createSettingFragment() {
            return NextGenSettingsFragment.newInstance(getOrderedViewList());
        }

        @Override
        public ArrayList<String> getOrderedViewList() {
            return super.getOrderedViewList();
        }
    }
}
