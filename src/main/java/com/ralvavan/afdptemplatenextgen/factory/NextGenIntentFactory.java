/*
 * Maps each screen the shared module can navigate to onto a concrete next-gen activity. The
 * returned intents are explicit and carry no extras, so callers add any data or flags. Several
 * destinations collapse onto the same activity, so which screen shows inside it is not decided
 * here.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactory;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenStoreModelActivity;

public class NextGenIntentFactory extends ModuleIntentFactory
{
    @Override
    public Intent getSettingsActivityIntent(Context context)
    {
        // Settings and profile both open the settings activity nested in NextGenKioskMainActivity.
        return new Intent(context, NextGenKioskMainActivity.NextGenSettingsActivity.class);
    }

    @Override
    public Intent getProfileActivityIntent(Context context)
    {
        return new Intent(context, NextGenKioskMainActivity.NextGenSettingsActivity.class);
    }

    @Override
    public Intent getLibraryActivityIntent(Context context)
    {
        // Library, store, voucher and account all land on the main activity; these four intents
        // differ only in which method produced them.
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getStoreActivityIntent(Context context)
    {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getVoucherActivityIntent(Context context)
    {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getAccountActivityIntent(Context context)
    {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getDetailActivityIntent(Context context)
    {
        // Detail, splash screen and store model each get a dedicated activity class.
        return new Intent(context, NextGenDetailActivity.class);
    }

    @Override
    public Intent getSplashscreenActivityIntent(Context context)
    {
        return new Intent(context, NextGenKioskSplashscreenActivity.class);
    }

    @Override
    public Intent getStoreModelActivityIntent(Context context)
    {
        return new Intent(context, NextGenStoreModelActivity.class);
    }
}
