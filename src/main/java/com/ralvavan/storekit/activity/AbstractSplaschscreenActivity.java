package com.ralvavan.storekit.activity;

import android.support.v7.app.AppCompatActivity;

import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;

/**
 * Base of the splash screens: it waits for the StoreKit controllers to be initialized and hears the
 * outcome through {@link StoreKitControllerInitializedListener}.
 */
public abstract class AbstractSplaschscreenActivity extends AppCompatActivity implements StoreKitControllerInitializedListener {
}
