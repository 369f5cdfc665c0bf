/*
 * Store model screen whose two factory overloads both return NextGenStoreModelFragment. They pass
 * only the fromDeeplink argument on; the key and language come from the activity's _storeModelKey
 * and _storeModelLanguage fields, not the method parameters.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import com.ralvavan.afdptemplatenextgen.store.NextGenStoreModelFragment;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.fragment.StoreModelFragment;

public class NextGenStoreModelActivity extends StoreModelActivity {

    @Override
    protected StoreModelFragment createStoreModelFragment(String storeModelKey, String storeModelLanguage, boolean fromDeeplink) {
        return NextGenStoreModelFragment.newInstance(_storeModelKey, _storeModelLanguage, fromDeeplink);
    }

    @Override
    protected StoreModelFragment createStoreModelFragment(String storeModelKey, boolean fromDeeplink) {
        return NextGenStoreModelFragment.newInstance(_storeModelKey, fromDeeplink);
    }

}
