package com.ralvavan.afdptemplatenextgen.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.utils.view.StoreModelUtils;

/**
 * Detail of an issue, title or category (EXTRA_ITEM_ID, EXTRA_ITEM_CLASS), with the NextGen detail
 * fragments the application's fragment factory builds.
 */
public class NextGenDetailActivity extends StoreKitDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On a phone held in landscape, this request rotates the screen, which can recreate the
        // activity once.
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, as in the other kiosk activities.
        if (StoreModelUtils.isSmartphone(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
