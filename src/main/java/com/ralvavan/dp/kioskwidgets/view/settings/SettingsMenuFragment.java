/*
 * Shows the settings menu as a SettingsMenuLayout whose rows come from the abstract buildMenu, and
 * passes the Fragment class of a chosen row to its SettingsMenuFragmentListener. Rows are matched
 * to panels by name: the default tab argument, the saved selection and _currentSubPanel all hold a
 * row name, which determineDefaultPanel turns back into an index. On screens at least 600dp at
 * their smallest width, onCreateView selects that row and reports it at once; smaller screens
 * select nothing until a tap. The fragment registers itself with a SubscriptionController, and its
 * subscription callbacks have empty bodies.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionActionEventListener;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionController;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

public abstract class SettingsMenuFragment extends Fragment implements SettingsMenuLayout.SettingsMenuLayoutListener, SubscriptionListener {

    /**
     * Read only on large screens. It names the row to select when the view is created.
     */
    public final static String ARGUMENT_DEFAULT_TAB_KEY = "default_tab";
    public final static String SAVESTATE_SELECTED_TAB_KEY = "SaveStateIndex";

    private SettingsMenuLayout _settingsMenuLayout;
    private SettingsMenuFragmentListener _listener;

    private String _currentSubPanel;

    protected List<SettingsMenuElement> _menuList;
    private AFGenAdapter<SettingsMenuElement> _menuListAdapter;

    /**
     * Created in onCreateView with this fragment registered as its listener.
     */
    protected SubscriptionController _subscriptionController;


    /**
     * SettingsFragment implements this; it instantiates the given class and shows it.
     */
    public interface SettingsMenuFragmentListener {
        public void onFragmentSelected(Class<? extends Fragment> fragmentClass);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _subscriptionController = new SubscriptionController(getActivity());
        _subscriptionController.addSubscriptionsListeners(this);

        _settingsMenuLayout = new SettingsMenuLayout(getActivity());
        _settingsMenuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        _menuList = buildMenu(getActivity());
        _menuListAdapter = new AFGenAdapter<SettingsMenuElement>(getActivity(), _menuList, SettingsMenuCellView.class);
        _settingsMenuLayout.setAdapter(_menuListAdapter);

        _settingsMenuLayout.setSettingsMenuLayoutListener(this);

        if (DeviceUtils.getSmallestScreenWithDP(getActivity()) >= 600) {
            /* Default category */
            if (getArguments().containsKey(ARGUMENT_DEFAULT_TAB_KEY)) {
                _currentSubPanel = getArguments().getString(ARGUMENT_DEFAULT_TAB_KEY);
            }

            // Saved state is checked after the argument, so a selection restored after recreation
            // wins over the initial default.
            if (savedInstanceState != null && savedInstanceState.containsKey(SAVESTATE_SELECTED_TAB_KEY)) {
                _currentSubPanel = savedInstanceState.getString(SAVESTATE_SELECTED_TAB_KEY);
            }

            // An unknown or empty name falls back to row 0.
            int defaultPanel = determineDefaultPanel(_currentSubPanel);

            _settingsMenuLayout.selectItem(defaultPanel);
            // The listener must be set before onCreateView for the first panel to be reported.
            // SettingsFragment sets it right after building this fragment.
            if (_listener != null) {
                _listener.onFragmentSelected(_menuList.get(defaultPanel).getFragment());
            }
        }

        return _settingsMenuLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the row name. It can be null, because on small screens _currentSubPanel is never
        // set.
        outState.putString(SAVESTATE_SELECTED_TAB_KEY, _currentSubPanel);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setOnSubscriptionActionEventListener(SubscriptionActionEventListener subscriptionActionEventListener) {

    }

    public void setSettingsMenuFragmentListener(SettingsMenuFragmentListener listener) {
        _listener = listener;
    }

    /**
     * Scans every row without stopping, so with duplicate names the last match wins. Example: for
     * rows A, B and C, "B" gives 1, while "Z" or null gives 0.
     */
    private int determineDefaultPanel(String currentSubPanel) {
        int res = 0;
        if (!TextUtils.isEmpty(currentSubPanel)) {
            for (int i = 0; i < _menuList.size(); i++) {
                if (currentSubPanel.contentEquals(_menuList.get(i).getName())) {
                    res = i;
                }
            }
        }

        return res;
    }

    /**
     * Compares classes by identity. Returns "" if no row uses the class, and the last match if
     * several do.
     */
    public String getSubMenuFragmentName(Class<? extends Fragment> fragmentClass) {
        String result = "";

        for (SettingsMenuElement menuElement : _menuList) {
            if (fragmentClass == menuElement.getFragment()) {
                result = menuElement.getName();
            }
        }

        return result;
    }

    /**
     * SettingsFragment calls this before onCreateView has run, so the menu list is built on
     * demand. A null or empty name, or no match, gives null.
     */
    public Class<? extends Fragment> getSubMenuFragment(Context context, String fragmentName) {
        Class<? extends Fragment> result = null;

        if (_menuList == null)
            _menuList = buildMenu(context);

        if (!TextUtils.isEmpty(fragmentName)) {
            for (SettingsMenuElement menuElement : _menuList) {
                if (fragmentName.contentEquals(menuElement.getName())) {
                    result = menuElement.getFragment();
                }
            }
        }

        return result;
    }

    @Override
    public void onSettingsItemSelected(int position) {
        // On small screens, positions are shifted by one
        if (DeviceUtils.getSmallestScreenWithDP(getActivity()) < 600)
            position--;

        // Rejects out-of-range positions, including the -1 that the small-screen shift makes from
        // 0, and rejects picking the current panel again. On small screens _currentSubPanel stays
        // null, so repeated picks pass there.
        if (position >= 0 && position < _menuList.size() &&
                (TextUtils.isEmpty(_currentSubPanel) || !_menuList.get(position).getName().contentEquals(_currentSubPanel))) {

            // Only remember the selected panel on large screens
            if (DeviceUtils.getSmallestScreenWithDP(getActivity()) >= 600)
                _currentSubPanel = _menuList.get(position).getName();

            if (_listener != null) {
                _listener.onFragmentSelected(_menuList.get(position).getFragment());
            }
        }
    }

    /**
     * These subscription callbacks have empty bodies here; subclasses can override them.
     */
    @Override
    public void onSubscriptionSuccess() {

    }

    @Override
    public void onSubscriptionFailed(ConnectionError connectionError) {

    }

    @Override
    public void onSubscriptionsUpdated() {

    }

    @Override
    public void onSubscriptionFailed(String requestId, ConnectionError connectionError) {

    }

    @Override
    public void onSubscriptionSuccess(String requestId, String productId) {

    }

    @Override
    public void onSubscriptionsUpdated(List<Product> loadedList) {

    }

    @Override
    public void onUserSubscriptionsUpdated(List<Product> loadedList) {

    }

    @Override
    public void onSubscriptionsCanceled(String requestId) {

    }

    @Override
    public void onSubscriptionFailedRegister(String requestId, ConnectionError e) {

    }

    @Override
    public void onSubscriptionAlreadyBought(String requestId) {

    }

    protected abstract List<SettingsMenuElement> buildMenu(Context context);

    /**
     * For subclasses after they change _menuList: reselects the row with the remembered name, so
     * the highlight follows it if its index moved. Example: B at index 1 moves to 2 after a row is
     * inserted before it. The listener is not called here.
     */
    protected void notifySettingsMenuElementListChanged() {
        int defaultPanel = determineDefaultPanel(_currentSubPanel);

        _settingsMenuLayout.selectItem(defaultPanel);
        _menuListAdapter.notifyDataSetChanged();
    }

}
