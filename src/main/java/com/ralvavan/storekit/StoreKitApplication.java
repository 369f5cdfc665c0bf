/*
 * Serves as the process-wide Application singleton that StoreKit code reaches through getInstance
 * to find shared factories, the theme, placeholder drawables and the language manager. onCreate
 * publishes the instance, initialises AFramework with the subclass's build config class, installs
 * the default item and banner placeholders, runs the subclass hook initializeApplication and then
 * loads the language settings. The factory, handler, theme and coordinator setters are write-once:
 * a later call keeps the first value and only prints a stack trace. The banner placeholder also
 * backs a shared tinted copy whose overlay follows the theme's primary color.
 */
package com.ralvavan.storekit;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.util.Log;
import android.util.TypedValue;

import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.application.configuration.language.LanguagesManager;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryInterface;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.ColoredThemeDrawable;
import com.ralvavan.framework.utils.AFramework;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitDTOBuilderFactoryInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.lifecycle.StoreKitLifecycleHandler;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.storekit.theme.KioskThemeInterface;

public abstract class StoreKitApplication extends Application{

    /**
     * Set in onCreate and null until then, so getInstance returns null if it is called before the
     * application is created.
     */
    protected static StoreKitApplication sInstance = null;

    /**
     * Protected, so subclasses can assign these directly, and doing so bypasses the write-once
     * guard in their setters.
     */
    protected StoreKitControllerFactoryInterface _storeKitControllerFactory;
    protected StoreKitIntentFactoryInterface _intentFactory;
    protected StoreKitDeepLinkHandlerInterface _deepLinkHandler;
    private KioskKitServiceFactoryInterface _kioskKitServiceFactory;
    private KioskKitManagerFactoryInterface _kioskKitManagerFactory;
    private KioskKitPresentationFactoryInterface _kioskKitPresentationFactory;
    private StoreKitFragmentFactoryInterface _fragmentFactory;
    private TaskInfoPushFactory _taskInfoPushFactory;
    private StoreKitDTOBuilderFactoryInterface _storeKitDTOBuilderFactoryInterface;
    private KioskThemeInterface _kioskTheme;
    private Drawable _squareItemPlaceHolderView;
    private Drawable _bannerPlaceHolderView;
    private Drawable _roundItemPlaceHolderView;
    private Drawable _itemPlaceHolderView;
    /**
     * Tinted wrapper around a separate copy of the banner placeholder. It is rebuilt each time
     * setBannerPlaceHolderView runs, and every caller of getBannerPlaceHolderView(Context) shares
     * it.
     */
    private ColoredThemeDrawable _bannerPlaceHolderViewColored;
    private StoreKitStoreElementFactoryInterface _storeKitStoreElementFactory;
    private LanguagesManager _kioskLanguages;

    /**
     * The lifecycle handler is built lazily by its getter; the coordinator stays null until
     * setStoreModelCoordinator is called.
     */
    private StoreKitLifecycleHandler _storeKitLifecycleHandler;
    private StoreModelCoordinatorInterface _storeModelCoordinator;

    /**
     * Returns the instance published by onCreate; nothing here resets it to null afterwards.
     */
    public static StoreKitApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A second onCreate in the same process is only logged; the instance is still replaced
        // below.
        if (sInstance != null) {
            Log.d("StoreKit", "Application.onCreate was called, but " +
                    "StoreKit was already initialized");
        }
        // Assigned before initStoreKit because that method reaches the placeholders through
        // getInstance.
        sInstance = this;
        //Init AFramework with build config
        AFramework.init(this, getBuildConfig());
        // Placeholders are installed before initializeApplication, so the subclass hook can read
        // or override them.
        initStoreKit();
        initializeApplication();

        // The languages manager exists only from this point on, so onConfigurationChanged relies
        // on onCreate having finished.
        _kioskLanguages = new LanguagesManager(getApplicationContext());
        _kioskLanguages.loadConfigurationFromFile("com/ralvavan/dp/template/resources/aveappsettings.xml");
    }

    /**
     * This class is handed to AFramework.init as the first step of onCreate.
     */
    public abstract Class getBuildConfig();

    /**
     * Runs after the default placeholders are set and before the languages manager is created.
     * Setters called here run once per process start, so the write-once guards are not tripped.
     */
    protected abstract void initializeApplication();

    private Drawable getDrawableCompat(@DrawableRes int id) {
        // From Lollipop on, the theme-aware overload resolves theme attributes inside the drawable
        // using this application's theme; older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(id, getTheme());
        } else {
            return getResources().getDrawable(id);
        }
    }

    private void initStoreKit()
    {
        // Both drawables come from resources. The banner call also builds the tinted copy, so that
        // resource must yield a drawable with a constant state.
        StoreKitApplication.getInstance().setItemPlaceHolderView(getDrawableCompat(R.drawable.wait_cover));
        StoreKitApplication.getInstance().setBannerPlaceHolderView(getDrawableCompat(R.drawable.placeholder_banner));
    }

    public StoreKitLifecycleHandler getStoreKitLifecycleHandler() {
        // Created on the first request and reused afterwards.
        if(_storeKitLifecycleHandler == null){
            _storeKitLifecycleHandler = new StoreKitLifecycleHandler();
        }
        return _storeKitLifecycleHandler;
    }

    public StoreModelCoordinatorInterface getStoreModelCoordinator() {
        // Null until some code calls setStoreModelCoordinator.
        return _storeModelCoordinator;
    }

    public void setStoreModelCoordinator(StoreModelCoordinatorInterface storeModelCoordinator) {
        // Write-once: a second call keeps the existing coordinator and prints the stack trace of
        // an exception that is never thrown, so startup continues.
        if(_storeModelCoordinator == null){
            _storeModelCoordinator = storeModelCoordinator;
        } else {
            new RuntimeException("Service " + _storeModelCoordinator.getClass() + " should be instantiated only once. Think about the right time to instantiate this service.").printStackTrace();
        }
    }

    /**
     * Get StoreKitController's Factory
     *
     * @return storeKitControllerFactory
     */
    public StoreKitControllerFactoryInterface getStoreKitControllerFactory() {
        // Returns null until the setter has run, so callers during early startup must expect null.
        return _storeKitControllerFactory;
    }

    /**
     * Set StoreKitController's Factory
     *
     * @param storeKitControllerFactory
     */
    public void setStoreKitControllerFactory(StoreKitControllerFactoryInterface storeKitControllerFactory) {
        // Same write-once rule as the coordinator. Every factory, handler and theme setter below
        // follows it, and each names the already-set instance by its class in the message.
        if( _storeKitControllerFactory == null){
            _storeKitControllerFactory = storeKitControllerFactory;
        } else {
            new RuntimeException("StoreKit Controller's factory " + _storeKitControllerFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Get KioskKitServiceFactory
     * @return Service factory
     */
    public KioskKitServiceFactoryInterface getKioskKitServiceFactory() {
        return _kioskKitServiceFactory;
    }

    /**
     * Set KioskKitService Factory
     * @param kioskKitServiceFactory
     */
    public void setKioskKitServiceFactory(KioskKitServiceFactoryInterface kioskKitServiceFactory) {
        if( _kioskKitServiceFactory == null){
            _kioskKitServiceFactory = kioskKitServiceFactory;
        } else {
            new RuntimeException("KioskKit Service's Factory " + _kioskKitServiceFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Get KioskKitManagerFactory
     * @return Manager factory
     */
    public KioskKitManagerFactoryInterface getKioskKitManagerFactory() {
        return _kioskKitManagerFactory;
    }

    /**
     * Set KioskKitManager Factory
     * @param kioskKitManagerFactory
     */
    public void setKioskKitManagerFactory(KioskKitManagerFactoryInterface kioskKitManagerFactory) {
        if( _kioskKitManagerFactory == null){
            _kioskKitManagerFactory = kioskKitManagerFactory;
        } else {
            new RuntimeException("KioskKit Manager's Factory " + _kioskKitManagerFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Get KioskKitPresentationFactory
     * @return Presentation factory
     */
    public KioskKitPresentationFactoryInterface getKioskKitPresentationFactory() {
        return _kioskKitPresentationFactory;
    }

    /**
     * Set KioskKitPresentation Factory
     * @param kioskKitPresentationFactory
     */
    public void setKioskKitPresentationFactory(KioskKitPresentationFactoryInterface kioskKitPresentationFactory) {
        if( _kioskKitPresentationFactory == null){
            _kioskKitPresentationFactory = kioskKitPresentationFactory;
        } else {
            new RuntimeException("KioskKit Presentation's Factory " + _kioskKitPresentationFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Get IntentFactory
     * @return Intent factory
     */
    public StoreKitIntentFactoryInterface getIntentFactory() {
        return _intentFactory;
    }

    /**
     * Set Intent factory
     * @param intentFactory
     */
    public void setIntentFactory(StoreKitIntentFactoryInterface intentFactory) {
        if( _intentFactory == null){
            _intentFactory = intentFactory;
        } else {
            new RuntimeException("Intent factory " + _intentFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Get FragmentFactory
     * @return Fragment factory
     */
    public StoreKitFragmentFactoryInterface getFragmentFactory() {
        return _fragmentFactory;
    }

    /**
     * Set Fragment factory
     * @param fragmentFactory
     */
    public void setFragmentFactory(StoreKitFragmentFactoryInterface fragmentFactory) {
        if( _fragmentFactory == null){
            _fragmentFactory = fragmentFactory;
        } else {
            new RuntimeException("Fragment factory " + _fragmentFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Get TaskInfoPushFactory
     * @return TaskInfoPush factory
     */
    public TaskInfoPushFactory getTaskInfoPushFactory() {
        return _taskInfoPushFactory;
    }

    /**
     * Set TaskInfoPushFactory factory
     * @param taskInfoPushFactory
     */
    public void setTaskInfoPushFactory(TaskInfoPushFactory taskInfoPushFactory) {
        if( _taskInfoPushFactory == null){
            _taskInfoPushFactory = taskInfoPushFactory;
        } else {
            new RuntimeException("TaskInfoPush factory  " + _taskInfoPushFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Get StoreKitStoreElementFactory
     * @return StoreKitStoreElement factory
     */
    public StoreKitStoreElementFactoryInterface getStoreKitStoreElementFactory() {
        return _storeKitStoreElementFactory;
    }

    /**
     * Set StoreKitStoreElement factory
     * @param storeKitStoreElementFactory
     */
    public void setStoreKitStoreElementFactory(StoreKitStoreElementFactoryInterface storeKitStoreElementFactory) {
        if( _storeKitStoreElementFactory == null){
            _storeKitStoreElementFactory = storeKitStoreElementFactory;
        } else {
            new RuntimeException("StoreKitStoreElement factory  " + _storeKitStoreElementFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Get StoreKitDeepLinkHandler
     * @return StoreKitDeepLinkHandler factory
     */
    public StoreKitDeepLinkHandlerInterface getDeepLinkHandler() {
        return _deepLinkHandler;
    }

    /**
     * Set StoreKitDeepLinkHandler factory
     * @param deepLinkHandler
     */
    public void setDeepLinkHandler(StoreKitDeepLinkHandlerInterface deepLinkHandler) {
        if( _deepLinkHandler == null){
            _deepLinkHandler = deepLinkHandler;
        } else {
            new RuntimeException("StoreKit DeepLink handler " + _deepLinkHandler.getClass() + " should be instantiated only once. Think about the right time to instantiate this handler.").printStackTrace();
        }
    }

    /**
     * Get KioskTheme
     * @return kioskTheme
     */
    public KioskThemeInterface getKioskTheme() {
        return _kioskTheme;
    }

    /**
     * Set KioskTheme
     * @param kioskTheme
     */
    public void setKioskTheme(KioskThemeInterface kioskTheme) {
        if( _kioskTheme == null){
            _kioskTheme = kioskTheme;
        } else {
            new RuntimeException("Kiosk theme "+_kioskTheme.getClass()+" should be instantiated only once. Think about the right time to instantiate this class.").printStackTrace();
        }
    }

    /**
     * Get ItemPlaceHolderView
     * @return itemPlaceHolderView
     */
    public Drawable getItemPlaceHolderView() {
        // Holds the wait_cover resource installed in onCreate unless it is replaced later.
        return _itemPlaceHolderView;
    }

    /**
     * Set ItemPlaceHolderView
     * @param itemPlaceHolderView
     */
    public void setItemPlaceHolderView(Drawable itemPlaceHolderView) {
        // Unlike the factory setters, the placeholder setters may be called any number of times
        // and overwrite the previous value.
        this._itemPlaceHolderView = itemPlaceHolderView;
    }

    /**
     * Get RoundItemPlaceHolderView
     * @return roundItemPlaceHolderView
     */
    public Drawable getRoundItemPlaceHolderView() {
        // Null until set; onCreate installs no round placeholder.
        return _roundItemPlaceHolderView;
    }

    /**
     * Set RoundItemPlaceHolderView
     * @param roundItemPlaceHolderView
     */
    public void setRoundItemPlaceHolderView(Drawable roundItemPlaceHolderView) {
        this._roundItemPlaceHolderView = roundItemPlaceHolderView;
    }

    /**
     * Get BannerPlaceHolderView
     * @return bannerPlaceHolderView
     */
    public Drawable getBannerPlaceHolderView() {
        // Returns the plain banner drawable; use the Context overload to get the themed copy.
        return _bannerPlaceHolderView;
    }

    /**
     * Set BannerPlaceHolderView
     * @param bannerPlaceHolderView
     */
    public void setBannerPlaceHolderView(Drawable bannerPlaceHolderView) {
        this._bannerPlaceHolderView = bannerPlaceHolderView;
        // newDrawable creates a separate instance from the shared constant state, so tinting the
        // wrapper leaves the plain banner drawable as it is. A null argument, or a drawable with
        // no constant state, throws NullPointerException here.
        _bannerPlaceHolderViewColored = new ColoredThemeDrawable(_bannerPlaceHolderView.getConstantState().newDrawable());
    }

    /**
     * Get SquareItemPlaceHolderView
     * @return squareItemPlaceHolderView
     */
    public Drawable getSquareItemPlaceHolderView() {
        // Null until setSquareItemPlaceHolderView is called; onCreate does not set it.
        return _squareItemPlaceHolderView;
    }

    /**
     * Set SquareItemPlaceHolderView
     * @param squareItemPlaceHolderView
     */
    public void setSquareItemPlaceHolderView(Drawable squareItemPlaceHolderView) {
        // Stores a new instance built from the argument's constant state rather than the argument
        // itself, so the getter never returns the caller's object.
        this._squareItemPlaceHolderView = squareItemPlaceHolderView.getConstantState().newDrawable();
    }

    public Drawable getBannerPlaceHolderView(Context context) {
        // Recomputes the overlay on the one shared drawable at each call, so the color from the
        // latest context applies to every holder of that drawable. It depends on
        // setBannerPlaceHolderView having run, which onCreate ensures.
        _bannerPlaceHolderViewColored.setOverlayColor(getPlaceholderOverlayThemeColor(context));
        return _bannerPlaceHolderViewColored;
    }

    /**
     * Return SocialSharingData
     * @return SocialSharingData
     */
    public SocialSharingData getSocialSharingData()
    {
        // Delegates to the KioskKitController singleton obtained for this application.
        return KioskKitController.getInstance(this).getSocialSharingData();
    }

    /**
     * Return StoreKit Configuration File to set default settings
     * @return int resId of XML file
     */
    public int getStoreKitConfigurationFile()
    {
        // Subclasses can override this to point at their own defaults resource.
        return R.xml.default_app_settings;
    }

    @ColorInt
    private static int getPrimaryColor(@NonNull Context context) {
        final TypedValue typedValue = new TypedValue();
        // Passing true for resolveRefs follows references, so data holds the final color value
        // rather than a resource id.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    @ColorInt
    private static int getPlaceholderOverlayThemeColor(@NonNull Context context) {
        // This boolean resource decides whether placeholders get a themed overlay at all.
        if (context.getResources().getBoolean(R.bool.placeholder_background_enable)) {
            // Keeps the primary color's RGB and sets the alpha to 0x32 (50 of 255, about 20%
            // opacity), e.g. 0xFF3F51B5 becomes 0x323F51B5.
            return ColorUtils.setAlphaComponent(getPrimaryColor(context), 0x32);
        } else {
            // With the flag off, the overlay color is fully transparent, 0x00000000.
            return Color.TRANSPARENT;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the approved language on every configuration change; this needs the
        // _kioskLanguages created in onCreate.
        _kioskLanguages.applyApprovedLanguage();
    }

    @Override
    public void onLowMemory() {
        // Only forwards to the base class; no cached drawables or factories are released.
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // Also only forwards, so the references held here survive any trim level.
        super.onTrimMemory(level);
    }
}
