/*
 * The activity builds its drawer in onCreate from DefaultDrawerItemExecutor, after subclasses have
 * registered their types. Every drawer tap goes through selectItem, which swaps the content
 * frame's fragment, records it by position and rebuilds the options menu. The shown position
 * survives recreation through the saved state, and the fragment itself is found again in the
 * content frame. A network receiver is registered from onResume to onPause, and an expired-session
 * receiver from onCreate to onDestroy. handleIntent answers intents on first creation and on each
 * onNewIntent; account changes, subscriptions and network updates all end in
 * updateCurrentFragment.
 */
package com.ralvavan.afdptemplatemodule.activities;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatemodule.clipping.ClippingFragment;
import com.ralvavan.afdptemplatemodule.controller.HomeKioskControllerInterface;
import com.ralvavan.afdptemplatemodule.drawer.DefaultDrawerItemExecutor;
import com.ralvavan.afdptemplatemodule.drawer.DrawerAdapter;
import com.ralvavan.afdptemplatemodule.search.ModuleSearchableActivity;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleDeepLinkHandler;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.storekit.fragment.UpdateCallback;
import com.ralvavan.storekit.theme.KioskThemeInterface;
import com.ralvavan.storekit.view.SKSnackbar;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;

import java.util.List;

/**
 * Main kiosk screen: a drawer whose entries come from the afsmt_drawer_type_array and
 * afsmt_drawer_title_array resources (index i of each names the same entry). Subclasses register
 * a DrawerItemFragmentType for each type in initDrawerItemExecutor; an entry shows the fragment
 * its type creates, or runs the type's action. The toolbar offers store search and the account
 * dialog, and the intents of the deep links (library, account, voucher, subscription, device id)
 * are answered here. The clippings list shown here reads its issues from the app's issue manager.
 */
public class HomeKioskActivity extends AppCompatActivity implements AccountDialogFragment.OnAccountDialogListener, ClippingFragment.IClippingListener {

    private static final String TAG = "HomeKioskActivity";

    /**
     * Bundle key for _currentPosition, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String CURRENT_POSITION_KEY = "currentDrawerPosition";

    /**
     * Menu item ids; subclasses add theirs from 10 on.
     */
    protected static final int MENU_ITEM_SEARCH_ID = 1;
    protected static final int MENU_ITEM_ACCOUNT_ID = 2;

    protected DrawerLayout _drawerLayout;
    protected ListView _drawerList;
    protected ActionBarDrawerToggle _drawerToggle;
    protected DrawerAdapter _drawerAdapter;
    protected DefaultDrawerItemExecutor _defaultDrawerItemExecutor;

    protected CoordinatorLayout _coordinatorLayout;
    protected Toolbar _toolbar;

    /**
     * Fragment shown in the content frame, and the drawer position it came from.
     */
    protected Fragment _currentFragment;
    /**
     * Stays -1 until an entry that shows a fragment is selected; action entries leave it
     * unchanged.
     */
    protected int _currentPosition = -1;

    /**
     * Fragments shown so far, by drawer position.
     */
    protected Fragment[] _fragments;

    /**
     * Last title passed to setTitle.
     */
    protected CharSequence _title;

    /**
     * Used when a deep link asks to subscribe to a product.
     */
    protected HomeKioskControllerInterface _homeKioskController;
    /**
     * Registered in onResume and unregistered in onPause, so network updates reach the activity
     * only while it is resumed.
     */
    protected SKNetworkBroadcastReceiver _broadcastReceiver;

    /**
     * Once the session has expired, signs the account out and sends the user back to the
     * splashscreen.
     */
    protected BroadcastReceiver _expiredSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The unlink runs first, and the splashscreen starts only in its callback, whatever
            // error that callback reports.
            ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getAccountService().unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
                @Override
                public void onAccountUnlinked(ConnectionError error) {
                    Intent splashscreenIntent = StoreKitApplication.getInstance().getIntentFactory().getSplashscreenActivityIntent(HomeKioskActivity.this);
                    splashscreenIntent.putExtra(SessionData.EXPIRED_SESSION_ACTIVITY_EXTRA, true);
                    // NEW_TASK with CLEAR_TASK ends the current task, this activity included, so
                    // Back cannot return to the expired home screen.
                    splashscreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(splashscreenIntent);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_kiosk_activity);

        _homeKioskController = ModuleKioskApplication.getInstance().getStoreKitControllerFactory().getHomeKioskController();

        _coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        _toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        _toolbar.setBackgroundColor(getKioskTheme().getPrimaryColor());

        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        _drawerList = (ListView) findViewById(R.id.left_drawer);

        _defaultDrawerItemExecutor = new DefaultDrawerItemExecutor(getResources().getStringArray(R.array.afsmt_drawer_type_array),
                getResources().getStringArray(R.array.afsmt_drawer_title_array));
        // Must run before the fragment array and the adapter are built, because the types
        // registered here decide the drawer's size and entries.
        initDrawerItemExecutor();
        // One slot per drawer entry, filled in as entries are shown.
        _fragments = new Fragment[_defaultDrawerItemExecutor.getDrawerSize()];

        _drawerAdapter = new DrawerAdapter(this, R.layout.drawer_list_item,
                _defaultDrawerItemExecutor.getAvailableDrawerTypeList(), _defaultDrawerItemExecutor.getAvailableDrawerTitleList());
        _drawerList.setAdapter(_drawerAdapter);
        // Single choice, so setItemChecked in selectItem marks only the current entry.
        _drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, _toolbar, R.string.drawer_open, R.string.drawer_close);
        _drawerLayout.addDrawerListener(_drawerToggle);
        // Puts the drawer indicator on the toolbar now, so subclasses can tint it in their onCreate.
        _drawerToggle.syncState();

        _broadcastReceiver = new SKNetworkBroadcastReceiver(this) {
            @Override
            public void onUpdate(Context context, Intent intent) {
                // A network change refreshes the shown fragment.
                updateCurrentFragment();
            }

            @Override
            public View getContainer() {
                return _coordinatorLayout;
            }
        };
        // A local broadcast, paired with the unregister in onDestroy, so the activity listens for
        // its whole life, paused or not.
        LocalBroadcastManager.getInstance(this).registerReceiver(_expiredSessionReceiver, new IntentFilter(SessionData.EXPIRED_SESSION_ACTION));

        // Runs on a fresh start only: the first entry is shown and the launch intent handled.
        // After recreation neither runs again, so a deep link is not answered twice.
        if (savedInstanceState == null) {
            selectItem(0);
            handleIntent(getIntent());
        } else {
            // The fragment manager has put the shown fragment back.
            _currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The default is -1 when nothing was saved, and the range check keeps an index outside
            // the array from being used.
            _currentPosition = savedInstanceState.getInt(CURRENT_POSITION_KEY, -1);
            if (_currentPosition >= 0 && _currentPosition < _fragments.length) {
                _fragments[_currentPosition] = _currentFragment;
            }
        }
    }

    /**
     * Registers on _defaultDrawerItemExecutor the DrawerItemFragmentType of each drawer type the
     * app offers; a type with none is left out of the drawer.
     */
    public void initDrawerItemExecutor() {
    }

    public KioskThemeInterface getKioskTheme() {
        return ModuleKioskApplication.getInstance().getKioskTheme();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs again after state is restored, so the indicator matches whether the drawer was
        // left open.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is given the new configuration so it can redraw its indicator.
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored as the activity's intent, so later getIntent calls see this one rather than the
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _broadcastReceiver.register();
    }

    @Override
    protected void onPause() {
        _broadcastReceiver.unregister();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_expiredSessionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved; the fragment itself comes back through the fragment manager.
        outState.putInt(CURRENT_POSITION_KEY, _currentPosition);
    }

    @Override
    public void setTitle(CharSequence title) {
        _title = title;
        super.setTitle(title);
    }

    /**
     * Shows the entry at the given position of the drawer: its fragment replaces the current one,
     * or, for an action entry, its action runs and the current fragment stays.
     */
    protected void selectItem(int position) {
        List<String> titles = _defaultDrawerItemExecutor.getAvailableDrawerTitleList();
        // Positions out of range, such as a stale saved index, are ignored.
        if (position < 0 || position >= titles.size()) {
            return;
        }

        // Null for an action entry: the action has run, and nothing below changes the current
        // fragment.
        Fragment fragment = _defaultDrawerItemExecutor.createFragmentOrExecuteActionFromPosition(position);
        if (fragment != null) {
            // When the executor returns the fragment already shown, no transaction is made, so the
            // fragment is not replaced by itself.
            if (fragment != _currentFragment) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
            _currentFragment = fragment;
            _currentPosition = position;
            _fragments[position] = fragment;
            setTitle(titles.get(position));
        }

        // After an action entry the check goes back to the shown entry: with entry 2 shown,
        // tapping an action at position 4 leaves 2 checked.
        if (_currentPosition >= 0) {
            _drawerList.setItemChecked(_currentPosition, true);
        }
        _drawerLayout.closeDrawer(GravityCompat.START);
        // Search is offered depending on the fragment shown.
        invalidateOptionsMenu();
    }

    /**
     * Selects the first drawer entry of the given type (e.g. "Library"), if the drawer has one.
     */
    protected void selectItemFromType(String type) {
        List<String> types = _defaultDrawerItemExecutor.getAvailableDrawerTypeList();
        for (int i = 0; i < types.size(); i++) {
            // Case is ignored, so "library" matches "Library", and only the first match is
            // selected.
            if (types.get(i).equalsIgnoreCase(type)) {
                selectItem(i);
                return;
            }
        }
    }

    /**
     * The fragment the drawer entry at this position showed, null if it was not shown yet.
     */
    protected Fragment getFragment(int position) {
        // Positions out of range give null instead of throwing.
        return position >= 0 && position < _fragments.length ? _fragments[position] : null;
    }

    /**
     * Further conditions subclasses put on offering the search, beside KioskParams.isSearchEnable.
     */
    protected boolean otherSearchConstraints() {
        // By default there is no further condition.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both checks must allow search, and because selectItem invalidates the menu, they run
        // again after each drawer change.
        if (KioskParams.isSearchEnable(this) && otherSearchConstraints()) {
            MenuItem searchItem = menu.add(0, MENU_ITEM_SEARCH_ID, 0, R.string.action_search)
                    .setIcon(R.drawable.ic_search_white_24dp);
            // Shown as an icon that expands into the search view when tapped.
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            // Uses the action bar's themed context when there is one, so the field matches the
            // toolbar.
            final SearchView searchView = new SearchView(getSupportActionBar() != null ? getSupportActionBar().getThemedContext() : this);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    startSearch(query);
                    // Returning true marks the submit as handled, so the SearchView does not run
                    // its own default search.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the SearchView's usual handling.
                    return false;
                }
            });
            searchItem.setActionView(searchView);
        }

        if (KioskParams.isAccountEnable(this)) {
            // Order 2 places the account item after search, which is added with order 0.
            MenuItem accountItem = menu.add(0, MENU_ITEM_ACCOUNT_ID, 2, R.string.account)
                    .setIcon(R.drawable.ic_account_white_24dp);
            accountItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer indicator comes as the home item.
        if (_drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == MENU_ITEM_ACCOUNT_ID) {
            showAccountDialog(-1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (_drawerLayout.isDrawerOpen(GravityCompat.START)) {
            _drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the search results of the query.
     */
    protected void startSearch(String query) {
        // An empty or null query starts nothing.
        if (!TextUtils.isEmpty(query)) {
            Intent intent = new Intent(this, ModuleSearchableActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, query);
            startActivity(intent);
        }
    }

    /**
     * Shows the account dialog: sign in, or sign out when linked.
     *
     * @param selectedIndex one of AccountDialogFragment's OPEN_*_VALUE, or -1 for its default
     */
    protected void showAccountDialog(int selectedIndex) {
        // A dialog already showing under this tag makes a second request do nothing, so repeated
        // taps or deep links do not stack dialogs.
        if (getSupportFragmentManager().findFragmentByTag(AccountDialogFragment.ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN) != null) {
            return;
        }
        AccountDialogFragment accountDialogFragment = AccountDialogFragment.newInstance(false);
        // The index goes into the dialog's arguments before show; -1 adds nothing and leaves the
        // dialog's default.
        if (selectedIndex >= 0) {
            accountDialogFragment.getArguments().putInt(AccountDialogFragment.ARG_SELECTED_INDEX, selectedIndex);
        }
        accountDialogFragment.show(getSupportFragmentManager(), AccountDialogFragment.ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN);
    }

    /**
     * Answers the extras the deep link parser and the splashscreen put on the intent.
     */
    protected void handleIntent(Intent intent) {
        // An intent without extras carries no deep link.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // Each block below is checked on its own, so one intent may trigger several of them.
        if (intent.getBooleanExtra(ModuleDeepLinkHandler.INTENT_GO_TO_LIBRARY_KEY, false)) {
            selectItemFromType("Library");
        }

        // Account creation takes precedence over the plain account dialog when both flags are set.
        if (intent.getBooleanExtra(ModuleDeepLinkHandler.INTENT_OPEN_ACCOUNT_CREATION_KEY, false)) {
            showAccountDialog(AccountDialogFragment.OPEN_ACCOUNT_CREATION_VALUE);
        } else if (intent.getBooleanExtra(ModuleDeepLinkHandler.INTENT_OPEN_ACCOUNT_KEY, false)) {
            showAccountDialog(-1);
        }

        if (intent.hasExtra(ModuleDeepLinkHandler.SOCIAL_SHARING_VOUCHER_ID_OLD_PARAM_KEY)) {
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getRedeemController()
                    .showRedeemPopupWithCode(getSupportFragmentManager(), intent.getStringExtra(ModuleDeepLinkHandler.SOCIAL_SHARING_VOUCHER_ID_OLD_PARAM_KEY));
        }

        if (intent.getBooleanExtra(ModuleDeepLinkHandler.INTENT_SHOW_DEVICE_ID_KEY, false)) {
            // Shows the value DeviceUtils.getOpenUDID returns, in a simple dialog.
            DialogUtils.showSimpleDialog(this, -1, getString(R.string.device_id_dialog_title), DeviceUtils.getOpenUDID(this), null);
        }

        if (intent.getBooleanExtra(ModuleDeepLinkHandler.INTENT_SHOW_PRODUCTS_KEY, false)) {
            Intent subscriptionIntent = StoreKitApplication.getInstance().getIntentFactory().getNewSubscriptionActivityIntent(this);
            // The link's title id is passed to the subscription screen under that screen's own
            // key.
            subscriptionIntent.putExtra("subscription_title_ID_key", intent.getStringExtra("title_id"));
            startActivity(subscriptionIntent);
        }

        String productId = intent.getStringExtra(ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_ID_PARAM_KEY);
        // Needs both the subscribe flag and a non-empty product id.
        if (intent.getBooleanExtra(ModuleDeepLinkHandler.INTENT_SUBSCRIBE_KEY, false) && !TextUtils.isEmpty(productId)) {
            _homeKioskController.subscribe(productId, "deeplink", new HomeKioskControllerInterface.SubscriptionListener() {
                @Override
                public void subscriptionSucceeded() {
                    // After a successful subscription the shown fragment is refreshed, so it can
                    // show the change.
                    updateCurrentFragment();
                }

                @Override
                public void subscriptionFailed(PurchaseCallbackType failureType) {
                    Log.d(TAG, "subscription failed: " + failureType);
                }
            });
        }

        // A pushed item, as the splashscreen passes it: its detail opens over the home.
        String itemId = intent.getStringExtra(StoreKitDetailActivity.EXTRA_ITEM_ID);
        // Needs both the item id and the class extra; the class is passed on as the same
        // Serializable.
        if (!TextUtils.isEmpty(itemId) && intent.hasExtra(StoreKitDetailActivity.EXTRA_ITEM_CLASS)) {
            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(this);
            detailIntent.putExtra(StoreKitDetailActivity.EXTRA_ITEM_ID, itemId);
            detailIntent.putExtra(StoreKitDetailActivity.EXTRA_ITEM_CLASS, intent.getSerializableExtra(StoreKitDetailActivity.EXTRA_ITEM_CLASS));
            startActivity(detailIntent);
        }
    }

    /**
     * Asks the fragment shown to refresh, e.g. once the account or the network changed.
     */
    protected void updateCurrentFragment() {
        // A fragment that is not added to the activity is skipped, as is one that does not
        // implement UpdateCallback.
        if (_currentFragment instanceof UpdateCallback && _currentFragment.isAdded()) {
            ((UpdateCallback) _currentFragment).update();
        }
    }

    @Override
    public IssueController getIssueController() {
        // The app's issue manager (IssueManagerImpl), initialized by the splashscreen with the reader's start.
        return (IssueController) ModuleKioskApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void onAccountLinked() {
        // Every account change (linked, unlinked or created) refreshes the shown fragment in the
        // same way.
        updateCurrentFragment();
    }

    @Override
    public void onAccountUnlinked() {
        updateCurrentFragment();
    }

    @Override
    public void onAccountCreated() {
        updateCurrentFragment();
    }

    @Override
    public void onDismiss(@Nullable Bundle bdl) {
        // A null bundle or a missing message shows no snackbar.
        String message = bdl != null ? bdl.getString(AccountDialogFragment.ACCOUNT_DISMISS_MESSAGE) : null;
        if (!TextUtils.isEmpty(message)) {
            SKSnackbar.make(_coordinatorLayout, message, 0).show();
        }
    }
}
