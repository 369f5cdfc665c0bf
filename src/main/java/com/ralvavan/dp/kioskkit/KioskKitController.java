/*
 * Central controller of the kiosk, and a process-wide singleton. It reads the local OrmLite model
 * for the screens, and for each request method it calls a server request manager, stores the
 * answer through the persist helpers and hands the stored rows to a listener. The persist paths
 * form one chain: titles bring their products, issues bring their sources and skus, and skus start
 * a price lookup in the in-app store once that store exists. Purchases, subscriptions, vouchers
 * and restores go through the store or the server first, then through acquiredCallback or
 * refreshRights, which write the acquired and subscribed flags. Purchases answer
 * BadMarketPlaceError until isInitialized has created the store and the store has answered;
 * connect then logs in and refreshes titles and issues.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ImageUrlBuilder;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.product.ProductType;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.request.manager.CategoryRequestManager.CategoryItemsResult;
import com.ralvavan.dp.connection.request.manager.IssueRequestManager.IssueSource;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReadingHistoryEntryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.dp.kioskkit.listener.product.ProductsBySku;
import com.ralvavan.dp.kioskkit.listener.sso.KioskKitRequireSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.listener.subscription.AllUserSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.subscription.TitleSubscriptionsListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskkit.model.enums.TitleProduct;
import com.ralvavan.dp.kioskkit.transformer.IssueInfosToIssuesTransformer;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.LocationUtils;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hub of the kiosk: one instance per application. It owns the OrmLite database of the model
 * (titles, issues, sources, products, categories, featured items, user data), asks the server
 * through the ConnectionHelper's request managers, stores what they answer and tells its
 * listeners. Purchases go through the device's in-app store, then to the server with the receipt.
 * Web service answers arrive on the main thread, where they are stored and notified.
 */
public class KioskKitController {

    private static final String TAG = "KioskKitController";

    /**
     * When true, issue sources are looked for as multi-part zaves first.
     */
    public static boolean MULTI_PART_ACCESS = false;

    /**
     * When true, a connection refreshes the titles only (onTitlesUpdated); otherwise the titles and
     * all their issues (onIssueListUpdated).
     */
    public static boolean UPDATED_ONLY_TITLES = false;

    /**
     * Column OrmLite gives the foreign Sku of a Product (field name + "_id").
     */
    private static final String PRODUCT_SKU_COLUMN = "_sku_id";

    /**
     * The single instance, created lazily by getInstance under the class lock; it then lives as
     * long as the process.
     */
    private static KioskKitController _instance;
    /**
     * Handler on the main looper. It is static so initHandler can create it before any instance
     * exists; isInitialized posts its answer through it.
     */
    private static Handler _handler;

    /**
     * Always the application context, because getInstance passes getApplicationContext, so a
     * process-wide singleton holding it keeps no Activity alive.
     */
    private final Context _context;
    private final ConnectionHelper _connectionHelper;
    private final KioskKitDataController _dataController;

    /**
     * Written on the main thread by the runnable that isInitialized posts. Nothing here resets it
     * to false; isKioskKitControllerInitialized reads it.
     */
    private boolean _initialized;
    /**
     * Result of the last connect answer. isConnected also checks that the session manager still
     * has a session open, so this flag alone can be stale.
     */
    private boolean _connected;
    /**
     * True from the start of a restore until its last callback, whether the restore ends with the
     * store failing or after refreshRights has answered.
     */
    private boolean _transactionsRestoring;

    /**
     * Null until the store factory answers; createInAppManager keeps the first manager it gets.
     * Purchases, restores and price lookups check it, and they fail or do nothing while it is
     * null.
     */
    private InAppManager _inAppManager;
    /**
     * The store's own sandbox answer. It is OR'ed with each purchase's sandbox flag when an issue
     * or subscription receipt is sent to the server.
     */
    private boolean _inAppSandboxMode;

    /**
     * Copy-on-write lists: notifying iterates over a snapshot, so a listener may add or remove
     * listeners from inside a callback without a ConcurrentModificationException. Adds go through
     * addListener, which drops null and duplicate listeners.
     */
    private final List<KioskKitControllerListener> _controllerListeners = new CopyOnWriteArrayList<KioskKitControllerListener>();
    private final List<KioskKitConnectionListener> _connectionListeners = new CopyOnWriteArrayList<KioskKitConnectionListener>();
    private final List<KioskKitTitlesListener> _titlesListeners = new CopyOnWriteArrayList<KioskKitTitlesListener>();
    private final List<KioskKitSubscriptionsListener> _subscriptionsListeners = new CopyOnWriteArrayList<KioskKitSubscriptionsListener>();

    /**
     * Synchronized so two threads can't both see null and build two controllers. The context
     * passed on later calls is ignored; only the first call's application context is kept.
     */
    public static synchronized KioskKitController getInstance(Context context) {
        if (_instance == null) {
            _instance = new KioskKitController(context.getApplicationContext());
        }
        return _instance;
    }

    /**
     * Private, so getInstance is the only way in. The handler is made first, and the data
     * controller is only constructed here; its writable database is first asked for in
     * isInitialized.
     */
    private KioskKitController(Context context) {
        initHandler();
        _context = context;
        _connectionHelper = ConnectionHelper.getInstance(context);
        _dataController = new KioskKitDataController(context);
    }

    /**
     * Creates the main thread handler the controller posts its initialisation callbacks on.
     */
    public static void initHandler() {
        // The null check makes repeated calls harmless: once created, the handler is never
        // replaced.
        if (_handler == null) {
            _handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Returns the application context held since construction, not the context of the caller.
     */
    public Context getContex() {
        return _context;
    }

    // =====================================================================
    // Initialisation and connection
    // =====================================================================

    public boolean isKioskKitControllerInitialized() {
        return _initialized;
    }

    /**
     * Opens the database (creating or upgrading its tables) on the first call, and the in-app
     * store while it isn't open (the store may answer later than the first start), then tells the
     * listener, on the main thread, whether the kiosk is ready. The kiosk counts as initialized
     * (isKioskKitControllerInitialized) from that answer on, as the splashscreens expect.
     */
    public void isInitialized(@NonNull final OnKioskKitInitializedListener listener) {
        // Once the kiosk has answered ready, later calls skip opening the database and only retry
        // the store if it is still missing.
        boolean ready = _initialized;
        if (!ready) {
            try {
                // Asking for the writable database is what creates or upgrades the tables. A
                // RuntimeException from it means not ready: it is logged and the listener gets
                // false.
                _dataController.getWritableDatabase();
                ready = true;
            } catch (RuntimeException e) {
                Log.e(TAG, "The kiosk database can't be opened", e);
            }
        }
        // The store is only created once the database is usable. While its factory hasn't
        // answered, _inAppManager stays null and each call here starts another factory;
        // createInAppManager keeps whichever answers first.
        if (ready && _inAppManager == null) {
            createInAppManager();
        }
        // Copied into a final local for the runnable. The answer is posted even when the kiosk was
        // already initialized, so the listener is always called back later, on the main thread,
        // and never from inside this call.
        final boolean initialized = ready;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // The OR makes the flag sticky: a later false answer can't clear an earlier true.
                _initialized |= initialized;
                listener.onKioskKitInitialized(initialized);
            }
        });
    }

    public void connect() {
        connect(null);
    }

    /**
     * Opens a session with the server. On success the controller listeners get onLoginCompleted,
     * then the titles (and their issues, unless UPDATED_ONLY_TITLES) are refreshed.
     */
    public void connect(@Nullable final OnConnectionEstablishedListener listener) {
        // _connected is written before anyone is told, so isConnected already gives the new state
        // inside the callbacks that follow.
        _connectionHelper.connect(new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEtablished(ConnectionError error) {
                _connected = ConnectionError.isSuccess(error);
                // The caller's own listener hears first, with the raw error, then every controller
                // listener hears of success or failure.
                if (listener != null) {
                    listener.onConnectionEtablished(error);
                }
                if (_connected) {
                    for (KioskKitControllerListener l : _controllerListeners) {
                        l.onLoginCompleted(KioskKitController.this);
                    }
                    // The content refresh starts only after onLoginCompleted has reached every
                    // controller listener, so they are registered for what refreshContent
                    // announces.
                    refreshContent();
                } else {
                    for (KioskKitControllerListener l : _controllerListeners) {
                        l.onLoginFailed(KioskKitController.this, error);
                    }
                }
            }
        });
    }

    public boolean isConnected() {
        return _connected && _connectionHelper.getSessionManager().hasSessionOpen();
    }

    /**
     * Requests the titles, then (unless UPDATED_ONLY_TITLES) the issues of every title, and tells
     * the listeners once all have answered.
     */
    private void refreshContent() {
        // -1, -1 asks for all titles, and false asks for all of them, not only those with
        // purchases. The titles are stored with their products before the callback below runs.
        requestTitles(-1, -1, false, new KioskKitTitleListener() {
            @Override
            public void onTitlesUpdated(List<Title> titles, ConnectionError error) {
                // A failed title request sends onError to the controller listeners and stops, so
                // neither a title update nor an issue list update is announced.
                if (!ConnectionError.isSuccess(error)) {
                    notifyError(error);
                    return;
                }
                notifyTitlesUpdated();
                if (UPDATED_ONLY_TITLES) {
                    return;
                }
                // With no titles there is nothing to count down, so the issue list update is sent
                // at once instead of never.
                if (titles.isEmpty()) {
                    notifyIssueListUpdated();
                    return;
                }
                // A one-element array lets the anonymous listeners decrement a shared counter.
                // Every per-title answer counts, success or failure: with 3 titles the update goes
                // out after the third answer, in whatever order they arrive.
                final int[] pending = {titles.size()};
                for (Title title : titles) {
                    // false keeps each per-title request from announcing its own issue list
                    // update, so the listeners get one update after the last answer and not one
                    // per title.
                    requestIssuesForTitleWithId(title.getId(), new KioskKitIssuesListener() {
                        @Override
                        public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError connectionError) {
                            if (--pending[0] == 0) {
                                notifyIssueListUpdated();
                            }
                        }
                    }, false);
                }
            }

            // Left empty because titlesCallback only ever calls onTitlesUpdated.
            @Override
            public void onTitleUpdated(Title title, ConnectionError error) {
            }
        });
    }

    // =====================================================================
    // Listeners
    // =====================================================================

    public void addKioskKitControllerListener(KioskKitControllerListener listener) {
        addListener(_controllerListeners, listener);
    }

    public void removeKioskKitControllerListener(KioskKitControllerListener listener) {
        _controllerListeners.remove(listener);
    }

    public void addKioskKitConnectionListener(KioskKitConnectionListener listener) {
        addListener(_connectionListeners, listener);
    }

    public void removeKioskKitConnectionListener(KioskKitConnectionListener listener) {
        _connectionListeners.remove(listener);
    }

    public void addKioskKitTitlesListener(KioskKitTitlesListener listener) {
        addListener(_titlesListeners, listener);
    }

    public void removeKioskKitTitlesListener(KioskKitTitlesListener listener) {
        _titlesListeners.remove(listener);
    }

    public void addKioskKitSubscriptionsListener(KioskKitSubscriptionsListener listener) {
        addListener(_subscriptionsListeners, listener);
    }

    public void removekioskKitSubscriptionsListener(KioskKitSubscriptionsListener listener) {
        _subscriptionsListeners.remove(listener);
    }

    /**
     * Ignores null and any listener already in the list (by equals), so registering twice still
     * gives one notification per event.
     */
    private static <L> void addListener(List<L> listeners, L listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Announced after a full refresh, a library request, a per-title request that asked for it,
     * and a redeemed voucher.
     */
    private void notifyIssueListUpdated() {
        for (KioskKitControllerListener l : _controllerListeners) {
            l.onIssueListUpdated(this);
        }
    }

    private void notifyTitlesUpdated() {
        for (KioskKitTitlesListener l : _titlesListeners) {
            l.onTitlesUpdated(this);
        }
    }

    /**
     * Reaches the controller listeners only; it is sent when the title refresh or the library
     * request fails.
     */
    private void notifyError(ConnectionError error) {
        for (KioskKitControllerListener l : _controllerListeners) {
            l.onError(this, error);
        }
    }

    /**
     * Sent when the all-subscriptions request gets an answer and after a subscription purchase the
     * server accepted.
     */
    private void notifySubscriptionsUpdated() {
        for (KioskKitSubscriptionsListener l : _subscriptionsListeners) {
            l.onSubscriptionsUpdated();
        }
    }

    /**
     * Builds a localised error of the given type through the error factory, using the application
     * context.
     */
    private ConnectionError error(ConnectionErrorType type) {
        return ConnectionErrorFactory.getInstance(_context).getError(type);
    }

    // =====================================================================
    // Application and user data
    // =====================================================================

    public UserData getUserData() {
        return _connectionHelper.getUserData();
    }

    public boolean isLinked() {
        return getUserData().isLinked();
    }

    public boolean isTester() {
        return _connectionHelper.isTester();
    }

    /**
     * The mail of the linked account, or null when the device is not linked.
     */
    public String getLinkedLogin() {
        return isLinked() ? getUserData().getAccount().getMail() : null;
    }

    public String getAccountMetadatas() {
        return getUserData().getAccount().getMetadata();
    }

    public void setIsUserDataPersistent(boolean persistent) {
        getUserData().setPersistent(persistent);
    }

    public SocialSharingData getSocialSharingData() {
        return _connectionHelper.getSocialSharingData();
    }

    public IdentityProviderData getIdentityProviderData() {
        return _connectionHelper.getApplicationData().getIdentityProviderData();
    }

    public SessionData getSessionData() {
        return _connectionHelper.getApplicationData().getSessionData();
    }

    public AnnotationData getAnnotationData() {
        return _connectionHelper.getApplicationData().getAnnotationData();
    }

    public EducationData getEducationData() {
        return _connectionHelper.getApplicationData().getEducationData();
    }

    public ImageUrlBuilder getImageUrlBuilder() {
        // A new builder on each call, over the helper's connection manager.
        return new ImageUrlBuilder(_connectionHelper.getConnectionManager());
    }

    // =====================================================================
    // Accounts
    // =====================================================================

    public void createUserAccount(String email, String password, boolean checkMailFormat) {
        // Both overloads report through the same callback, to the connection listeners only;
        // creating an account is followed by no refresh.
        _connectionHelper.getAccountRequestManager().createAccountWithUser(email, password, checkMailFormat, accountCreatedCallback());
    }

    public void createUserAccount(String email, Account.ConnectionType connectionType, String password, Map<String, Object> metadata, boolean checkMailFormat) {
        _connectionHelper.getAccountRequestManager().createAccountWithUser(email, password, connectionType, metadata, checkMailFormat, accountCreatedCallback());
    }

    private Callback<Void> accountCreatedCallback() {
        return new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                for (KioskKitConnectionListener l : _connectionListeners) {
                    l.onAccountCreated(KioskKitController.this, error);
                }
            }
        };
    }

    public void lookUpUserAccount(String email) {
        lookUpUserAccount(email, Account.ConnectionType.AvePublishingType);
    }

    /**
     * Tells the connection listeners whether the server knows the account.
     */
    public void lookUpUserAccount(String email, Account.ConnectionType connectionType) {
        _connectionHelper.getAccountRequestManager().lookupUser(email, connectionType, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                // Any error counts as not found, including a network failure, because only a
                // success means found.
                boolean found = ConnectionError.isSuccess(error);
                for (KioskKitConnectionListener l : _connectionListeners) {
                    // Each listener gets both overloads of onAccountFounded, the first without the
                    // error and the second with it.
                    l.onAccountFounded(KioskKitController.this, found);
                    l.onAccountFounded(KioskKitController.this, found, error);
                }
            }
        });
    }

    public void linkDeviceWithUser(String email, String password) {
        linkDeviceWithUser(email, password, Account.ConnectionType.AvePublishingType);
    }

    public void linkDeviceWithUser(String email, String password, Account.ConnectionType connectionType) {
        _connectionHelper.getAccountRequestManager().linkDeviceWithUser(email, password, connectionType, accountLinkedCallback());
    }

    public void linkDeviceWithUserForSamlConnection(String samlResponse) {
        // The SAML response is sent as received. Linking then goes through the same callback as a
        // password login, refresh included.
        _connectionHelper.getAccountRequestManager().linkDeviceWithUserForSamlConnection(samlResponse, accountLinkedCallback());
    }

    /**
     * Once linked, the rights of the account apply: the content is refreshed with them.
     */
    private Callback<Void> accountLinkedCallback() {
        return new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                // getLinkedLogin is read when the answer arrives, from the user data as it stands
                // then, and it is null when the device isn't linked.
                for (KioskKitConnectionListener l : _connectionListeners) {
                    l.onAccountLinked(KioskKitController.this, getLinkedLogin(), error);
                }
                // Only a successful link refreshes titles and issues, which can then reflect the
                // account's rights.
                if (ConnectionError.isSuccess(error)) {
                    refreshContent();
                }
            }
        };
    }

    /**
     * Unlinks the device; what the account had acquired is no longer shown as acquired, and the
     * content is refreshed with the device's own rights.
     */
    public void unlinkDeviceWithUser() {
        _connectionHelper.getAccountRequestManager().unlinkDeviceWithUser(getUserData().getAccount(), new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                // These resets run whatever the server answered, before the listeners hear. Issues
                // lose their acquired and in-library flags, and products lose their subscribed
                // flag; updateAll gets an empty map as its condition.
                HashMap<String, Object> reset = new HashMap<String, Object>();
                reset.put(Issue.ACQUIRED_FIELD_NAME, false);
                reset.put(Issue.IN_LIBRARY_FIELD_NAME, false);
                _dataController.getIssueDao().updateAll(reset, new HashMap<String, Object>());
                HashMap<String, Object> unsubscribed = new HashMap<String, Object>();
                unsubscribed.put(Product.IS_SUBSCRIBED_FIELD_NAME, false);
                _dataController.getProductDao().updateAll(unsubscribed, new HashMap<String, Object>());
                for (KioskKitConnectionListener l : _connectionListeners) {
                    l.onAccountUnlinked(KioskKitController.this, error);
                }
                // The content is refreshed only after a successful unlink.
                if (ConnectionError.isSuccess(error)) {
                    refreshContent();
                }
            }
        });
    }

    public void resetUserPassword(String email, @Nullable final OnResetPasswordListener listener) {
        // Both the connection listeners and the optional listener get the same error, the
        // connection listeners first.
        _connectionHelper.getAccountRequestManager().resetUserPassword(email, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                for (KioskKitConnectionListener l : _connectionListeners) {
                    l.onForgottenParswordRequestSent(KioskKitController.this, error);
                }
                if (listener != null) {
                    listener.onResetPassword(error);
                }
            }
        });
    }

    /**
     * Asks the server to update the rights the account gets from elsewhere, then refreshes what
     * the user holds.
     */
    public void requestUpdateUserRights(@Nullable final KioskKitUpdateUserRightsListener listener) {
        // Only a successful update refetches the purchased issues and the subscriptions through
        // refreshRights. On failure the listener hears false at once. On success it hears true
        // only after both refetches answered, even if those failed.
        _connectionHelper.getAccountRequestManager().updateRights(new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                final boolean success = ConnectionError.isSuccess(error);
                Runnable then = new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onUserRightsUpdated(success);
                        }
                    }
                };
                if (success) {
                    refreshRights(then);
                } else {
                    then.run();
                }
            }
        });
    }

    public void requireSamlAuthentication(String entityId, @NonNull final KioskKitRequireSamlAuthenticationListener listener) {
        _connectionHelper.getSsoRequestManager().requireSamlAuthentication(entityId, new Callback<String>() {
            @Override
            public void callback(@Nullable String xhtmlForm, int flags, @NonNull ConnectionError error) {
                // The server's XHTML form comes back unchanged for the caller to show; nothing is
                // stored.
                listener.onXhtmlFormReceived(xhtmlForm, error);
            }
        });
    }

    // =====================================================================
    // Titles
    // =====================================================================

    public List<Title> getTitles() {
        return getTitles(-1, -1);
    }

    public List<Title> getTitles(int limit, int offset) {
        // Sorted by name ascending; limit and offset are passed as longs, -1 for all.
        return _dataController.getTitleDao().query(null, Title.NAME_FIELD_NAME, true, (long) limit, (long) offset);
    }

    @Nullable
    public Title getTitleWithId(String titleId) {
        return first(_dataController.getTitleDao().queryEqual(Title.ID_FIELD_NAME, titleId));
    }

    public List<Title> getTitlesWithIds(Collection<String> titleIds) {
        // An empty collection returns a new empty list without querying. The result isn't put in
        // the order of the ids; callers that need that order rebuild it with inOrder.
        return titleIds.isEmpty() ? new ArrayList<Title>() : _dataController.getTitleDao().queryIn(Title.ID_FIELD_NAME, titleIds);
    }

    /**
     * The titles of which the device holds an acquired issue.
     */
    public List<Title> getTitlesWithPurchases() {
        // A set, so a title with many acquired issues is asked for once.
        Set<String> titleIds = new HashSet<String>();
        for (Issue issue : _dataController.getIssueDao().queryEqual(Issue.ACQUIRED_FIELD_NAME, true)) {
            // When the issue's foreign title isn't set, its title bundle id is used as the title
            // id.
            titleIds.add(issue.getTitle() != null ? issue.getTitle().getId() : issue.getTitleBundleId());
        }
        return getTitlesWithIds(titleIds);
    }

    public List<Title> getTitlesForCategoryFromDatabase(String categoryId, int limit) {
        HashMap<String, Object> equal = new HashMap<String, Object>();
        equal.put(CategoryTitle.CATEGORY_ID_FIELD_NAME, categoryId);
        List<String> ids = new ArrayList<String>();
        // Links sorted by their order in the category, at most limit of them; the offset is null.
        for (CategoryTitle categoryTitle : _dataController.getCategoryTitleDao().query(equal, CategoryTitle.TITLE_ORDER_FIELD_NAME, true, (long) limit, null)) {
            ids.add(categoryTitle.getTitle().getId());
        }
        // queryIn doesn't keep the link order, so the titles are indexed by id and put back in it.
        // Ids whose title isn't stored are dropped.
        Map<String, Title> byId = new HashMap<String, Title>();
        for (Title title : getTitlesWithIds(ids)) {
            byId.put(title.getId(), title);
        }
        return inOrder(ids, byId);
    }

    public List<Title> performLocalTitleSearchWithTerm(String term) {
        return searchLike(_dataController.getTitleDao(), Title.NAME_FIELD_NAME, term);
    }

    /**
     * Requests the titles (all of them with -1, -1), stores them with their products and gives
     * them to onTitlesUpdated (an empty list on error).
     */
    public void requestTitles(int limit, int offset, boolean withPurchasesOnly, @NonNull final KioskKitTitleListener listener) {
        // FLAG_WEBSERVICE asks the request manager for the server's answer; the null argument is
        // passed as it is.
        _connectionHelper.getTitleRequestManager().getAllTitles(Callback.FLAG_WEBSERVICE, null, withPurchasesOnly, limit, offset, titlesCallback(listener));
    }

    public void requestTitlesWithIds(List<String> titleIds, boolean withPurchasesOnly, int limit, int offset, @NonNull final KioskKitTitleListener listener) {
        _connectionHelper.getTitleRequestManager().getTitlesByIds(Callback.FLAG_WEBSERVICE, null, titleIds, withPurchasesOnly, limit, offset, titlesCallback(listener));
    }

    private Callback<List<TitleInfo>> titlesCallback(final KioskKitTitleListener listener) {
        return new Callback<List<TitleInfo>>() {
            @Override
            public void callback(@Nullable List<TitleInfo> result, int flags, @NonNull ConnectionError error) {
                // On failure the listener still gets a list, an empty one, together with the
                // error.
                List<Title> titles = result != null ? persistTitleInfos(result) : new ArrayList<Title>();
                listener.onTitlesUpdated(titles, error);
            }
        };
    }

    /**
     * The title's bundle id is its id in this kiosk.
     */
    public void requestTitleByBundleId(String bundleId, @NonNull final KioskKitTitleListener listener) {
        _connectionHelper.getTitleRequestManager().getTitleByID(Callback.FLAG_WEBSERVICE, null, bundleId, new Callback<TitleInfo>() {
            @Override
            public void callback(@Nullable TitleInfo result, int flags, @NonNull ConnectionError error) {
                Title title = null;
                if (result != null) {
                    // persistTitleInfos gives the stored title, read back after saving, so it
                    // carries the stored foreign fields.
                    title = persistTitleInfos(Collections.singletonList(result)).get(0);
                }
                listener.onTitleUpdated(title, error);
            }
        });
    }

    public void requestTitlesWithSearchTerm(final String term, @NonNull final KioskKitTitlesSearchListener listener) {
        _connectionHelper.getSearchRequestManager().searchTitles(Callback.FLAG_WEBSERVICE, null, term, null, new Callback<List<TitleInfo>>() {
            @Override
            public void callback(@Nullable List<TitleInfo> result, int flags, @NonNull ConnectionError error) {
                // A failed search gives an empty list, never null, and the term is passed back
                // unchanged.
                listener.onTitlesWithSearchTermRetrieved(result != null ? persistTitleInfos(result) : new ArrayList<Title>(), term, error);
            }
        });
    }

    /**
     * Stores the titles and their products; gives them back as stored, in the server's order.
     */
    private List<Title> persistTitleInfos(List<TitleInfo> infos) {
        List<Title> titles = new ArrayList<Title>();
        for (TitleInfo info : infos) {
            titles.add(Title.getTitleFromTitleInfo(info));
        }
        // All titles are saved in one call before any product, so the title-product links point at
        // titles that are already stored.
        _dataController.getTitleDao().createOrUpdate(titles);
        List<String> ids = new ArrayList<String>();
        // infos and titles share indexes because titles was built from infos in the same order.
        for (int i = 0; i < infos.size(); i++) {
            persistProducts(titles.get(i), infos.get(i).getProducts());
            ids.add(titles.get(i).getId());
        }
        // Reading back gives the rows as stored; inOrder restores the server's order. Example:
        // infos B then A give ids [B, A] and the result B, A, even if the query returns A first.
        Map<String, Title> byId = new HashMap<String, Title>();
        for (Title title : getTitlesWithIds(ids)) {
            byId.put(title.getId(), title);
        }
        return inOrder(ids, byId);
    }

    /**
     * A title or an id alone (for an issue whose title isn't stored yet).
     */
    @Nullable
    private Title titleFor(@Nullable String titleId) {
        // A null id gives null, so an issue without a title key gets no title.
        if (titleId == null) {
            return null;
        }
        Title title = getTitleWithId(titleId);
        if (title == null) {
            // An unsaved Title holding only its id, so an issue can name its title before that
            // title is stored. It isn't saved here.
            title = new Title();
            title.setId(titleId);
        }
        return title;
    }

    public boolean isFavoriteTitle(String titleId) {
        // A favourite is a remote user data row whose key is the title id and whose type is
        // FAVORITE_TITLE; any such row counts.
        HashMap<String, Object> equal = new HashMap<String, Object>();
        equal.put(RemoteUserData.DATA_KEY_FIELD_NAME, titleId);
        equal.put(RemoteUserData.DATA_TYPE_FIELD_NAME, RemoteUserDataInfo.Types.FAVORITE_TITLE);
        return _dataController.getRemoteUserDataDao().countQuery(equal, null) > 0;
    }

    /**
     * Keeps the favourite on the device and sends it to the user's remote data.
     */
    public void setFavoriteTitle(String titleId, boolean favorite) {
        if (favorite) {
            // The timestamp is in seconds, so 5,999 ms since the epoch become 5. The payload is an
            // empty JSON object; the title id is the key.
            RemoteUserDataInfo info = new RemoteUserDataInfo(titleId, "{}", System.currentTimeMillis() / 1000);
            // Stored locally first, so isFavoriteTitle answers true at once. The server call runs
            // in the background and a failure is only logged, which leaves the local row in place.
            _dataController.getRemoteUserDataDao().createOrUpdate(new RemoteUserData(RemoteUserDataInfo.Types.FAVORITE_TITLE, info));
            _connectionHelper.getRemoteUserDataRequestManager().putRemoteUserData(RemoteUserDataInfo.Types.FAVORITE_TITLE, Collections.singletonList(info),
                    this.<Void>loggingCallback("Favourite title not sent"));
        } else {
            // Deletes by id the local row keyed by the title id, then asks the server to delete
            // it; a server failure is only logged.
            _dataController.getRemoteUserDataDao().deleteIds(Collections.singletonList(titleId));
            _connectionHelper.getRemoteUserDataRequestManager().deleteRemoteUserData(RemoteUserDataInfo.Types.FAVORITE_TITLE, Collections.singletonList(titleId),
                    this.<RemoteUserDataInfo>loggingCallback("Favourite title not removed"));
        }
    }

    /**
     * For the user's remote data sent in the background: a failure is only logged.
     */
    private <T> Callback<T> loggingCallback(final String failure) {
        return new Callback<T>() {
            @Override
            public void callback(@Nullable T result, int flags, @NonNull ConnectionError error) {
                if (!ConnectionError.isSuccess(error)) {
                    Log.w(TAG, failure + ": " + error);
                }
            }
        };
    }

    // =====================================================================
    // Issues
    // =====================================================================

    @Nullable
    public Issue getIssue(String issueId) {
        return first(_dataController.getIssueDao().queryEqual(Issue.ID_FIELD_NAME, issueId));
    }

    /**
     * All the issues, newest first.
     */
    public List<Issue> getAllIssues() {
        return getIssues(-1, -1);
    }

    public List<Issue> getIssues(int limit, int offset) {
        return getIssues(limit, offset, null);
    }

    /**
     * The issues whose columns equal the given values, newest first; -1 for no limit or offset.
     */
    public List<Issue> getIssues(int limit, int offset, @Nullable HashMap<String, Object> equalCond) {
        // Sorted by publication date, newest first, because ascending is false.
        return _dataController.getIssueDao().query(equalCond, Issue.PUBLICATION_DATE_FIELD_NAME, false, (long) limit, (long) offset);
    }

    public List<Issue> getIssues(int limit, int offset, @Nullable HashMap<String, Object> equalCond, ConnectionGlobals.IssueAvailability availability) {
        // Copies the caller's conditions so that adding the availability doesn't change their map.
        HashMap<String, Object> cond = equalCond != null ? new HashMap<String, Object>(equalCond) : new HashMap<String, Object>();
        cond.put(Issue.AVAILABILITY_FIELD_NAME, availability);
        return getIssues(limit, offset, cond);
    }

    public List<Issue> getIssueForTitleWithId(String titleId) {
        return getIssuesForTitle(titleId, -1, -1);
    }

    public List<Issue> getIssuesForTitle(String titleId, int limit, int offset) {
        HashMap<String, Object> equal = new HashMap<String, Object>();
        equal.put(Issue.TITLE_ID_FIELD_NAME, titleId);
        return getIssues(limit, offset, equal);
    }

    public List<Issue> getInLibraryIssues() {
        HashMap<String, Object> equal = new HashMap<String, Object>();
        equal.put(Issue.IN_LIBRARY_FIELD_NAME, true);
        return getIssues(-1, -1, equal);
    }

    /**
     * The acquired issues, only those of the given titles when there are some.
     */
    public List<Issue> getPurchasedIssues(@Nullable List<String> titleIds, int limit, int offset) {
        HashMap<String, Object> equal = new HashMap<String, Object>();
        equal.put(Issue.ACQUIRED_FIELD_NAME, true);
        // Without a title filter the database query does the paging. With one, every acquired
        // issue is loaded, filtered in memory and then paged with page.
        if (titleIds == null || titleIds.isEmpty()) {
            return getIssues(limit, offset, equal);
        }
        List<Issue> issues = new ArrayList<Issue>();
        for (Issue issue : getIssues(-1, -1, equal)) {
            // Issues whose foreign title is null are left out when filtering by title.
            if (issue.getTitle() != null && titleIds.contains(issue.getTitle().getId())) {
                issues.add(issue);
            }
        }
        return page(issues, limit, offset);
    }

    public int numberOfPurchasedIssues() {
        HashMap<String, Object> equal = new HashMap<String, Object>();
        equal.put(Issue.ACQUIRED_FIELD_NAME, true);
        // countQuery's long result is narrowed to int.
        return (int) _dataController.getIssueDao().countQuery(equal, null);
    }

    public List<Issue> getIssuesBetweenDates(Date from, Date to) {
        return _dataController.getIssueDao().queryBetween(Issue.PUBLICATION_DATE_FIELD_NAME, from, to, Issue.PUBLICATION_DATE_FIELD_NAME, false, -1L);
    }

    /**
     * The publication date of the oldest issue, or null when there is none.
     */
    @Nullable
    public Date getFirstDate() {
        // Ascending by date with a limit of 1 gives the oldest issue; null when no issue is
        // stored.
        Issue oldest = first(_dataController.getIssueDao().query(null, Issue.PUBLICATION_DATE_FIELD_NAME, true, 1L, null));
        return oldest != null ? oldest.getPublicationDate() : null;
    }

    @Nullable
    public Issue getLastIssue() {
        // Newest first with a limit of 1, so this is the most recent issue by publication date.
        return first(getIssues(1, -1));
    }

    public List<Issue> getIssuesWithIds(Set<String> issueIds) {
        return getIssuesWithIds(issueIds, null);
    }

    /**
     * @param sort column names, each with true for ascending order
     */
    public List<Issue> getIssuesWithIds(Set<String> issueIds, @Nullable HashMap<String, Boolean> sort) {
        // An empty set returns a new list without a query.
        if (issueIds.isEmpty()) {
            return new ArrayList<Issue>();
        }
        // The set is copied into a list for the IN query; with a null sort the query's own order
        // is kept.
        return _dataController.getIssueDao().query(Issue.ID_FIELD_NAME, new ArrayList<String>(issueIds), sort, -1L);
    }

    private List<Issue> getIssuesInOrder(List<String> issueIds) {
        // Fetches by set, then rebuilds the list in the order given: an id repeated in issueIds is
        // repeated in the result, and ids that aren't stored are skipped.
        Map<String, Issue> byId = new HashMap<String, Issue>();
        for (Issue issue : getIssuesWithIds(new HashSet<String>(issueIds))) {
            byId.put(issue.getId(), issue);
        }
        return inOrder(issueIds, byId);
    }

    /**
     * The newest issues of the titles published since the date (any date when null).
     */
    public List<Issue> getLatestIssuesForTitles(List<String> titleIds, @Nullable Date since, int limit, int offset) {
        List<Issue> issues = new ArrayList<Issue>();
        for (String titleId : titleIds) {
            for (Issue issue : getIssueForTitleWithId(titleId)) {
                // An issue dated exactly at since is kept, since it isn't before it; when since is
                // set, issues without a date are dropped.
                if (since == null || (issue.getPublicationDate() != null && !issue.getPublicationDate().before(since))) {
                    issues.add(issue);
                }
            }
        }
        // The issues come title by title, each title newest first, so paging cuts that
        // concatenation and not one date order. Example: titles [T1, T2] with 3 and 2 issues,
        // limit 4 and offset 0 give T1's three and T2's newest.
        return page(issues, limit, offset);
    }

    public List<Issue> performLocalIssueSearchWithTerm(String term) {
        return searchLike(_dataController.getIssueDao(), Issue.NAME_FIELD_NAME, term);
    }

    public void saveIssue(Issue issue) {
        saveIssue(issue, true);
    }

    /**
     * Stores the issue. With keepOldReadValues, a read state already stored is not lost: read
     * stays true and the latest read date wins.
     */
    public void saveIssue(Issue issue, boolean keepOldReadValues) {
        // A null trigger lets the given issue's read values overwrite the stored ones.
        _dataController.getIssueDao().createOrUpdate(Collections.singletonList(issue), keepOldReadValues ? new KeepOldReadValuesTrigger() : null);
    }

    public void saveIssues(List<Issue> issues) {
        _dataController.getIssueDao().createOrUpdate(issues, new KeepOldReadValuesTrigger());
    }

    public void requestIssuesForTitleWithId(String titleId, KioskKitIssuesListener listener) {
        requestIssuesForTitleWithId(titleId, listener, true);
    }

    public void requestIssuesForTitleWithId(String titleId, KioskKitIssuesListener listener, boolean notifyIssueListUpdated) {
        requestIssuesForTitle(titleId, null, -1, -1, listener, notifyIssueListUpdated);
    }

    /**
     * Requests the issues of the title (published since the date when given), stores them with
     * their sources and gives them to the listener, newest first. A title without issues answers
     * NoIssuesError.
     */
    public void requestIssuesForTitle(final String titleId, @Nullable Date since, int limit, int offset,
                                      @Nullable final KioskKitIssuesListener listener, final boolean notifyIssueListUpdated) {
        // Every availability is asked for; since narrows by publication date, and -1 means no
        // limit or offset.
        _connectionHelper.getIssueRequestManager().getIssuesForTitle(Callback.FLAG_WEBSERVICE, null, titleId, since,
                ConnectionGlobals.IssueAvailability.All, null, limit, offset, new Callback<List<IssueInfo>>() {
                    @Override
                    public void callback(@Nullable List<IssueInfo> result, int flags, @NonNull ConnectionError error) {
                        List<Issue> issues = new ArrayList<Issue>();
                        ConnectionError outError = error;
                        if (result != null) {
                            issues = persistIssueInfos(result, titleId);
                            // An empty but successful answer becomes NoIssuesError. A failure
                            // keeps the server's error, and any issues it still carried are
                            // stored.
                            if (issues.isEmpty() && ConnectionError.isSuccess(error)) {
                                outError = error(ConnectionErrorType.NoIssuesError);
                            }
                        }
                        if (listener != null) {
                            // titleFor runs after storing, so the listener gets the stored title,
                            // or one holding only the id when the title isn't stored.
                            listener.onIssuesUpdated(titleFor(titleId), issues, outError);
                        }
                        // The update is announced only when the server answered with a list, even
                        // an empty one, and only if the caller asked for it.
                        if (notifyIssueListUpdated && result != null) {
                            notifyIssueListUpdated();
                        }
                    }
                });
    }

    public void requestIssuesWithIds(List<String> issueIds, @NonNull final OnKioskKitIssuesListRetrievedListener listener) {
        _connectionHelper.getIssueRequestManager().getIssuesByIds(Callback.FLAG_WEBSERVICE, null, issueIds, issuesCallback(listener));
    }

    public void requestLatestIssuesForTitles(List<String> titleIds, @Nullable Date since, int limit, int offset, int issuesByTitle, boolean groupByTitle,
                                             @NonNull final OnKioskKitIssuesListRetrievedListener listener) {
        // issuesByTitle and groupByTitle go to the server; the stored issues come back in the
        // server's order.
        _connectionHelper.getIssueRequestManager().getLatestIssuesForTitles(Callback.FLAG_WEBSERVICE, null, titleIds, since, limit, offset,
                issuesByTitle, groupByTitle, issuesCallback(listener));
    }

    public void requestIssuesWithSearchTerm(final String term, @Nullable Map<String, Object> issueFields, @NonNull final KioskKitIssuesSearchListener listener) {
        _connectionHelper.getSearchRequestManager().searchIssues(Callback.FLAG_WEBSERVICE, null, term, issueFields, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> result, int flags, @NonNull ConnectionError error) {
                // With a null title id, persistIssueInfos groups each issue under the title id it
                // carries.
                listener.onIssuesWithSearchTermRetrieved(result != null ? persistIssueInfos(result, null) : new ArrayList<Issue>(), term, error);
            }
        });
    }

    public void requestUserLibrary() {
        requestUserLibrary(-1, -1);
    }

    public void requestUserLibrary(int limit, int offset) {
        requestUserLibrary(limit, offset, null);
    }

    /**
     * Requests the issues of the user's library and stores them. The whole library (-1, -1) also
     * clears the library flag of the issues no longer in it.
     */
    public void requestUserLibrary(final int limit, final int offset, @Nullable final OnKioskKitIssuesListRetrievedListener listener) {
        _connectionHelper.getLibraryRequestManager().getIssuesInLibrary(Callback.FLAG_WEBSERVICE, null, limit, offset, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> result, int flags, @NonNull ConnectionError error) {
                List<Issue> issues = new ArrayList<Issue>();
                if (result != null) {
                    // Only the whole library (limit and offset both 0 or less) clears the
                    // in-library flag first, because a single page can't tell which issues left.
                    // Example: (-1, -1) clears, (20, 0) doesn't.
                    if (limit <= 0 && offset <= 0) {
                        HashMap<String, Object> values = new HashMap<String, Object>();
                        values.put(Issue.IN_LIBRARY_FIELD_NAME, false);
                        HashMap<String, Object> cond = new HashMap<String, Object>();
                        cond.put(Issue.IN_LIBRARY_FIELD_NAME, true);
                        // The clearing runs before the answer is stored, so whatever the answer's
                        // issues carry is written after it.
                        _dataController.getIssueDao().updateAll(values, cond);
                    }
                    issues = persistIssueInfos(result, null);
                    // Success announces the issue list update and failure goes to onError of the
                    // controller listeners. Either way the optional listener gets the list, which
                    // may be empty.
                    notifyIssueListUpdated();
                } else {
                    notifyError(error);
                }
                if (listener != null) {
                    // The params argument is always null on this path.
                    listener.onIssuesRetrieved(issues, null, error);
                }
            }
        });
    }

    /**
     * Requests the issues the user acquired and stores them (acquired).
     */
    public void requestPurchasedIssues(int limit, int offset, @Nullable Map<String, Object> issueFields, @Nullable PurchasedIssueFilter filter,
                                       @Nullable PurchasedIssueOrder order, @Nullable final OnKioskKitIssuesListRetrievedListener listener) {
        _connectionHelper.getPurchaseRequestManager().getAcquiredIssues(Callback.FLAG_WEBSERVICE, null, limit, offset, issueFields, filter, order,
                issuesCallback(listener));
    }

    private Callback<List<IssueInfo>> issuesCallback(@Nullable final OnKioskKitIssuesListRetrievedListener listener) {
        return new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> result, int flags, @NonNull ConnectionError error) {
                List<Issue> issues = result != null ? persistIssueInfos(result, null) : new ArrayList<Issue>();
                if (listener != null) {
                    listener.onIssuesRetrieved(issues, null, error);
                }
            }
        };
    }

    /**
     * Requests the source (with its download URL) of the issue, stores it and refreshes the
     * issue's stored sources.
     */
    public void requestSourceForIssue(@NonNull final Issue issue, @NonNull String sourceId, @Nullable final KioskKitSourceListener listener) {
        _connectionHelper.getIssueRequestManager().getSource(Callback.FLAG_WEBSERVICE, null, issue.getId(), sourceId, new Callback<SourceInfo>() {
            @Override
            public void callback(@Nullable SourceInfo result, int flags, @NonNull ConnectionError error) {
                Source source = null;
                if (result != null) {
                    // The source is built linked to the caller's issue.
                    source = new Source(issue, result);
                    _dataController.getSourceDao().createOrUpdate(source);
                    // Reloading the issue reads its foreign sources from the database, which now
                    // hold the new source. The caller's Issue object then gets that collection, so
                    // the caller sees the source without a query of its own.
                    Issue stored = getIssue(issue.getId());
                    if (stored != null) {
                        issue.setSources(stored.getForeignSources());
                    }
                }
                if (listener != null) {
                    listener.onSourceRetrieved(issue, source, error);
                }
            }
        });
    }

    public void requestIssueAndSource(String issueId, final String titleId, @NonNull KioskKitIssueAndSourceListener listener) {
        _connectionHelper.getIssueRequestManager().getIssueAndSource(Callback.FLAG_WEBSERVICE, null, issueId, null, null, issueSourceCallback(titleId, listener));
    }

    public void requestIssueAndSourceForTitle(String titleId, @NonNull KioskKitIssueAndSourceListener listener) {
        _connectionHelper.getIssueRequestManager().getLatestIssueAndSource(Callback.FLAG_WEBSERVICE, null, titleId, null, null, issueSourceCallback(titleId, listener));
    }

    private Callback<IssueSource> issueSourceCallback(final String titleId, final KioskKitIssueAndSourceListener listener) {
        return new Callback<IssueSource>() {
            @Override
            public void callback(@Nullable IssueSource result, int flags, @NonNull ConnectionError error) {
                Issue issue = null;
                SourceInfo source = null;
                if (result != null && result.issue != null) {
                    // When the server leaves the title id out, the requested one is filled in, so
                    // the issue is stored under that title.
                    if (result.issue.getTitleId() == null) {
                        result.issue.setTitleId(titleId);
                    }
                    // first gives null when the issue had no id and wasn't stored. The source info
                    // is handed on as received and isn't stored here.
                    issue = first(persistIssueInfos(Collections.singletonList(result.issue), null));
                    source = result.source;
                }
                listener.onIssueAndSourceRetrieved(issue, source, error);
            }
        };
    }

    /**
     * Stores the issues with their sources, grouped by title. The device's own state of an issue
     * survives: its read state (trigger), buying flag and store price. Returns the stored issues in
     * the given order.
     */
    private List<Issue> persistIssueInfos(List<IssueInfo> infos, @Nullable String titleId) {
        // LinkedHashMap keeps the groups in order of first appearance. Example: A(t1), B(t2),
        // C(t1) give the groups t1 [A, C] and t2 [B], yet the result is still A, B, C.
        Map<String, List<IssueInfo>> byTitle = new LinkedHashMap<String, List<IssueInfo>>();
        List<String> ids = new ArrayList<String>();
        for (IssueInfo info : infos) {
            // Infos without an id are neither stored nor returned.
            if (info.getId() == null) {
                continue;
            }
            // A given titleId puts every info under it, whatever title id the info carries.
            String key = titleId != null ? titleId : info.getTitleId();
            if (!byTitle.containsKey(key)) {
                byTitle.put(key, new ArrayList<IssueInfo>());
            }
            byTitle.get(key).add(info);
            ids.add(info.getId());
        }
        List<String> skus = new ArrayList<String>();
        for (Map.Entry<String, List<IssueInfo>> entry : byTitle.entrySet()) {
            // One transformer per title turns its infos into issues, sources and skus whose prices
            // need updating.
            IssueInfosToIssuesTransformer transformer = new IssueInfosToIssuesTransformer(titleFor(entry.getKey()), entry.getValue());
            transformer.transform();
            for (Issue issue : transformer.getIssuesToSave()) {
                // For each issue already stored, the stored buying flag, store price and manifest
                // replace those built from the server data, so a price fetched from the store or a
                // purchase in progress isn't lost on refresh.
                Issue stored = getIssue(issue.getId());
                if (stored != null) {
                    issue.setBuying(stored.isBuying());
                    issue.setPrice(stored.getPrice());
                    issue.setManifest(stored.getManifest());
                }
            }
            // saveIssues applies the read-values trigger; sources are saved after their issues.
            saveIssues(transformer.getIssuesToSave());
            _dataController.getSourceDao().createOrUpdate(transformer.getSourcesToSave());
            skus.addAll(transformer.getSkusToUpdate());
        }
        // The skus of every group go to one price lookup; updatePrices drops blank and repeated
        // ones.
        updatePrices(skus);
        return getIssuesInOrder(ids);
    }

    // =====================================================================
    // Categories
    // =====================================================================

    @Nullable
    public Category getCategoryWithIdFromDatabase(String categoryId) {
        return first(_dataController.getCategoryDao().queryEqual(Category.ID_FIELD_NAME, categoryId));
    }

    public List<Category> getCategoriesWithIds(Collection<String> categoryIds) {
        return categoryIds.isEmpty() ? new ArrayList<Category>() : _dataController.getCategoryDao().queryIn(Category.ID_FIELD_NAME, categoryIds);
    }

    public List<Category> getAllRootCategories(int limit) {
        // Root categories are those without a parent; the limit is passed as a long.
        return _dataController.getCategoryDao().queryIsNull(Category.CATEGORY_PARENT_ID_FIELD_NAME, (long) limit);
    }

    public List<Category> getSubcategoriesForCategoryFromDatabase(String categoryId, int limit) {
        return _dataController.getCategoryDao().queryEqual(Category.CATEGORY_PARENT_ID_FIELD_NAME, categoryId, (long) limit);
    }

    public List<Category> getCategoriesForIssue(Issue issue) {
        Set<String> ids = new HashSet<String>();
        // A category linked to the issue more than once is fetched once.
        for (CategoryIssue categoryIssue : _dataController.getCategoryIssueDao().queryEqual(CategoryIssue.ISSUE_ID_FIELD_NAME, issue.getId())) {
            ids.add(categoryIssue.getCategory().getId());
        }
        return getCategoriesWithIds(ids);
    }

    /**
     * The issues of the category in their order there; -1 for all.
     */
    public List<Issue> getIssuesForCategoryFromDatabase(String categoryId, int limit) {
        HashMap<String, Object> equal = new HashMap<String, Object>();
        equal.put(CategoryIssue.CATEGORY_ID_FIELD_NAME, categoryId);
        List<String> ids = new ArrayList<String>();
        // Links sorted by their order in the category; getIssuesInOrder then keeps that order,
        // dropping issues that aren't stored.
        for (CategoryIssue categoryIssue : _dataController.getCategoryIssueDao().query(equal, CategoryIssue.ISSUE_ORDER_FIELD_NAME, true, (long) limit, null)) {
            ids.add(categoryIssue.getIssue().getId());
        }
        return getIssuesInOrder(ids);
    }

    public List<Category> performLocalCategorySearchWithTerm(String term) {
        return searchLike(_dataController.getCategoryDao(), Category.NAME_FIELD_NAME, term);
    }

    public void requestCategoryByID(String categoryId, @NonNull final KioskKitCategoryListener listener) {
        _connectionHelper.getCategoryRequestManager().getCategoryById(Callback.FLAG_WEBSERVICE, null, categoryId, new Callback<CategoryInfo>() {
            @Override
            public void callback(@Nullable CategoryInfo result, int flags, @NonNull ConnectionError error) {
                // Stored without a parent, so a stored category keeps its own. Persisted and then
                // Got are both called, in that order, with the same values.
                Category category = result != null ? first(persistCategoryInfos(Collections.singletonList(result), null)) : null;
                listener.onRequestCategoryByIdPersisted(category, error);
                listener.onRequestCategoryByIdGot(category, error);
            }
        });
    }

    public void requestCategoriesByIDs(List<String> categoryIds, @NonNull KioskKitCategoriesListener listener) {
        _connectionHelper.getCategoryRequestManager().getCategoriesByIds(Callback.FLAG_WEBSERVICE, null, categoryIds, categoriesCallback(listener));
    }

    /**
     * All the categories; the server answers them in one page whatever the offset and limit.
     */
    public void requestAllCategories(int offset, int limit, @NonNull KioskKitCategoriesListener listener) {
        _connectionHelper.getCategoryRequestManager().getAllCategories(Callback.FLAG_WEBSERVICE, null, categoriesCallback(listener));
    }

    public void requestCategoriesForNavigationMenu(@NonNull KioskKitCategoriesListener listener) {
        _connectionHelper.getCategoryRequestManager().getNavigationMenu(Callback.FLAG_WEBSERVICE, null, categoriesCallback(listener));
    }

    private Callback<List<CategoryInfo>> categoriesCallback(final KioskKitCategoriesListener listener) {
        return new Callback<List<CategoryInfo>>() {
            @Override
            public void callback(@Nullable List<CategoryInfo> result, int flags, @NonNull ConnectionError error) {
                // Null means failure and goes to onError, an empty list goes to onNoItems, and
                // only a non-empty list is stored.
                if (result == null) {
                    listener.onError(error);
                } else if (result.isEmpty()) {
                    listener.onNoItems(error);
                } else {
                    List<Category> categories = persistCategoryInfos(result, null);
                    listener.onRequestCategoriesPersisted(categories, error);
                    listener.onRequestCategoriesGot(categories, error);
                }
            }
        };
    }

    public void requestCategoriesWithSearchTerm(final String term, @Nullable Map<String, Object> fields, @NonNull final KioskKitCategoriesSearchListener listener) {
        _connectionHelper.getSearchRequestManager().searchCategories(Callback.FLAG_WEBSERVICE, null, term, fields, new Callback<List<CategoryInfo>>() {
            @Override
            public void callback(@Nullable List<CategoryInfo> result, int flags, @NonNull ConnectionError error) {
                // Unlike the title and issue searches, a failure gives null categories rather than
                // an empty list.
                listener.onCategoriesWithSearchTermRetrieved(result != null ? persistCategoryInfos(result, null) : null, term, error);
            }
        });
    }

    /**
     * Requests a page of the category's content (its issues and titles, and its subcategories when
     * getCategories) and tells the listener the part asked for by type.
     */
    public void requestItemsForCategory(final String categoryId, @Nullable Map<String, Object> issueFields, int offset, int limit, boolean getCategories,
                                        final ConnectionGlobals.CategoryItemsType type, @NonNull final KioskKitCategoriesListener listener) {
        requestCategoryItems(categoryId, issueFields, offset, limit, getCategories, new CategoryItemsListener() {
            @Override
            public void onCategoryItems(List<Category> categories, List<Issue> issues, List<Title> titles, ConnectionError error) {
                // requestCategoryItems sends null lists only on failure or an empty answer.
                if (categories == null) {
                    listener.onError(error);
                    return;
                }
                // A page with no issue, title or subcategory ends in onNoItems, whatever type was
                // asked for.
                if (issues.isEmpty() && titles.isEmpty() && categories.isEmpty()) {
                    listener.onNoItems(error);
                    return;
                }
                // ALL calls the three pairs in this order: subcategories, issues, titles; each
                // other type calls its own pair only. Each pair calls Persisted and then Got with
                // the same lists.
                if (type == ConnectionGlobals.CategoryItemsType.SUBCATEGORY || type == ConnectionGlobals.CategoryItemsType.ALL) {
                    listener.onRequestSubcategoriesPersisted(categoryId, categories, error);
                    listener.onRequestSubcategoriesGot(categoryId, categories, error);
                }
                if (type == ConnectionGlobals.CategoryItemsType.ISSUE || type == ConnectionGlobals.CategoryItemsType.ALL) {
                    listener.onRequestIssuesAndCategoriesPersisted(categoryId, issues, categories, error);
                    listener.onRequestIssuesAndCategoriesGot(categoryId, issues, categories, error);
                }
                if (type == ConnectionGlobals.CategoryItemsType.TITLE || type == ConnectionGlobals.CategoryItemsType.ALL) {
                    listener.onRequestTitlesAndCategoriesPersisted(categoryId, titles, categories, error);
                    listener.onRequestTitlesAndCategoriesGot(categoryId, titles, categories, error);
                }
            }
        });
    }

    /**
     * The issues of a page of the category (none on error).
     */
    public void requestIssuesForCategory(String categoryId, @Nullable Map<String, Object> issueFields, int offset, int limit,
                                         @NonNull final OnKioskKitIssuesListRetrievedListener listener) {
        requestCategoryItems(categoryId, issueFields, offset, limit, false, new CategoryItemsListener() {
            @Override
            public void onCategoryItems(List<Category> categories, List<Issue> issues, List<Title> titles, ConnectionError error) {
                // Null issues, on failure, become an empty list.
                listener.onIssuesRetrieved(issues != null ? issues : new ArrayList<Issue>(), null, error);
            }
        });
    }

    /**
     * The titles of a page of the category (none on error).
     */
    public void requestTitlesForCategory(String categoryId, int offset, int limit, @NonNull final KioskKitTitleListener listener) {
        requestCategoryItems(categoryId, null, offset, limit, false, new CategoryItemsListener() {
            @Override
            public void onCategoryItems(List<Category> categories, List<Issue> issues, List<Title> titles, ConnectionError error) {
                listener.onTitlesUpdated(titles != null ? titles : new ArrayList<Title>(), error);
            }
        });
    }

    /**
     * What a page of a category holds, as stored; the lists are null when the request failed.
     */
    private interface CategoryItemsListener {
        void onCategoryItems(@Nullable List<Category> categories, @Nullable List<Issue> issues, @Nullable List<Title> titles, @NonNull ConnectionError error);
    }

    /**
     * Requests a page of the category's content and stores it, linked to the category in its
     * order there.
     */
    private void requestCategoryItems(final String categoryId, @Nullable Map<String, Object> issueFields, final int offset, int limit, boolean getCategories,
                                      @NonNull final CategoryItemsListener listener) {
        _connectionHelper.getCategoryRequestManager().getCategoryItems(Callback.FLAG_WEBSERVICE, null, categoryId, issueFields, limit, offset, getCategories,
                ConnectionGlobals.IssueAvailability.All, new Callback<List<CategoryItemsResult>>() {
                    @Override
                    public void callback(@Nullable List<CategoryItemsResult> result, int flags, @NonNull ConnectionError error) {
                        // Only the first result is read. A null or empty answer is reported as a
                        // failure with null lists.
                        if (result == null || result.isEmpty()) {
                            listener.onCategoryItems(null, null, null, error);
                            return;
                        }
                        CategoryItemsResult items = result.get(0);
                        // When the category isn't stored, a Category holding only its id is used
                        // as the parent, both for the subcategories and for the links.
                        Category parent = getCategoryWithIdFromDatabase(categoryId);
                        if (parent == null) {
                            parent = new Category();
                            parent.setId(categoryId);
                        }
                        // Subcategories are stored under this category, replacing any parent they
                        // had before.
                        List<Category> categories = persistCategoryInfos(items.getCategories(), parent);
                        List<Issue> issues = persistIssueInfos(items.getIssues(), null);
                        List<CategoryIssue> issueLinks = new ArrayList<CategoryIssue>();
                        // Orders continue from the offset so that pages line up: with offset 20
                        // the third issue of the page gets order 22. Only issues that were stored,
                        // that is with an id, get a link; title links are numbered the same way.
                        for (int i = 0; i < issues.size(); i++) {
                            issueLinks.add(new CategoryIssue(issues.get(i), parent, offset + i));
                        }
                        _dataController.getCategoryIssueDao().createOrUpdate(issueLinks);
                        List<Title> titles = persistTitleInfos(items.getTitles());
                        List<CategoryTitle> titleLinks = new ArrayList<CategoryTitle>();
                        for (int i = 0; i < titles.size(); i++) {
                            titleLinks.add(new CategoryTitle(titles.get(i), parent, offset + i));
                        }
                        _dataController.getCategoryTitleDao().createOrUpdate(titleLinks);
                        // The listener gets the stored rows together with the original error.
                        listener.onCategoryItems(categories, issues, titles, error);
                    }
                });
    }

    /**
     * Stores the categories, under the parent when given (otherwise a stored category keeps its
     * parent).
     */
    private List<Category> persistCategoryInfos(List<CategoryInfo> infos, @Nullable Category parent) {
        // One Gson serves the whole batch; image id lists and metadata are kept as JSON strings.
        Gson gson = new Gson();
        List<Category> categories = new ArrayList<Category>();
        for (CategoryInfo info : infos) {
            Category category = new Category();
            category.setId(info.getCategoryId());
            category.setName(info.getName());
            category.setDescription(info.getDescription());
            category.setHeaderText(info.getHeaderText());
            category.setImagesIdsString(gson.toJson(info.getImagesIds()));
            category.setHeaderImagesIdsString(gson.toJson(info.getHeaderImagesIds()));
            category.setMetaDatasString(gson.toJson(info.getMetadata()));
            category.setSubcategoriesCount(info.getSubcategoriesCount());
            category.setItemsCount(info.getItemsCount());
            CategoryTypeOfItems typeOfItems = null;
            try {
                // A non-numeric or null type throws NumberFormatException and is logged, and a
                // number that valueOf doesn't map gives null. Either way the category falls back
                // to CATEGORY.
                typeOfItems = CategoryTypeOfItems.valueOf(Integer.parseInt(info.getTypeOfItems()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Unknown type of items " + info.getTypeOfItems() + " for category " + info.getCategoryId());
            }
            category.setTypeOfItems(typeOfItems != null ? typeOfItems : CategoryTypeOfItems.CATEGORY);
            // One lookup per category, to keep a parent that is already stored.
            Category stored = getCategoryWithIdFromDatabase(info.getCategoryId());
            // The parent argument wins; without one the stored parent stays, and a new category
            // without a parent becomes a root.
            category.setCategoryParent(parent != null ? parent : stored != null ? stored.getCategoryParent() : null);
            categories.add(category);
        }
        // Saved in one call, then returned as built rather than read back.
        _dataController.getCategoryDao().createOrUpdate(categories);
        return categories;
    }

    // =====================================================================
    // Featured items
    // =====================================================================

    /**
     * The featured items key of the device when none is given: "phone" or "tablet".
     */
    public String getDefaultFeaturedItemKey() {
        // Any device type other than PHONE gives tablet.
        return DeviceUtils.getDeviceType(_context) == DeviceUtils.DeviceType.PHONE ? "phone" : "tablet";
    }

    public List<FeaturedItem> getFeaturedItems(String key) {
        HashMap<String, Object> equal = new HashMap<String, Object>();
        equal.put(FeaturedItem.KEY_FIELD_NAME, key);
        // Every row of the key, sorted by index ascending.
        return _dataController.getFeaturedItemDao().query(equal, FeaturedItem.INDEX_FIELD_NAME, true, null, null);
    }

    public List<FeaturedItem> getFeaturedItemsWithIds(Set<String> ids) {
        return ids.isEmpty() ? new ArrayList<FeaturedItem>() : _dataController.getFeaturedItemDao().queryIn(FeaturedItem.ID_FIELD_NAME, ids);
    }

    /**
     * Requests the featured items of the key, which replace those stored for it.
     */
    public void requestFeaturedItems(final String key, final String locale, @NonNull final KioskKitFeaturedItemListener listener) {
        _connectionHelper.getFeaturedItemRequestManager().getFeaturedItems(Callback.FLAG_WEBSERVICE, null, key, locale, new Callback<List<FeaturedItemInfo>>() {
            @Override
            public void callback(@Nullable List<FeaturedItemInfo> result, int flags, @NonNull ConnectionError error) {
                List<FeaturedItem> items = new ArrayList<FeaturedItem>();
                if (result != null) {
                    for (FeaturedItemInfo info : result) {
                        items.add(new FeaturedItem(info));
                    }
                    // Only a non-null answer replaces the key's rows. They are deleted first, so
                    // items the server dropped go away, while a failure leaves the old ones.
                    _dataController.getFeaturedItemDao().delete(FeaturedItem.KEY_FIELD_NAME, key);
                    _dataController.getFeaturedItemDao().createOrUpdate(items);
                }
                // The listener gets the items as built from the answer, not rows read back.
                listener.onFeaturedItemsRetrieved(key, locale, items, error);
            }
        });
    }

    @Deprecated
    public void requestFeaturedItems(String key, String locale, @NonNull final OnConnectionHelperFeaturedItemsListener listener) {
        // Passes the legacy model through without storing anything.
        _connectionHelper.getFeaturedItemRequestManager().legacyGetFeaturedItems(Callback.FLAG_WEBSERVICE, null, key, locale,
                new Callback<List<com.ralvavan.dp.connection.model.FeaturedItem>>() {
                    @Override
                    public void callback(@Nullable List<com.ralvavan.dp.connection.model.FeaturedItem> result, int flags, @NonNull ConnectionError error) {
                        listener.onGetFeaturedItems(result, error);
                    }
                });
    }

    // =====================================================================
    // Products and subscriptions
    // =====================================================================

    @Nullable
    public Product getProductWithId(String productId) {
        return first(_dataController.getProductDao().queryEqual(Product.ID_FIELD_NAME, productId));
    }

    @Nullable
    public Product getProductWithTypeOfIssue(String typeOfIssue) {
        return first(_dataController.getProductDao().queryEqual(Product.TYPEOFISSUE_FIELD_NAME, typeOfIssue));
    }

    public List<Product> getProductsFromTitle(String titleId) {
        return getProductsFromTitle(titleId, false);
    }

    /**
     * @param familiesOnly true for the top products only, not those inside a subscription family
     */
    public List<Product> getProductsFromTitle(String titleId, boolean familiesOnly) {
        List<Product> products = new ArrayList<Product>();
        // Products reach a title through its link rows; links whose product is null are skipped.
        for (TitleProduct titleProduct : _dataController.getTitleProductDao().queryEqual(TitleProduct.TITLE_ID_FIELD_NAME, titleId)) {
            Product product = titleProduct.getProduct();
            // With familiesOnly, products that belong to a subscription family are left out,
            // leaving the top-level ones.
            if (product != null && (!familiesOnly || product.getSubscriptionFamily() == null)) {
                products.add(product);
            }
        }
        return products;
    }

    public List<Product> getProductFamiliesFromTitle(String titleId) {
        return getProductsFromTitle(titleId, true);
    }

    public List<Product> getUserProductsFromTitle(String titleId) {
        List<Product> products = new ArrayList<Product>();
        for (Product product : getProductsFromTitle(titleId)) {
            if (product.isSubscribed()) {
                products.add(product);
            }
        }
        return products;
    }

    public List<Product> getAllSubscribedProducts() {
        return _dataController.getProductDao().queryEqual(Product.IS_SUBSCRIBED_FIELD_NAME, true);
    }

    public List<Product> getSubscriptions() {
        return _dataController.getProductDao().queryEqual(Product.KIND_FIELD_NAME, ConnectionGlobals.ProductKind.Subscription.getProductKind());
    }

    public boolean isSubscribed() {
        // True when any product is flagged subscribed, whatever its title.
        return !getAllSubscribedProducts().isEmpty();
    }

    public List<Product> getProductsFromSku(List<String> skus) {
        // Matches the sku ids against the foreign Sku column; an empty list skips the query.
        return skus.isEmpty() ? new ArrayList<Product>() : _dataController.getProductDao().queryIn(PRODUCT_SKU_COLUMN, skus);
    }

    /**
     * Stores the title's products (a subscription with the products of its family) and links
     * them to it. A subscribed flag already stored is kept.
     */
    private void persistProducts(Title title, List<ProductInfo> infos) {
        List<Product> products = new ArrayList<Product>();
        List<TitleProduct> links = new ArrayList<TitleProduct>();
        // Flattens the products and their subscription families into two lists before anything is
        // written.
        addProducts(title, infos, null, products, links);
        // The trigger keeps a subscribed flag already stored, so the server's product list doesn't
        // clear it.
        _dataController.getProductDao().createOrUpdate(products, new KeepProductSubscribedValueTrigger());
        _dataController.getTitleProductDao().createOrUpdate(links);
        List<String> skus = new ArrayList<String>();
        for (Product product : products) {
            // The sku ids of every product, blank ones included, go to one price lookup;
            // updatePrices filters them.
            skus.add(product.getSku().getProductId());
        }
        updatePrices(skus);
    }

    /**
     * Depth-first: each product is added before its family members, which are linked to the same
     * title and point at it as their family. Example: subscription S with members M and Y gives
     * [S, M, Y], with M and Y in family S.
     */
    private void addProducts(Title title, @Nullable List<ProductInfo> infos, @Nullable Product family, List<Product> products, List<TitleProduct> links) {
        if (infos == null) {
            return;
        }
        for (ProductInfo info : infos) {
            Product product = newProduct(info);
            // null for the top-level products.
            product.setSubscriptionFamily(family);
            products.add(product);
            links.add(new TitleProduct(title, product));
            addProducts(title, info.getSubscriptionProducts(), product, products, links);
        }
    }

    /**
     * A product from the server; its store Sku row is created when missing (an existing one keeps
     * its price).
     */
    private Product newProduct(ProductInfo info) {
        Product product = Product.getProductFromProductInfo(info);
        String skuId = product.getSku().getProductId();
        // An empty sku id creates no row; an existing row is left untouched, so its stored price
        // stays.
        if (!TextUtils.isEmpty(skuId) && _dataController.getSkuDao().queryEqual(Sku.PRODUCT_ID_FIELD_NAME, skuId).isEmpty()) {
            _dataController.getSkuDao().create(product.getSku());
        }
        return product;
    }

    /**
     * Marks the products the server lists as subscribed. With resetOthers, every other product
     * loses its subscribed flag, on the device and in the user data.
     */
    private List<Product> persistSubscribedProducts(@Nullable List<ProductInfo> infos, boolean resetOthers) {
        List<Product> products = new ArrayList<Product>();
        // A null answer, on failure, changes nothing, even with resetOthers, and gives an empty
        // list.
        if (infos == null) {
            return products;
        }
        if (resetOthers) {
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put(Product.IS_SUBSCRIBED_FIELD_NAME, false);
            _dataController.getProductDao().updateAll(values, new HashMap<String, Object>());
            // The user data's subscriptions are reset with a null product id, then marked valid
            // one by one below.
            getUserData().setSubscriptionValid(null, false);
        }
        for (ProductInfo info : infos) {
            // A product already stored is reused with all its fields; otherwise it is built from
            // the server's info.
            Product product = getProductWithId(info.getProductId());
            if (product == null) {
                product = newProduct(info);
            }
            product.setSubscribed(true);
            products.add(product);
            getUserData().setSubscriptionValid(product.getId(), true);
        }
        // No trigger here, since the flag just set to true must be written.
        _dataController.getProductDao().createOrUpdate(products);
        // The user data is saved once, after every change.
        getUserData().save();
        return products;
    }

    public void requestApplicationUserSubscriptions() {
        requestApplicationUserSubscriptions(null);
    }

    /**
     * Requests all the user's subscriptions; the subscriptions listeners are told.
     */
    public void requestApplicationUserSubscriptions(@Nullable final AllUserSubscriptionsListener listener) {
        _connectionHelper.getPurchaseRequestManager().getAllUserSubscriptions(Callback.FLAG_WEBSERVICE, null, new Callback<List<ProductInfo>>() {
            @Override
            public void callback(@Nullable List<ProductInfo> result, int flags, @NonNull ConnectionError error) {
                // With resetOthers true the answer counts as the full list, so products missing
                // from it lose their flag.
                List<Product> products = persistSubscribedProducts(result, true);
                if (result != null) {
                    // The subscriptions listeners hear only of an answer; the optional listener is
                    // called either way.
                    notifySubscriptionsUpdated();
                }
                if (listener != null) {
                    listener.callback(products, error);
                }
            }
        });
    }

    public void requestUserSubscriptionsForTitleID(final String titleId, @NonNull final TitleSubscriptionsListener listener) {
        _connectionHelper.getPurchaseRequestManager().getUserSubscriptionsForTitle(Callback.FLAG_WEBSERVICE, null, titleId, new Callback<List<ProductInfo>>() {
            @Override
            public void callback(@Nullable List<ProductInfo> result, int flags, @NonNull ConnectionError error) {
                // With resetOthers false, the subscriptions of other titles stay as stored.
                listener.callback(titleId, persistSubscribedProducts(result, false), error);
            }
        });
    }

    public void requestProductsFromSku(List<String> skus, ProductType type, @NonNull final ProductsBySku listener) {
        _connectionHelper.getPurchaseRequestManager().getProductsFromSku(Callback.FLAG_WEBSERVICE, null, skus, Collections.singletonList(type), new Callback<List<ProductInfo>>() {
            @Override
            public void callback(@Nullable List<ProductInfo> result, int flags, @NonNull ConnectionError error) {
                List<Product> products = new ArrayList<Product>();
                if (result != null) {
                    for (ProductInfo info : result) {
                        products.add(newProduct(info));
                    }
                    // The trigger keeps the stored subscribed flags.
                    _dataController.getProductDao().createOrUpdate(products, new KeepProductSubscribedValueTrigger());
                }
                // The bit test tells the listener whether the answer came from the cache.
                listener.callback(products, (flags & Callback.FLAG_CACHE) != 0, error);
            }
        });
    }

    // =====================================================================
    // In-app store: purchases, subscriptions, restore
    // =====================================================================

    /**
     * Creates the store of the market the application is published on; it becomes usable once it
     * has answered whether billing is supported.
     */
    private void createInAppManager() {
        InAppManagerFactory factory = new InAppManagerFactory();
        // Only one store profile is allowed: the one that MARKET_TYPE_ID selects when compared
        // with the market type constant.
        factory.addAllowedStoreProfile(ConnectionGlobals.MARKET_TYPE_AMAZON_APPSTORE.equals(ConnectionGlobals.MARKET_TYPE_ID)
                ? InAppManagerFactory.InAppStoreProfile.AMAZON : InAppManagerFactory.InAppStoreProfile.GOOGLE);
        factory.createInAppManager(_context, new InAppManagerFactory.OnInAppManagerInitializedListener() {
            @Override
            public void onInAppManagerInitialized(InAppManager manager, boolean isSandboxMode) {
                // The first answer wins; a later factory's manager and sandbox flag are ignored.
                if (_inAppManager == null) {
                    _inAppManager = manager;
                    _inAppSandboxMode = isSandboxMode;
                }
            }
        });
    }

    public String getInAppStoreDisplayName() {
        // Falls back to the UNDEFINED profile's name until the store exists.
        return (_inAppManager != null ? _inAppManager.getInAppStoreProfile() : InAppManagerFactory.InAppStoreProfile.UNDEFINED).getDisplayName();
    }

    /**
     * Asks the store for the prices of the products and keeps them with the issues and products.
     */
    private void updatePrices(List<String> skus) {
        // Drops blank and repeated skus and keeps the order of first appearance: [a, "", a, b]
        // becomes [a, b].
        List<String> known = new ArrayList<String>();
        for (String sku : skus) {
            if (!TextUtils.isEmpty(sku) && !known.contains(sku)) {
                known.add(sku);
            }
        }
        // Skipped without a store, when the store can't give item data, or with no skus; the
        // prices then stay as stored.
        if (_inAppManager == null || !_inAppManager.isItemDataSupported() || known.isEmpty()) {
            return;
        }
        _inAppManager.requestItemData(known, new InAppManager.InAppBillingItemDatasListener() {
            @Override
            public void onItemDataReceived(List<ItemData> itemDatas) {
                // Each item updates every issue with that sku and creates or updates the Sku row
                // with its price; null items and items with a blank sku are skipped.
                for (ItemData itemData : itemDatas) {
                    if (itemData == null || TextUtils.isEmpty(itemData.getSku())) {
                        continue;
                    }
                    HashMap<String, Object> values = new HashMap<String, Object>();
                    values.put(Issue.PRICE_FIELD_NAME, itemData.getPrice());
                    HashMap<String, Object> cond = new HashMap<String, Object>();
                    cond.put(Issue.SKU_FIELD_NAME, itemData.getSku());
                    _dataController.getIssueDao().updateAll(values, cond);
                    _dataController.getSkuDao().createOrUpdate(new Sku.Builder(itemData.getSku()).setPrice(itemData.getPrice()).build());
                }
            }
        });
    }

    /**
     * The store's purchase error as the kiosk names it.
     */
    private ConnectionError inAppError(int typeError, boolean subscription) {
        // Only the already-purchased case depends on whether the purchase was a subscription;
        // unknown codes map to UnknownError.
        switch (typeError) {
            case InAppManager.INAPP_ERROR_USER_CANCEL:
                return error(ConnectionErrorType.UserCancelNoError);
            case InAppManager.INAPP_ERROR_ALREADY_PURCHASED:
                return error(subscription ? ConnectionErrorType.SubscriptionAlreadyBoughtError : ConnectionErrorType.IssueAlreadyBoughtError);
            case InAppManager.INAPP_ERROR_CONSUMABLE_ALREADY_PURCHASED:
                return error(ConnectionErrorType.ConsumableAlreadyBoughtError);
            case InAppManager.INAPP_ERROR_SKU_INVALID:
                return error(ConnectionErrorType.InAppProductSkuError);
            default:
                return error(ConnectionErrorType.UnknownError);
        }
    }

    public ConnectionError buyIssue(@NonNull Context context, @NonNull Issue issue, @Nullable KioskKitPurchaseListener listener) {
        return buyIssue(context, issue, null, listener);
    }

    /**
     * Gets the issue for the user: a free issue (no sku) from the server, an issue of a subscribed
     * title with the subscription, any other through the store, whose receipt the server checks.
     * The issue is stored acquired only once the server has granted it. Returns an error when
     * the purchase can't start.
     */
    public ConnectionError buyIssue(@NonNull Context context, @NonNull final Issue issue, @Nullable Map<String, Object> userData,
                                    @Nullable final KioskKitPurchaseListener listener) {
        // An acquired issue stops here: nothing changes and no listener is called.
        if (issue.isAcquired()) {
            return error(ConnectionErrorType.IssueAlreadyBoughtError);
        }
        final String sku = issue.getSku();
        // No sku means a free issue, acquired from the server without the store.
        if (TextUtils.isEmpty(sku)) {
            // Each path saves the buying flag before its request, so the issue shows a purchase in
            // progress until the answer.
            setBuying(issue, true);
            _connectionHelper.getPurchaseRequestManager().acquireFreeIssue(issue.getId(), acquiredCallback(issue, listener));
        } else if (issue.isAcquirableViaSubscription() && !getUserProductsFromTitle(issue.getTitleBundleId()).isEmpty()) {
            // This path needs an issue acquirable via subscription and a subscribed product of its
            // title; the server then grants it with the subscription.
            setBuying(issue, true);
            _connectionHelper.getPurchaseRequestManager().acquireIssueWithSubscription(issue.getId(), null, acquiredCallback(issue, listener));
        } else if (_inAppManager == null) {
            // Returned before the buying flag is set, so a missing store leaves the issue as it
            // was.
            return error(ConnectionErrorType.BadMarketPlaceError);
        } else {
            setBuying(issue, true);
            // User data values are turned into strings with String.valueOf, so a null value
            // becomes "null". The issue and title ids are written after them and replace any same
            // keys.
            HashMap<String, String> payload = new HashMap<String, String>();
            if (userData != null) {
                for (Map.Entry<String, Object> entry : userData.entrySet()) {
                    payload.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            payload.put(InAppManager.DEVELOPER_PAYLOAD_ISSUE_ID, issue.getId());
            payload.put(InAppManager.DEVELOPER_PAYLOAD_TITLE_ID, issue.getTitleBundleId());
            _inAppManager.requestPurchase(sku, InAppManager.InAppItemType.inapp, payload, new InAppManager.InAppBillingPurchaseListener() {
                @Override
                public boolean onRequestShouldBeValidated(PurchaseData purchaseData) {
                    // The store's receipt goes to the server with its signature and API version.
                    // The sandbox flag is set when either the purchase or the store says so.
                    _connectionHelper.getPurchaseRequestManager().acquireIssue(issue.getId(), purchaseData.getReceipJson(), purchaseData.getSignature(),
                            purchaseData.getApiVersion(), purchaseData.isSandboxMode() || _inAppSandboxMode, acquiredCallback(issue, listener));
                    return true;
                }

                // Nothing to do here; the server's answer, handled in acquiredCallback, decides
                // the outcome.
                @Override
                public void onInAppPurchaseValidated(String responseData, String signature) {
                }

                @Override
                public void onInAppPurchaseError(int typeError, String data, boolean displayError) {
                    // A store error clears the buying flag, and the listener gets the mapped error
                    // and whether to display it.
                    setBuying(issue, false);
                    if (listener != null) {
                        listener.onPurchaseFailed(sku, inAppError(typeError, false), displayError);
                    }
                }
            });
        }
        // NO_ERROR only means the purchase started; its outcome reaches the listener later.
        return ConnectionError.NO_ERROR;
    }

    private void setBuying(Issue issue, boolean buying) {
        // Saved at once, keeping the stored read values.
        issue.setBuying(buying);
        saveIssue(issue);
    }

    private Callback<Void> acquiredCallback(final Issue issue, @Nullable final KioskKitPurchaseListener listener) {
        return new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                boolean acquired = ConnectionError.isSuccess(error);
                // On failure acquired is set to false, and success also puts the issue in the
                // library. setBuying then saves all of it in one write.
                issue.setAcquired(acquired);
                if (acquired) {
                    issue.setInLibrary(true);
                }
                setBuying(issue, false);
                if (listener != null) {
                    if (acquired) {
                        // Completion reports the issue's sku and id; failures reported from here
                        // never ask for the error to be displayed.
                        listener.onPurchaseCompleted(issue.getSku(), issue.getId());
                    } else {
                        listener.onPurchaseFailed(issue.getSku(), error, false);
                    }
                }
            }
        };
    }

    public void subscribeForProduct(Product product, @NonNull KioskKitPurchaseListener listener) {
        List<String> titleIds = product.getTitleIDs();
        // Uses the product's first title id, or null when it has none.
        subscribeForProduct(product, titleIds.isEmpty() ? null : titleIds.get(0), listener);
    }

    /**
     * Subscribes through the store; the server checks the receipt and the product is then stored
     * subscribed.
     */
    public void subscribeForProduct(final Product product, final String titleId, @NonNull final KioskKitPurchaseListener listener) {
        // A product without a Sku, or with an empty sku id, fails at once through the listener.
        // Unlike buyIssue, every failure here goes through the listener.
        final String sku = product.getSku() != null ? product.getSku().getProductId() : null;
        if (TextUtils.isEmpty(sku)) {
            listener.onPurchaseFailed(sku, error(ConnectionErrorType.InAppProductSkuError), false);
            return;
        }
        if (_inAppManager == null) {
            listener.onPurchaseFailed(sku, error(ConnectionErrorType.BadMarketPlaceError), false);
            return;
        }
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put(InAppManager.DEVELOPER_PAYLOAD_SUBSCRIPTION_ID, product.getId());
        payload.put(InAppManager.DEVELOPER_PAYLOAD_TITLE_ID, titleId);
        // subs is the subscription item type; the payload carries the product id and the title id.
        _inAppManager.requestPurchase(sku, InAppManager.InAppItemType.subs, payload, new InAppManager.InAppBillingPurchaseListener() {
            @Override
            public boolean onRequestShouldBeValidated(PurchaseData purchaseData) {
                _connectionHelper.getPurchaseRequestManager().subscribeToTitle(product.getId(), titleId, purchaseData.getReceipJson(), purchaseData.getSignature(),
                        purchaseData.getApiVersion(), purchaseData.isSandboxMode() || _inAppSandboxMode, new Callback<Void>() {
                            @Override
                            public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                                // Only a server success stores the subscription: the flag, the
                                // product row and the saved user data, then the subscriptions
                                // listeners, then this listener.
                                if (ConnectionError.isSuccess(error)) {
                                    product.setSubscribed(true);
                                    _dataController.getProductDao().createOrUpdate(product);
                                    getUserData().setSubscriptionValid(product.getId(), true);
                                    getUserData().save();
                                    notifySubscriptionsUpdated();
                                    listener.onPurchaseCompleted(sku, product.getId());
                                } else {
                                    listener.onPurchaseFailed(sku, error, false);
                                }
                            }
                        });
                return true;
            }

            // Nothing to do here; the server's answer to the receipt decides the outcome.
            @Override
            public void onInAppPurchaseValidated(String responseData, String signature) {
            }

            @Override
            public void onInAppPurchaseError(int typeError, String data, boolean displayError) {
                // The subscription flag is true, so an already-purchased error becomes
                // SubscriptionAlreadyBoughtError.
                listener.onPurchaseFailed(sku, inAppError(typeError, true), displayError);
            }
        });
    }

    public boolean isTransactionsRestoring() {
        return _transactionsRestoring;
    }

    /**
     * Gets the store's past purchases, sends each receipt to the server, then refreshes what the
     * user has acquired. A RestorePurchasesListener also hears of each receipt refused.
     */
    public void restoreInAppTransactions(@NonNull final KioskKitRestoreTransactionsListener listener) {
        // Without a store, or with restore disabled, both callbacks fire at once with
        // BadMarketPlaceError, and the restoring flag isn't set.
        if (_inAppManager == null || !_inAppManager.isRestoreTransactionsEnabled()) {
            ConnectionError error = error(ConnectionErrorType.BadMarketPlaceError);
            listener.onAllTransactionsRetrieved(null, error);
            listener.onAllTransactionsRestored(error);
            return;
        }
        _transactionsRestoring = true;
        _inAppManager.requestRestoreTransactions(new InAppManager.InAppBillingRestoreListener() {
            @Override
            public void onTransactionsRestored(List<TransactionData> transactions) {
                listener.onAllTransactionsRetrieved(transactions, ConnectionError.NO_ERROR);
                // The list is reported as retrieved, then replayed one receipt at a time. An empty
                // list starts with NoTransactionsToRestore, which stays the final error because no
                // transaction can replace it.
                restoreTransaction(transactions, 0, transactions.isEmpty() ? error(ConnectionErrorType.NoTransactionsToRestore) : ConnectionError.NO_ERROR, listener);
            }

            @Override
            public void onTransactionsFailed(int typeError, String data) {
                // On a store failure both callbacks get NoTransactionsToRestore, whatever the
                // store's error type.
                _transactionsRestoring = false;
                ConnectionError error = error(ConnectionErrorType.NoTransactionsToRestore);
                listener.onAllTransactionsRetrieved(null, error);
                listener.onAllTransactionsRestored(error);
            }
        });
    }

    private void restoreTransaction(final List<TransactionData> transactions, final int index, final ConnectionError lastError,
                                    final KioskKitRestoreTransactionsListener listener) {
        // After the last receipt, the held rights are refreshed before the flag is cleared and the
        // listener gets the final error.
        if (index >= transactions.size()) {
            refreshRights(new Runnable() {
                @Override
                public void run() {
                    _transactionsRestoring = false;
                    listener.onAllTransactionsRestored(lastError);
                }
            });
            return;
        }
        final TransactionData transaction = transactions.get(index);
        // Null receipt fields become empty strings. Each receipt is sent only after the previous
        // one was answered, by recursion from the callback, so the store's order is kept.
        _connectionHelper.getPurchaseRequestManager().restoreTransaction(nonNull(transaction.getReceipJson()), nonNull(transaction.getSignature()),
                nonNull(transaction.getApiVersion()), transaction.isSandboxMode(), new Callback<Void>() {
                    @Override
                    public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                        if (ConnectionError.isSuccess(error)) {
                            // Progress is 1-based: the second of three reports 2 of 3.
                            listener.onTransactionRestoring(transaction, index + 1, transactions.size());
                        } else if (listener instanceof RestorePurchasesListener) {
                            ((RestorePurchasesListener) listener).onTransactionRestoringFailed(transaction, index + 1, transactions.size(), error);
                        }
                        // A failure replaces lastError and a success keeps it, so the last failure
                        // wins: with [ok, E, ok] the final error is E.
                        restoreTransaction(transactions, index + 1, ConnectionError.isSuccess(error) ? lastError : error, listener);
                    }
                });
    }

    /**
     * Fetches and stores the issues and subscriptions the user holds, then runs then.
     */
    private void refreshRights(@NonNull final Runnable then) {
        // The whole purchased list first, then all subscriptions, which also clears subscribed
        // flags the server no longer lists. The runnable runs once both have answered, whatever
        // their errors.
        requestPurchasedIssues(-1, -1, null, null, null, new OnKioskKitIssuesListRetrievedListener() {
            @Override
            public void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> params, ConnectionError error) {
                requestApplicationUserSubscriptions(new AllUserSubscriptionsListener() {
                    @Override
                    public void callback(List<Product> allUserSubscription, ConnectionError connectionError) {
                        then.run();
                    }
                });
            }
        });
    }

    // =====================================================================
    // Vouchers
    // =====================================================================

    /**
     * Redeems the code; once the server accepts it, what it gave is fetched and stored before the
     * listener is told.
     */
    public void requestUseVoucher(final String code, @NonNull final KioskKitVoucherListener listener) {
        _connectionHelper.getPurchaseRequestManager().useVoucherCode(code, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                // A refused code goes straight to onUseVoucherFailed, and nothing is refreshed.
                if (!ConnectionError.isSuccess(error)) {
                    listener.onUseVoucherFailed(code, error);
                    return;
                }
                refreshRights(new Runnable() {
                    @Override
                    public void run() {
                        // Announced after both refetches, so listeners read the updated rows.
                        notifyIssueListUpdated();
                        listener.onUseVoucherCompleted(code);
                    }
                });
            }
        });
    }

    // =====================================================================
    // Push notifications
    // =====================================================================

    public void requestPushSubscribe(@Nullable KioskKitPushNotificationsSubscriptionListener listener) {
        requestPushSubscribe(null, listener);
    }

    /**
     * Subscribes the device's push token to the notifications of the titles (all when null).
     */
    public void requestPushSubscribe(@Nullable final List<String> titleIds, @Nullable final KioskKitPushNotificationsSubscriptionListener listener) {
        // The token comes from Firebase. A null or empty token fails with PushServiceMissing, and
        // nothing is sent.
        FirebaseUtils.getToken(_context, new FirebaseUtils.FirebaseListener() {
            @Override
            public void onTokenReceived(String token, @Nullable FirebaseApp firebaseApp) {
                if (TextUtils.isEmpty(token)) {
                    if (listener != null) {
                        listener.onPushNotificationsSubscriptionFailed(error(ConnectionErrorType.PushServiceMissing));
                    }
                    return;
                }
                // A null titleIds is passed as it is, which means all titles.
                _connectionHelper.getNotificationRequestManager().subscribeToNotifications(token, titleIds, pushSubscriptionCallback(listener));
            }
        });
    }

    public void requestPushChannelUpdate(@Nullable List<String> channels, @Nullable KioskKitPushNotificationsSubscriptionListener listener) {
        _connectionHelper.getNotificationRequestManager().updateNotificationsChannels(channels, pushSubscriptionCallback(listener));
    }

    private Callback<Void> pushSubscriptionCallback(@Nullable final KioskKitPushNotificationsSubscriptionListener listener) {
        // A null listener gets a bare PushOutcome that ignores the outcome; otherwise the hooks
        // forward to the listener.
        return listener == null ? new PushOutcome() : new PushOutcome() {
            @Override
            void completed() {
                listener.onPushNotificationsSubscriptionCompleted();
            }

            @Override
            void failed(ConnectionError error) {
                listener.onPushNotificationsSubscriptionFailed(error);
            }
        };
    }

    /**
     * Tells a push request's outcome to its listener; does nothing without one.
     */
    private static class PushOutcome implements Callback<Void> {
        @Override
        public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
            // Success calls completed; any other outcome calls failed with the error.
            if (ConnectionError.isSuccess(error)) {
                completed();
            } else {
                failed(error);
            }
        }

        /**
         * Does nothing by default; the anonymous subclasses override both hooks.
         */
        void completed() {
        }

        void failed(ConnectionError error) {
        }
    }

    /**
     * Sends the device's current location for localized notifications.
     */
    public void requestPushLocationUpdate(@Nullable final KioskKitPushNotificationsUpdateListener listener) {
        // A default Criteria; only a location actually found is sent, and a failure reports
        // LocationUnavailable.
        LocationUtils.getCurrentLocation(_context, new Criteria(), new LocationUtils.GetCurrentLocationListener() {
            @Override
            public void onGetCurrentLocation(Location currentLocation) {
                _connectionHelper.getNotificationRequestManager().updateNotificationsLocation(currentLocation, pushUpdateCallback(listener));
            }

            @Override
            public void onGetCurrentLocationFailed() {
                if (listener != null) {
                    listener.onPushNotificationsUpdateFailed(error(ConnectionErrorType.LocationUnavailable));
                }
            }
        });
    }

    public void requestPushLocationCancel(@Nullable KioskKitPushNotificationsUpdateListener listener) {
        // A null location is sent to cancel the location updates.
        _connectionHelper.getNotificationRequestManager().updateNotificationsLocation(null, pushUpdateCallback(listener));
    }

    private Callback<Void> pushUpdateCallback(@Nullable final KioskKitPushNotificationsUpdateListener listener) {
        return listener == null ? new PushOutcome() : new PushOutcome() {
            @Override
            void completed() {
                listener.onPushNotificationsUpdateCompleted();
            }

            @Override
            void failed(ConnectionError error) {
                listener.onPushNotificationsUpdateFailed(error);
            }
        };
    }

    public void requestPushUnsubscribe(@Nullable final KioskKitPushNotificationsUnsubscriptionListener listener) {
        _connectionHelper.getNotificationRequestManager().unsubscribeToNotifications(listener == null ? new PushOutcome() : new PushOutcome() {
            @Override
            void completed() {
                listener.onPushNotificationsUnsubscriptionCompleted();
            }

            @Override
            void failed(ConnectionError error) {
                listener.onPushNotificationsUnsubscriptionFailed(error);
            }
        });
    }

    // =====================================================================
    // Reading history (the user's remote data)
    // =====================================================================

    /**
     * The reading history stored on the device, latest first.
     */
    public List<ReadingHistoryEntry> getReadingHistory(int offset, int count) {
        HashMap<String, Object> equal = new HashMap<String, Object>();
        equal.put(RemoteUserData.DATA_TYPE_FIELD_NAME, RemoteUserDataInfo.Types.READING_HISTORY);
        // Sorted by timestamp descending. The query takes count as its limit, passed before the
        // offset.
        return readingHistory(_dataController.getRemoteUserDataDao().query(equal, RemoteUserData.DATA_TIMESTAMP_FIELD_NAME, false, (long) count, (long) offset));
    }

    /**
     * Requests a page of the user's reading history and stores it; the listener gets null
     * entries on error.
     */
    public void requestReadingHistory(final int offset, final int count, @NonNull final KioskKitReadingHistoryEntryListener listener) {
        // The request takes count before offset, like the local query.
        _connectionHelper.getRemoteUserDataRequestManager().getAllRemoteUserData(Callback.FLAG_WEBSERVICE, null, RemoteUserDataInfo.Types.READING_HISTORY, count, offset,
                new Callback<List<RemoteUserDataInfo>>() {
                    @Override
                    public void callback(@Nullable List<RemoteUserDataInfo> result, int flags, @NonNull ConnectionError error) {
                        // null entries on failure, an empty list for an empty answer.
                        List<ReadingHistoryEntry> entries = null;
                        if (result != null) {
                            List<RemoteUserData> userDatas = new ArrayList<RemoteUserData>();
                            for (RemoteUserDataInfo info : result) {
                                userDatas.add(new RemoteUserData(RemoteUserDataInfo.Types.READING_HISTORY, info));
                            }
                            // Stored as received, then converted; rows that can't be read are
                            // still stored but are left out of the entries.
                            _dataController.getRemoteUserDataDao().createOrUpdate(userDatas);
                            entries = readingHistory(userDatas);
                        }
                        listener.onUserDataRetrieved(offset, count, entries);
                    }
                });
    }

    public void deleteReadingHistoryEntries(@NonNull List<String> issueIds) {
        // Deleted locally first. A failed server deletion is only logged, so the local rows stay
        // deleted.
        _dataController.getRemoteUserDataDao().deleteIds(issueIds);
        _connectionHelper.getRemoteUserDataRequestManager().deleteRemoteUserData(RemoteUserDataInfo.Types.READING_HISTORY, issueIds,
                this.<RemoteUserDataInfo>loggingCallback("Reading history not deleted on the server"));
    }

    private static List<ReadingHistoryEntry> readingHistory(List<RemoteUserData> userDatas) {
        List<ReadingHistoryEntry> entries = new ArrayList<ReadingHistoryEntry>();
        for (RemoteUserData userData : userDatas) {
            // An entry whose construction throws is logged and skipped, so one bad row doesn't
            // lose the rest.
            try {
                entries.add(new ReadingHistoryEntry(userData));
            } catch (RuntimeException e) {
                Log.w(TAG, "Unreadable reading history entry " + userData.getKey(), e);
            }
        }
        return entries;
    }

    // =====================================================================
    // Helpers
    // =====================================================================

    @Nullable
    private static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static String nonNull(@Nullable String value) {
        // Turns a null receipt field into an empty string for the restore request.
        return value != null ? value : "";
    }

    /**
     * Ids missing from the map are skipped, and repeated ids are repeated.
     */
    private static <T> List<T> inOrder(List<String> ids, Map<String, T> byId) {
        List<T> ordered = new ArrayList<T>();
        for (String id : ids) {
            if (byId.containsKey(id)) {
                ordered.add(byId.get(id));
            }
        }
        return ordered;
    }

    private static <T> List<T> page(List<T> items, int limit, int offset) {
        // The offset is clamped to 0..size and the limit to what remains; a limit of 0 or less
        // takes the rest. Example: 5 items, offset 3 and limit 10 give items 3 and 4; offset 7
        // gives an empty list.
        int from = Math.min(Math.max(offset, 0), items.size());
        int to = limit > 0 ? Math.min(from + limit, items.size()) : items.size();
        // Returns a copy, so the result isn't a view on items.
        return new ArrayList<T>(items.subList(from, to));
    }

    /**
     * The rows whose column holds the term, which is bound as an argument.
     */
    private static <T> List<T> searchLike(SuperDao<T, String> dao, String column, String term) {
        try {
            // The term is wrapped in % for a contains match and bound through SelectArg. A % or _
            // inside the term still acts as a LIKE wildcard.
            return dao.queryBuilder().where().like(column, new SelectArg("%" + term + "%")).query();
        } catch (SQLException e) {
            // An SQL failure is logged and gives an empty list.
            Log.e(TAG, "Local search failed", e);
            return new ArrayList<T>();
        }
    }
}
