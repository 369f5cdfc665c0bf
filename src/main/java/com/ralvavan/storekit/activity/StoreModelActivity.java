/*
 * Reads the store model key, the optional language and the deep-link flag from the intent. On
 * first creation it adds a StoreModelFragment to the collapsable container; after a recreation it
 * reuses the fragment the fragment manager restored. It listens to that fragment for the model's
 * display name and shows the name as the title.
 */
package com.ralvavan.storekit.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.fragment.StoreModelFragment;

/**
 * Shows the store model named by EXTRA_STOREMODEL_KEY, in the language "lang" when given.
 */
public class StoreModelActivity extends StoreKitCollapsableActivity implements StoreModelFragment.StoreModelNameListener {

    public static final String EXTRA_STOREMODEL_KEY = "EXTRA_STOREMODEL_KEY";
    public static final String EXTRA_STOREMODEL_LANGUAGE = "lang";
    public static final String EXTRA_FROM_DEEPLINK = "EXTRA_FROM_DEEPLINK";

    protected String _storeModelKey;
    protected String _storeModelLanguage;
    protected StoreModelFragment _storeModelFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _storeModelKey = getIntent().getStringExtra(EXTRA_STOREMODEL_KEY);
        _storeModelLanguage = getIntent().getStringExtra(EXTRA_STOREMODEL_LANGUAGE);
        // The flag is false when the extra is missing.
        boolean fromDeeplink = getIntent().getBooleanExtra(EXTRA_FROM_DEEPLINK, false);

        // A null state means first creation. After a recreation the manager has already restored
        // the fragment, and building a new one would throw away the restored fragment's state.
        if (savedInstanceState == null) {
            // An empty or missing language selects the two-argument factory, which passes null as
            // the language. Both factories are protected, so a subclass can supply its own
            // fragment.
            _storeModelFragment = TextUtils.isEmpty(_storeModelLanguage)
                    ? createStoreModelFragment(_storeModelKey, fromDeeplink)
                    : createStoreModelFragment(_storeModelKey, _storeModelLanguage, fromDeeplink);
            getSupportFragmentManager().beginTransaction().replace(R.id.storekit_collapsable_container, _storeModelFragment).commit();
        } else {
            // Looks the fragment up by its container id and sets the listener again below, so the
            // title is still updated after a recreation.
            _storeModelFragment = (StoreModelFragment) getSupportFragmentManager().findFragmentById(R.id.storekit_collapsable_container);
        }
        if (_storeModelFragment != null) {
            _storeModelFragment.setStoreModelNameListener(this);
        }
    }

    protected StoreModelFragment createStoreModelFragment(String storeModelKey, String storeModelLanguage, boolean fromDeeplink) {
        return StoreModelFragment.newInstance(storeModelKey, storeModelLanguage, fromDeeplink);
    }

    protected StoreModelFragment createStoreModelFragment(String storeModelKey, boolean fromDeeplink) {
        return StoreModelFragment.newInstance(storeModelKey, null, fromDeeplink);
    }

    @Override
    public void onStoreModelNameGot(String storeModelKey, String storeModelDisplayName, ConnectionError connectionError) {
        // An empty name keeps the current title. The connection error is not checked here.
        if (!TextUtils.isEmpty(storeModelDisplayName)) {
            setTitle(storeModelDisplayName);
        }
    }
}
