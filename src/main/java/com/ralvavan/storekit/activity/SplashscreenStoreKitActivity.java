/*
 * Shows the splash layout and builds a SplashscreenStoreKitController with this activity as both
 * arguments, then waits for the StoreKit initialization outcome. On success, or on a server error,
 * it starts the store model screen from the application's intent factory and finishes. A network
 * error only shows a dialog and leaves the splash up. onResume handles the case where KioskKit was
 * already initialized.
 */
package com.ralvavan.storekit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;

/**
 * StoreKit splash screen: initializes StoreKit and then opens the store model screen.
 */
public class SplashscreenStoreKitActivity extends AbstractSplaschscreenActivity {

    protected SplashscreenStoreKitController _splashscreenController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_layout);
        _splashscreenController = new SplashscreenStoreKitController(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Already initialized StoreKit gives no callback, so the store opens from here
        if (KioskKitController.getInstance(this).isKioskKitControllerInitialized()) {
            storeKitControllerInitialized(ConnectionError.NO_ERROR);
        }
    }

    @Override
    public void storeKitControllerInitialized(@NonNull ConnectionError connectionError) {
        // Both onResume and the controller can report success, and the finishing check stops a
        // second report from starting the store twice.
        if (!isFinishing()) {
            Intent intent = StoreKitApplication.getInstance().getIntentFactory().getStoreModelActivityIntent(this);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void storeKitControllerNotInitialized(@NonNull ConnectionError connectionError) {
        // Only a server error lets the store open on what is already known
        if (connectionError.isServerError()) {
            // Treats a server error as success, so the store opens anyway. Any other error does
            // nothing here and the splash stays.
            storeKitControllerInitialized(connectionError);
        }
    }

    @Override
    public void storeKitControllerNetworkErrorOnInitialization() {
        // A dialog can't be shown on a finishing activity. Nothing retries after OK, so the user
        // stays on the splash.
        if (!isFinishing()) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.network_error_initialization_dialog_title)
                    .setMessage(R.string.network_error_initialization_dialog_message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
