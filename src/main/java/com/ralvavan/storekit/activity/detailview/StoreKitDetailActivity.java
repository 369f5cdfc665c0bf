package com.ralvavan.storekit.activity.detailview;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;

/**
 * Opens the detail of the item the intent names: EXTRA_ITEM_ID and EXTRA_ITEM_CLASS (Issue, Title,
 * Category or StoreModel).
 */
public class StoreKitDetailActivity extends BaseStoreKitDetailActivity {

    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";
    public static final String EXTRA_ITEM_CLASS = "EXTRA_ITEM_CLASS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager restores the fragments shown
        if (savedInstanceState == null) {
            String itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
            // A Class is carried as a Serializable extra. It is null when the extra is absent.
            Class itemClass = (Class) getIntent().getSerializableExtra(EXTRA_ITEM_CLASS);

            Fragment fragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailFragment(itemId, itemClass);
            // When the factory gives no fragment, the activity closes rather than stay empty.
            if (fragment == null) {
                finish();
                return;
            }
            // The fragment is tagged with the item id so it can be found by that id.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.storekit_activity_content_view, fragment, itemId).commit();
        }
    }
}
