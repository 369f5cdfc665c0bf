package com.ralvavan.afdptemplatenextgen.activities;

import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.clipping.ClippingFragment;
import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;

/**
 * Drawer type "Clippings": shows the clips saved from the reader (ClippingFragment), offered when
 * the reader's clipping is on; the home screen gives the fragment its issues.
 */
public class DefaultClippingFragmentType extends DrawerItemFragmentType {

    public DefaultClippingFragmentType(String drawerNavigationItemKey) {
        super(drawerNavigationItemKey);
    }

    @Override
    public Fragment createFragmentOrExecuteAction(String drawerNavigationItemlabel) {
        // A new fragment is made on every call. It holds no issues until the home screen supplies
        // them.
        return new ClippingFragment();
    }

    @Override
    public boolean isVisibleOnDrawer() {
        // The setting is read on every call, so the entry follows the current kiosk params.
        return KioskParams.isNavigationClippingTabEnabled(ModuleKioskApplication.getInstance());
    }
}
