/*
 * Hosts a settings screen made of a menu fragment and the panel fragments it lists, placed in the
 * menu and content containers of the settings_fragment layout. When the layout has a content
 * container, the menu and the chosen panel show side by side. When it has none, the panel replaces
 * the menu in the menu container, and onBackPressed puts the menu back. The menu fragment comes
 * from the abstract buildSettingsMenuFragment and reports picks through onFragmentSelected as a
 * Fragment class. This class then creates the instance by reflection and shows it with a tagged
 * replace transaction.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.kiosk.R;

import java.lang.reflect.Constructor;

public abstract class SettingsFragment extends Fragment implements SettingsMenuFragment.SettingsMenuFragmentListener {

    private static final String LOG_TAG = "SettingsFragment";

    /**
     * Optional argument naming a menu entry to open first. onCreateView reads it once and then
     * removes it.
     */
    public final static String ARGUMENT_DEFAULT_PANEL_NAME = "defaultPanelName";

    /**
     * These tags let a retained instance find the earlier menu and content fragments in the
     * activity's fragment manager.
     */
    private final static String FRAGMENT_MENU_TAG = "menuFragmentTag";
    private final static String FRAGMENT_CONTENT_TAG = "contentFragmentTag";

    protected LinearLayout _menuPanel;
    protected LinearLayout _contentPanel;

    protected SettingsMenuFragment _menuFragment;

    public SettingsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.settings_fragment, container, false);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        _contentPanel = (LinearLayout) root.findViewById(R.id.settings_menu_fragment_content_panel);
        _menuPanel = (LinearLayout) root.findViewById(R.id.settings_menu_fragment_menu_panel);
        Fragment menuFragment = null;
        String forcedFragmentName = null;

        // An existing menu fragment is looked up only when the instance is retained; otherwise a
        // new one is built each time.
        if (getRetainInstance())
            menuFragment = getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_MENU_TAG);

        if (getArguments() != null)
            forcedFragmentName = getArguments().getString(ARGUMENT_DEFAULT_PANEL_NAME);

        // The default panel name is passed to the menu fragment under its own key, where
        // SettingsMenuFragment uses it to pick the selected row on large screens.
        if (menuFragment == null) {
            Bundle arguments = new Bundle();
            arguments.putString(SettingsMenuFragment.ARGUMENT_DEFAULT_TAB_KEY, forcedFragmentName);

            menuFragment = buildSettingsMenuFragment(arguments);
            menuFragment.setArguments(arguments);
        }

        _menuFragment = (SettingsMenuFragment) menuFragment;
        _menuFragment.setSettingsMenuFragmentListener(this);

        Fragment contentFragment = null;
        if (getRetainInstance())
            contentFragment = getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_CONTENT_TAG);

        // Resolves the name to a class through the menu's entries. A null name or an unmatched
        // name gives a null class, and so a null fragment.
        Fragment forcedFragment = instantiateFragment(_menuFragment.getSubMenuFragment(getActivity(), forcedFragmentName));
        // Once the argument is removed, a later onCreateView no longer forces that panel.
        if (getArguments() != null)
            getArguments().remove(ARGUMENT_DEFAULT_PANEL_NAME);


        if (forcedFragment != null) {
            contentFragment = forcedFragment;
        }

        // With no content container, the forced or retained panel is shown in place of the menu,
        // or the menu if there is no panel. With a content container, the menu is always shown,
        // then the panel; displayPanel ignores null.
        if (_contentPanel == null) {
            if (contentFragment != null) {
                displayPanel(contentFragment, false);
            } else {
                displayMenu();
            }
        } else {
            displayMenu();
            displayPanel(contentFragment, false);
        }

        return root;
    }

    private void displayMenu() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(_menuPanel.getId(), _menuFragment, FRAGMENT_MENU_TAG);
        ft.commit();
    }

    /**
     * animate matters only without a content container: true gives push-left and false gives 0,
     * meaning no animation. With a content container the transition is always a fade.
     */
    private void displayPanel(Fragment fragment, boolean animate) {
        if (fragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();

            if (_contentPanel != null) {
                ft.setCustomAnimations(R.anim.quick_fade_in, R.anim.quick_fade_out);
                ft.replace(_contentPanel.getId(), fragment, FRAGMENT_CONTENT_TAG);
            } else {
                ft.setCustomAnimations(animate ? R.anim.push_left_in : 0, animate ? R.anim.push_left_out : 0);
                ft.replace(_menuPanel.getId(), fragment, FRAGMENT_CONTENT_TAG);
            }

            ft.commit();
        }
    }

    public boolean onBackPressed() {
        boolean res = false;
        // small design
        if (isAdded() && _contentPanel == null) {
            // A missing menu tag means a panel has replaced the menu in the menu container.
            if (getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_MENU_TAG) == null) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
                ft.replace(_menuPanel.getId(), _menuFragment, FRAGMENT_MENU_TAG);
                ft.commit();

                // Run the transaction right away so the menu is back in place
                fm.executePendingTransactions();

                // Returning true tells the caller the back press was consumed. False is returned
                // for two-container layouts or when the menu is already showing, leaving the press
                // to the caller.
                res = true;
            }
        }
        return res;
    }

    /**
     * Uses the no-argument constructor, made accessible so a non-public one also works. A null
     * class or any exception (which is logged) yields null, and callers then show nothing.
     */
    private Fragment instantiateFragment(Class<? extends Fragment> fragmentClass) {
        Fragment res = null;
        if (fragmentClass == null) {
            res = null;
        } else {
            try {
                Constructor<? extends Fragment> constructor = fragmentClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                res = constructor.newInstance();
            } catch (Exception e) {
                Log.d(LOG_TAG, "error while instantiate new fragment");
            }
        }

        return res;
    }

    protected abstract SettingsMenuFragment buildSettingsMenuFragment(Bundle arguments);

    @Override
    public void onFragmentSelected(Class<? extends Fragment> fragmentClass) {
        Fragment fragment = instantiateFragment(fragmentClass);
        if (fragment != null) {
            displayPanel(fragment, true);
        }
    }

}
