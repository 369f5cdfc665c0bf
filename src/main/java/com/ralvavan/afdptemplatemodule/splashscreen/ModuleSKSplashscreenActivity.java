/*
 * Extends the module splash screen so that it also initializes StoreKit when the kiosk kit is not
 * yet initialized. It then sets StoreKit's placeholder images once the StoreKit controller reports
 * back. Subclasses supply the StoreKitViewInitializer through createStoreKitViewInitializer.
 * getStoreKitViewInitializer lazily creates and caches that initializer.
 */
package com.ralvavan.afdptemplatemodule.splashscreen;

import android.app.Application;
import android.support.annotation.NonNull;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;

public class ModuleSKSplashscreenActivity extends ModuleSplashscreenActivity
{
    protected StoreKitViewInitializer _storeKitViewInitializer;

    /**
     * Get the {@link StoreKitViewInitializer} to use, create it if null
     *
     * @return the {@link StoreKitViewInitializer} to use
     */
    protected StoreKitViewInitializer getStoreKitViewInitializer()
    {
        // A null result from the factory is not cached, so the factory is called again on the next
        // access.
        if (_storeKitViewInitializer == null)
        {
            _storeKitViewInitializer = createStoreKitViewInitializer();
        }

        return _storeKitViewInitializer;
    }

    /**
     * Create the {@link StoreKitViewInitializer} to use to initialize storekit
     *
     * @return a {@link StoreKitViewInitializer} to use to initialize storekit
     */
    public StoreKitViewInitializer createStoreKitViewInitializer()
    {
        // Returns null in this class. A subclass override supplies the initializer that
        // getStoreKitViewInitializer caches and initialize uses.
        return null;
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        Application application = (Application) getApplicationContext();

        // Fails fast when the app's Application class does not extend StoreKitApplication, because
        // the cast below and StoreKitApplication.getInstance rely on that.
        if (!(application instanceof StoreKitApplication))
        {
            throw new RuntimeException("Your Application class should inherit from StoreKitApplication");
        }

        // Initializes the application through the initializer only on the first run, when the
        // kiosk kit is not yet set up.
        if (!_splashscreenModuleController.isKioskKitInitialized())
        {
            getStoreKitViewInitializer().initApplication((StoreKitApplication) application);
        }

        if (!_splashscreenModuleController.isKioskKitInitialized())
        {
            getStoreKitViewInitializer();
        }
    }

    @Override
    public void storeKitControllerInitialized(@NonNull ConnectionError error)
    {
        // The placeholders are set before calling super, so they are in place whatever the
        // superclass does next. They are set even when an error is passed in.
        StoreKitApplication.getInstance().setItemPlaceHolderView(getResources().getDrawable(R.drawable.wait_cover));
        StoreKitApplication.getInstance().setBannerPlaceHolderView(getResources().getDrawable(R.drawable.placeholder_banner));

        super.storeKitControllerInitialized(error);
    }
}
