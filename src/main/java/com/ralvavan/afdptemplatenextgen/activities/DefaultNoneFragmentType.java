package com.ralvavan.afdptemplatenextgen.activities;

import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;

/**
 * Drawer type "None": an entry configured with it shows nothing and stays off the drawer.
 */
public class DefaultNoneFragmentType extends DrawerItemFragmentType {

    public DefaultNoneFragmentType(String drawerNavigationItemKey) {
        super(drawerNavigationItemKey);
    }

    @Override
    public Fragment createFragmentOrExecuteAction(String drawerNavigationItemlabel) {
        // There is no fragment and no action.
        return null;
    }

    @Override
    public boolean isVisibleOnDrawer() {
        // The entry is always hidden, so the drawer never reaches the method above.
        return false;
    }
}
