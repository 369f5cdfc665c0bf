/*
 * Provides an abstract application base that wires a kiosk app together. onCreate runs the
 * superclass startup, builds the kiosk controller factory and sends a "splashscreen" view through
 * that factory's analytics controller. initializeApplication sets static globals in order:
 * multi-part access, in-app purchase, market and licence types, the pixel cache, then storage
 * directories, the download path builder and push notification settings. Protected hooks let
 * subclasses change the notification icons, app name, launcher activity, push download parameters
 * or the factory itself.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactoryInterface;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSplashscreenActivity;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactoryInterface;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.zave.ZaveDownloadManager;

public abstract class ModuleKioskApplication extends StoreKitApplication {

    //region CONTROLLERS
    /**
     * Interface to build controller of the kioskee
     */
    KioskControllerFactoryInterface _kioskControllerFactory;

    /**
     * Returns null until setControllerFactory has run in onCreate, and again after onTerminate.
     */
    public KioskControllerFactoryInterface getKioskControllerFactory() {
        return _kioskControllerFactory;
    }

    /**
     * Set the kiosk controller factory.
     * Should be used only one, to the right time.
     * <br/><b>Use {@link #getKioskControllerFactory()} to access this factory</b>
     */
    public void setKioskControllerFactory(KioskControllerFactoryInterface kioskControllerFactory) {
        // The first non-null factory wins. A later call only prints a stack trace, because the
        // exception is created but never thrown, so the existing factory stays in place.
        if (_kioskControllerFactory == null) {
            _kioskControllerFactory = kioskControllerFactory;
        } else {
            new RuntimeException("Kiosk Controller's factory " + _kioskControllerFactory.getClass() + " should be instantiated only once. " +
                    "Think about the right time to instantiate this factory.").printStackTrace();
        }
    }
    //endregion

    @Override
    public void setKioskKitManagerFactory(KioskKitManagerFactoryInterface kioskKitManagerFactory) {
        super.setKioskKitManagerFactory(kioskKitManagerFactory);
        // The issue manager gets the same kind of push task factory that initializePush gives to
        // PushReceiver.
        if (getKioskKitManagerFactory() != null) {
            getKioskKitManagerFactory().getIssueManager().setTaskInfoFactory(getPushInfoFactory());
        }
    }

    public static ModuleKioskApplication getInstance() {
        // Casts the superclass's static instance; this throws ClassCastException if the running
        // application is not a ModuleKioskApplication.
        return (ModuleKioskApplication)sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the next line. Otherwise getKioskControllerFactory returns null and the
        // splashscreen view fails.
        setControllerFactory();

        //Track splashscreen
        getKioskControllerFactory().getAnalyticsController().sendView("splashscreen");
    }

    protected void setControllerFactory() {
        KioskControllerFactory kioskControllerFactory = new KioskControllerFactory(this);
        // The saved analytics preference switches app tracking on or off before the factory is
        // registered.
        AnalyticsSettingsView.enableAppTracking(kioskControllerFactory.getSharePreferenceController().isAnalyticsEnable());
        setKioskControllerFactory(kioskControllerFactory);
    }

    public ModuleSKControllerFactoryInterface getStoreKitControllerFactory() {
        return (ModuleSKControllerFactoryInterface) _storeKitControllerFactory;
    }

    @Override
    protected void initializeApplication() {
        KioskKitController.MULTI_PART_ACCESS = true;
        KioskKitController.initHandler();

        InAppManager.INAPP_IS_CONSUMABLE = KioskParams.isPurchaseConsumable(this);
        // The market id is derived from the configuration string resource.
        ConnectionGlobals.MARKET_TYPE_ID = ConnectionGlobals.getMarketID(getResources().getString(R.string.afdptek_public_market_cfg));
        // The list is cleared first, so running initialization again does not add the four licence
        // types twice.
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.googleplay.nextgenkiosk");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.amazon.nextgenkiosk");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.apps.kiosklight");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.apps.kiosknextgen");

        Pixels.initCache(getResources().getDisplayMetrics());

        // Directories are set before the download manager, whose path builder calls
        // KioskConstants.
        initializeConstants();
        initializeZaveDownloadManager();
        initializePush();
    }

    protected void initializeConstants() {
        KioskConstants.initPathDir(this);
        KioskConstants.initCoversDir(this);
        // Must follow initCoversDir, so the image cache points to the covers directory that was
        // just set up.
        ImageLoader.CACHE_SDCARD_DIR_PATH = KioskConstants.COVERS_DIR;
    }

    protected void initializePush() {
        // Called for its side effect of creating the push controller instance; the return value is
        // not kept.
        PushController.getInstance(getApplicationContext());
        PushReceiver.NOTIFICATION_APP_NAME = getNotificationAppName();
        PushReceiver.NOTIFICATION_ICON = getNotificationDrawableResourceId();
        PushReceiver.NOTIFICATION_ICON_SMALL = getSmallNotificationDrawableResourceId();

        defineNoticationActivityLauncher();

        PushReceiver.sTaskInfoFactory = getPushInfoFactory();
        PushReceiver.sDownloadParams = getPushReceiverDownloadParams();
    }

    /**
     * Define the Activity launched when a push notification is opened
     */
    protected void defineNoticationActivityLauncher() {
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = ModuleSplashscreenActivity.class;

    }

    /**
     * Returns a new factory on every call.
     */
    public TaskInfoPushFactory getPushInfoFactory() {
        return new TaskInfoPushFactory() {
            @Override
            public TaskInfo getTaskInfo(IssueKiosk issue, Context context) {
                // Returns an empty TaskInfo whatever the issue or context.
                return new TaskInfo();
            }
        };
    }

    protected PushReceiver.PushReceiverDownloadParams getPushReceiverDownloadParams() {
        // Push-triggered downloads are treated as content in AVEPDF format.
        return new PushReceiver.PushReceiverDownloadParams(SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEPDF);
    }

    protected int getSmallNotificationDrawableResourceId() {
        return R.drawable.ic_notification_small;
    }

    protected int getNotificationDrawableResourceId() {
        return R.drawable.ic_notification;
    }

    protected String getNotificationAppName() {
        return getString(R.string.afsmt_app_name);
    }

    protected void initializeZaveDownloadManager() {

        ZaveDownloadManager.getInstance(getApplicationContext()).setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder() {

            @Override
            public String buildPathFromId(Context context, String id) {
                // Maps each download id to its issue file path.
                return KioskConstants.buildIssueFilePath(getApplicationContext(), id);
            }
        });
        // The download notification uses the system download icon and fixed titles.
        ZaveDownloadManager.getInstance(this).setTasksManagerNotifView(new TasksManagerNotifView(this, android.R.drawable.stat_sys_download, "title", "notifTitle...", null));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Clearing the field lets setKioskControllerFactory accept a new factory.
        _kioskControllerFactory = null;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so classes in secondary dex files
        // can load.
        MultiDex.install(this);
    }

    public String[] getOrderedCategoriesIdsTab() {
        // Stays null until setOrderedCategoriesIdsTab is called.
        return _orderedCategoriesIdsTab;
    }

    public void setOrderedCategoriesIdsTab(String[] orderedCategoriesIdsTab) {
        this._orderedCategoriesIdsTab = orderedCategoriesIdsTab;
    }

    private String[] _orderedCategoriesIdsTab;

    @Override
    public ModuleIntentFactoryInterface getIntentFactory() {
        return (ModuleIntentFactoryInterface) _intentFactory;
    }
}
