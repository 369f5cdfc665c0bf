package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleDeepLinkHandler;

/**
 * Drawer type "Redeem": asks the home screen for the redeem popup the way a voucher deep link does
 * (the voucher intent with an empty voucher id); no fragment is swapped in.
 */
public class DefaultRedeemFragmentType extends DrawerItemFragmentType {

    public DefaultRedeemFragmentType(String drawerNavigationItemKey) {
        super(drawerNavigationItemKey);
    }

    @Override
    public Fragment createFragmentOrExecuteAction(String drawerNavigationItemlabel) {
        // The intent is started from the application context, which is why the new-task flag is
        // needed below.
        Context context = ModuleKioskApplication.getInstance();
        Intent intent = ModuleKioskApplication.getInstance().getIntentFactory().getVoucherActivityIntent(context);
        // The id key is present but empty, so the request names no voucher.
        intent.putExtra(ModuleDeepLinkHandler.SOCIAL_SHARING_VOUCHER_ID_OLD_PARAM_KEY, "");
        // The home screen already shown gets the intent again (onNewIntent) rather than a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        // Null means the redeem popup shows over the current content, and no fragment is swapped
        // in.
        return null;
    }

    @Override
    public boolean isVisibleOnDrawer() {
        // The entry is always shown, with no configuration check.
        return true;
    }
}
