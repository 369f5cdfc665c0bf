/*
 * Wires up the kiosk service, manager and presentation factories on the shared StoreKitApplication
 * instance during the splash screen, then reports to a listener whether the kiosk controller is
 * ready. The setup runs in a fixed order. The service factory is built first. The managers are
 * then fed services from it. Finally the presentations are fed both the managers and the services.
 * When the app carries a store model, a coordinator and controller factory are registered as well.
 * initializeConnection either asks KioskKitController to call back into this object or reports
 * success straight away, and both paths end in onInitializeSucceed.
 */
package com.ralvavan.afdptemplatemodule.splashscreen.controller;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSKControllerFactory;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryImpl;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryImpl;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.service.StoreModelCoordinatorImpl;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.storekit.util.StoreKitParams;

import java.util.Map;

public class SplashScreenModuleController extends SplashscreenStoreKitController {
    public SplashScreenModuleController(Context context, StoreKitControllerInitializedListener initializedListener) {
        super(context, initializedListener);
    }

    /**
     * Order matters here: managers need the service factory's services, and presentations need the
     * already-initialized managers, so each factory must exist before the next one is built.
     */
    @Override
    protected void initializeServices() {
        KioskKitServiceFactoryInterface kioskKitServiceFactory = new KioskKitServiceFactoryImpl(_context);
        StoreKitApplication.getInstance().setKioskKitServiceFactory(kioskKitServiceFactory);

        KioskKitManagerFactoryInterface kioskKitManagerFactory = new KioskKitManagerFactoryImpl(_context);
        // The manager factory is fully wired before it is registered, so anything reading it from
        // StoreKitApplication gets managers that already have their services and were initialized.
        initializeKioskKitManagerFactory(kioskKitServiceFactory, kioskKitManagerFactory);
        StoreKitApplication.getInstance().setKioskKitManagerFactory(kioskKitManagerFactory);

        KioskKitPresentationFactoryInterface kioskKitPresentationFactory = new KioskKitPresentationFactoryImpl(_context);
        initializeKioskKitPresentationFactory(kioskKitServiceFactory, kioskKitManagerFactory, kioskKitPresentationFactory);

        StoreKitApplication.getInstance().setKioskKitPresentationFactory(kioskKitPresentationFactory);

        // Without a store model, no coordinator or controller factory is registered and the
        // store-kit config preferences are left unwritten.
        if (KioskParams.doesAppContainStoreModel(_context)) {
            StoreModelCoordinatorInterface storeModelCoordinator = new StoreModelCoordinatorImpl(_context);
            StoreKitApplication.getInstance().setStoreModelCoordinator(storeModelCoordinator);

            StoreKitControllerFactoryInterface storeKitControllerFactory = new ModuleSKControllerFactory(_context);
            StoreKitApplication.getInstance().setStoreKitControllerFactory(storeKitControllerFactory);

            // This inherited helper runs only after both store-model pieces are registered on the
            // application.
            setStoreKitConfigPreferences(_context);
        }
    }

    /**
     * Each manager receives its service before its initialize call, so initialization can rely on
     * the service being present.
     */
    private void initializeKioskKitManagerFactory(KioskKitServiceFactoryInterface kioskKitServiceFactory, KioskKitManagerFactoryInterface kioskKitManagerFactory){
        kioskKitManagerFactory.getIssueManager().setIssueService(kioskKitServiceFactory.getIssueService());
        kioskKitManagerFactory.getIssueManager().setTaskInfoFactory(ModuleKioskApplication.getInstance().getPushInfoFactory());
        // The issue manager hands reader launches to ReaderCalledListener, which forwards them to
        // KioskUtils.startReader; the third argument is passed as null.
        kioskKitManagerFactory.getIssueManager().initialize(_context, new ReaderCalledListener(), null);

        kioskKitManagerFactory.getCategoryManager().setCategoryService(kioskKitServiceFactory.getCategoryService());
        kioskKitManagerFactory.getTitleManager().setTitleService(kioskKitServiceFactory.getTitleService());
        kioskKitManagerFactory.getCategoryManager().initialize(_context);

        kioskKitManagerFactory.getTitleManager().setTitleService(kioskKitServiceFactory.getTitleService());
        kioskKitManagerFactory.getTitleManager().initialize(_context);

        kioskKitManagerFactory.getSubscriptionManager().setSubscriptionService(kioskKitServiceFactory.getSubscriptionService());
        kioskKitManagerFactory.getSubscriptionManager().initialize(_context);
    }

    /**
     * Every presentation receives the same manager instances held by the manager factory, so they
     * all share whatever state those managers keep.
     */
    private void initializeKioskKitPresentationFactory(KioskKitServiceFactoryInterface kioskKitServiceFactory,
                                                       KioskKitManagerFactoryInterface kioskKitManagerFactory,
                                                       KioskKitPresentationFactoryInterface kioskKitPresentationFactory){
        kioskKitPresentationFactory.getSubscriptionPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getSubscriptionPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getSubscriptionPresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());

        kioskKitPresentationFactory.getSearchPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getSearchPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getSearchPresentation().setCategoryManager(kioskKitManagerFactory.getCategoryManager());

        kioskKitPresentationFactory.getCategoryPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getCategoryPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getCategoryPresentation().setCategoryManager(kioskKitManagerFactory.getCategoryManager());

        kioskKitPresentationFactory.getAccountPresentation().setAccountService(kioskKitServiceFactory.getAccountService());
        kioskKitPresentationFactory.getAccountPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getAccountPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getAccountPresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());

        kioskKitPresentationFactory.getRestorePresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getRestorePresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getRestorePresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());
        kioskKitPresentationFactory.getRestorePresentation().setRestoreServiceInterface(kioskKitServiceFactory.getRestoreService());
    }

    /**
     * If the kiosk controller already reports itself initialized, no connection round-trip is made
     * and the listener is notified at once with NO_ERROR.
     */
    @Override
    public void initializeConnection() {
        if (!isKioskInitialized()) {
            _kkController = KioskKitController.getInstance(_context);
            // This object is passed as the callback target; onConnectionEtablished below is the
            // override that handles the connection result.
            _kkController.isInitialized(this);
        } else {
            onInitializeSucceed(ConnectionError.NO_ERROR);
        }
    }

    @Override
    public void onConnectionEtablished(ConnectionError connectionError) {
        // The pending network-error runnable is stopped first so it cannot also fire once a real
        // result has arrived.
        stopNetworkErrorRunnable();

        // Notify Controller SK is Initialized
        _onConnectionEstablishedCallback = true;
        // The callback flag is set whether or not the connection succeeded; only the listener call
        // differs between the two outcomes.
        if (ConnectionError.isSuccess(connectionError)) {
            onInitializeSucceed(connectionError);
        } else if (_initializedListener != null) {
            _initializedListener.storeKitControllerNotInitialized(connectionError);
        }
    }

    /**
     * A success code alone is not enough: the listener is called only if KioskKitController also
     * reports itself initialized, otherwise nothing is notified.
     */
    public void onInitializeSucceed(ConnectionError connectionError) {
        if (_initializedListener != null && isKioskInitialized()) {
            _initializedListener.storeKitControllerInitialized(connectionError);
        }
    }

    /**
     * Returns true only when login is forced and the kiosk account is not linked; for example,
     * forced with no link gives true, while forced and already linked gives false.
     */
    public static boolean needUserConnection(final Context context) {
        return StoreKitParams.isLoginForced(context) && !KioskKitController.getInstance(context).isLinked();
    }

    public boolean isKioskInitialized() {
        return KioskKitController.getInstance(_context).isKioskKitControllerInitialized();
    }

    public boolean isKioskKitInitialized() {
        return KioskKitController.getInstance(_context).isKioskKitControllerInitialized();
    }

    /**
     * Both the identity provider data and its entity id must be non-null; the null check on the
     * data guards the getEntityId call that follows it.
     */
    public boolean isSamlLoginEnable() {
        return KioskKitController.getInstance(_context).getIdentityProviderData() != null
                && KioskKitController.getInstance(_context).getIdentityProviderData().getEntityId() != null;
    }

    /**
     * As a static nested class it holds no reference to the controller, so the issue manager can
     * keep it without tying the controller to its lifetime.
     */
    private static class ReaderCalledListener implements IssueManagerImpl.OnReaderCalledListener {
        @Override
        public void onReaderCalled(Activity activity, IssueKiosk issueKiosk, String sourceId, String uniqueId, String zavePath, Map<String, Object> readerExtras) {
            KioskUtils.startReader(activity, issueKiosk, sourceId, uniqueId, zavePath, readerExtras);
        }
    }
}
