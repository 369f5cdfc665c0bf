package com.ralvavan.afdptemplatenextgen;

import android.support.v4.content.ContextCompat;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactory;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactoryInterface;
import com.ralvavan.afdptemplatenextgen.factory.NextGenTaskInfoFactory;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.framework.utils.fresco.FrescoSettings;
import com.ralvavan.framework.utils.security.CipherUtils;
import com.ralvavan.storekit.theme.KioskThemeImpl;

/**
 * Application of the NextGen kiosk: installs the NextGen controller factory and theme, and the
 * app-wide cipher and image pipeline before the kiosk starts.
 */
public class NextGenApplication extends ModuleKioskApplication {

    /**
     * The cast fails if the application running is another ModuleKioskApplication subclass.
     */
    public static NextGenApplication getInstance() {
        return (NextGenApplication) sInstance;
    }

    @Override
    public void onCreate() {
        // Stored credentials and drawee views need these before any kiosk code runs.
        CipherUtils.initGlobalCipher(this);
        FrescoSettings.initFresco(this);
        super.onCreate();
    }

    @Override
    protected void initializeApplication() {
        // The theme is read by the splashscreen and every screen after it.
        setKioskTheme(new KioskThemeImpl(ContextCompat.getColor(this, R.color.app_solid_primary_color),
                ContextCompat.getColor(this, R.color.app_solid_text_light_color),
                ContextCompat.getColor(this, R.color.app_solid_text_light_color)));
        // The theme is set before the module's own initialization runs.
        super.initializeApplication();
    }

    @Override
    protected void setControllerFactory() {
        // The factory is built first because its preference controller holds the saved analytics
        // choice.
        NextGenControllerFactory controllerFactory = new NextGenControllerFactory(this);
        // As in the module: tracking follows the saved choice before the factory is published.
        AnalyticsSettingsView.enableAppTracking(controllerFactory.getSharePreferenceController().isAnalyticsEnable());
        setKioskControllerFactory(controllerFactory);
    }

    @Override
    public NextGenControllerFactoryInterface getKioskControllerFactory() {
        // The cast relies on setControllerFactory publishing a NextGenControllerFactory. Changing
        // that factory breaks every caller of this method.
        return (NextGenControllerFactoryInterface) super.getKioskControllerFactory();
    }

    @Override
    protected void defineNoticationActivityLauncher() {
        // PushReceiver reads this static field, so a tapped notification starts the app through
        // the splashscreen.
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = NextGenKioskSplashscreenActivity.class;
    }

    @Override
    public TaskInfoPushFactory getPushInfoFactory() {
        // Every call returns a new factory, so callers should not rely on getting the same
        // instance back.
        return new NextGenTaskInfoFactory();
    }

    @Override
    public Class getBuildConfig() {
        // The NextGen BuildConfig is returned, not the module's, so debug flag and application id
        // are the app's.
        return BuildConfig.class;
    }
}
