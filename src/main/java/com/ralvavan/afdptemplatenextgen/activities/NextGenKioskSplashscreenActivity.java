/*
 * Splash screen that decides where the app starts. It forces portrait on smartphones and names the
 * push-target and home activities. It also supplies the splash controller and the view initializer
 * that the module base class uses. A push intent is only treated as one once the kiosk kit reports
 * it is initialized.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSKSplashscreenActivity;
import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.afdptemplatenextgen.controller.NextGenSplashScreenController;
import com.ralvavan.afdptemplatenextgen.factory.NextGenViewInitializer;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;
import com.ralvavan.utils.view.StoreModelUtils;

public class NextGenKioskSplashscreenActivity extends ModuleSKSplashscreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StoreModelUtils.isSmartphone(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public Class getPushActivityClass() {
        return NextGenDetailActivity.class;
    }

    @Override
    public Class getHomeActivityClass() {
        return NextGenKioskMainActivity.class;
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    public SplashScreenModuleController createSplashscreenModuleController() {
        // The activity is passed twice, presumably once in each role the controller's constructor
        // expects.
        return new NextGenSplashScreenController(this, this);
    }

    @Override
    public StoreKitViewInitializer createStoreKitViewInitializer() {
        return new NextGenViewInitializer();
    }


    @Override
    public boolean isAnIntentFromPushNotification() {
        // Both conditions must hold, so before the kit is initialized a push intent falls through
        // to the normal non-push path.
        return super.isAnIntentFromPushNotification() && _splashscreenModuleController.isKioskKitInitialized();
    }

    @Override
    protected boolean startIntentFromPushNotification() {
        return super.startIntentFromPushNotification();
    }
}
