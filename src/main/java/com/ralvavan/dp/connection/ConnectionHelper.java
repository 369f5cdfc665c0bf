/*
 * Builds one shared helper per process: it takes the process-wide ConnectionManager, runs its init
 * only if it reports not initialized, then creates one request manager per service area over that
 * same manager, so every caller reaching a manager through a getter shares one connection state.
 * Application data, user data, device info and the session manager are fetched from the
 * ConnectionManager on each call rather than copied here. The two static methods only classify the
 * screen into fixed density and size names and need no instance.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnRequestSentListener;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.connection.request.manager.CategoryRequestManager;
import com.ralvavan.dp.connection.request.manager.FeaturedItemRequestManager;
import com.ralvavan.dp.connection.request.manager.IssueRequestManager;
import com.ralvavan.dp.connection.request.manager.LibraryRequestManager;
import com.ralvavan.dp.connection.request.manager.PurchaseRequestManager;
import com.ralvavan.dp.connection.request.manager.RemoteUserDataRequestManager;
import com.ralvavan.dp.connection.request.manager.SearchRequestManager;
import com.ralvavan.dp.connection.request.manager.SsoRequestManager;
import com.ralvavan.dp.connection.request.manager.StoreModelRequestManager;
import com.ralvavan.dp.connection.request.manager.TitleRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the connection library: one instance per application, which initializes the
 * ConnectionManager with the packaged certificate and holds the request managers sharing it.
 */
public class ConnectionHelper {

    /**
     * Log tag used when the server's metadata string cannot be parsed as JSON.
     */
    private static final String TAG = "ConnectionHelper";

    /**
     * Application metadata key of the flag that hides the "powered by" logo.
     */
    private static final String NO_BRANDING_POWERED_BY_KEY = "noBrandingPoweredBy";

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static ConnectionHelper _instance;

    /**
     * Always the application context, so the static instance does not keep the caller's activity
     * alive.
     */
    private final Context _context;
    /**
     * Handed to every request manager; it is initialized in the constructor before any manager is
     * built from it.
     */
    private final ConnectionManager _connectionManager;

    private final AccountRequestManager _accountRequestManager;
    private final NotificationRequestManager _notificationRequestManager;
    private final CategoryRequestManager _categoryRequestManager;
    private final FeaturedItemRequestManager _featuredItemRequestManager;
    private final IssueRequestManager _issueRequestManager;
    private final LibraryRequestManager _libraryRequestManager;
    private final PurchaseRequestManager _purchaseRequestManager;
    private final RemoteUserDataRequestManager _remoteUserDataRequestManager;
    private final SearchRequestManager _searchRequestManager;
    private final SsoRequestManager _ssoRequestManager;
    private final StoreModelRequestManager _storeModelRequestManager;
    private final TitleRequestManager _titleRequestManager;

    /**
     * Replaced by each call to setOnRequestSentListener; null is accepted.
     */
    private OnRequestSentListener _onRequestSentListener;

    /**
     * Private, so instances come only from getInstance.
     */
    private ConnectionHelper(@NonNull Context context) {
        _context = context.getApplicationContext();
        _connectionManager = ConnectionManager.getInstance(_context);
        // init runs only when the shared manager says it is not yet initialized, so a manager
        // already set up is not initialized a second time.
        if (!_connectionManager.isInitialized()) {
            _connectionManager.init();
        }

        _accountRequestManager = new AccountRequestManager(_connectionManager);
        _notificationRequestManager = new NotificationRequestManager(_connectionManager);
        _categoryRequestManager = new CategoryRequestManager(_connectionManager);
        // Featured items, issues and the store model also receive the application context; the
        // other managers get only the connection manager.
        _featuredItemRequestManager = new FeaturedItemRequestManager(_connectionManager, _context);
        _issueRequestManager = new IssueRequestManager(_connectionManager, _context);
        _libraryRequestManager = new LibraryRequestManager(_connectionManager);
        _purchaseRequestManager = new PurchaseRequestManager(_connectionManager);
        _remoteUserDataRequestManager = new RemoteUserDataRequestManager(_connectionManager);
        _searchRequestManager = new SearchRequestManager(_connectionManager);
        _ssoRequestManager = new SsoRequestManager(_connectionManager);
        _storeModelRequestManager = new StoreModelRequestManager(_connectionManager, _context);
        _titleRequestManager = new TitleRequestManager(_connectionManager);
    }

    /**
     * Synchronized so two threads arriving first cannot each build a helper; once built, later
     * calls ignore their context argument and return the first instance.
     */
    public static synchronized ConnectionHelper getInstance(@NonNull Context context) {
        if (_instance == null) {
            _instance = new ConnectionHelper(context);
        }
        return _instance;
    }

    /**
     * Opens a session (or refreshes the application data of the open one) and reports the result.
     */
    public void connect(@Nullable final OnConnectionEstablishedListener listener) {
        // Only the ConnectionError reaches the listener; the Void result and the flags are
        // dropped, and with a null listener the session still connects but the outcome goes
        // unreported.
        getSessionManager().connect(new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int flags, @NonNull ConnectionError error) {
                if (listener != null) {
                    listener.onConnectionEtablished(error);
                }
            }
        });
    }

    /**
     * Read from the device info on each call, not stored in this helper.
     */
    public boolean isTester() {
        return _connectionManager.getDeviceInfo().isTester();
    }

    public ApplicationData getApplicationData() {
        return _connectionManager.getApplicationData();
    }

    public SocialSharingData getSocialSharingData() {
        return getApplicationData().getSocialSharingData();
    }

    /**
     * True when the application metadata sent by the server asks to hide the "powered by" logo.
     */
    public boolean noBrandingPoweredBy() {
        // Null or empty metadata gives false without parsing; for example metadata
        // {"noBrandingPoweredBy":true} gives true, while "{}" gives false through the optBoolean
        // default.
        String metadata = getApplicationData().getMetadata();
        if (!TextUtils.isEmpty(metadata)) {
            try {
                return new JSONObject(metadata).optBoolean(NO_BRANDING_POWERED_BY_KEY, false);
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the method falls through to false instead of
                // throwing.
                Log.e(TAG, "Error while parsing metadata", e);
            }
        }
        return false;
    }

    public void setOnRequestSentListener(@Nullable OnRequestSentListener listener) {
        _onRequestSentListener = listener;
    }

    public ConnectionManager getConnectionManager() {
        return _connectionManager;
    }

    /**
     * Not a field here: the ConnectionManager's session manager is looked up each time.
     */
    public SessionManager getSessionManager() {
        return _connectionManager.getSessionManager();
    }

    public UserData getUserData() {
        return _connectionManager.getUserData();
    }

    /**
     * Each manager getter returns the single instance built in the constructor, so any state a
     * manager keeps is shared by all callers.
     */
    public AccountRequestManager getAccountRequestManager() {
        return _accountRequestManager;
    }

    public NotificationRequestManager getNotificationRequestManager() {
        return _notificationRequestManager;
    }

    public CategoryRequestManager getCategoryRequestManager() {
        return _categoryRequestManager;
    }

    public FeaturedItemRequestManager getFeaturedItemRequestManager() {
        return _featuredItemRequestManager;
    }

    public IssueRequestManager getIssueRequestManager() {
        return _issueRequestManager;
    }

    public LibraryRequestManager getLibraryRequestManager() {
        return _libraryRequestManager;
    }

    public PurchaseRequestManager getPurchaseRequestManager() {
        return _purchaseRequestManager;
    }

    public RemoteUserDataRequestManager getRemoteUserDataRequestManager() {
        return _remoteUserDataRequestManager;
    }

    public SearchRequestManager getSearchRequestManager() {
        return _searchRequestManager;
    }

    public SsoRequestManager getSsoRequestManager() {
        return _ssoRequestManager;
    }

    public StoreModelRequestManager getStoreModelRequestManager() {
        return _storeModelRequestManager;
    }

    public TitleRequestManager getTitleRequestManager() {
        return _titleRequestManager;
    }

    /**
     * The density class of the screen as the sources name it: "ldpi", "mdpi", "hdpi" or "xhdpi"
     * (denser screens included).
     */
    @NonNull
    public static String getDeviceDensity(@NonNull Context context) {
        // Thresholds are inclusive: up to 120 dpi is "ldpi", up to 160 "mdpi", up to 240 "hdpi";
        // for example 213 dpi gives "hdpi", while 320 and 480 both give "xhdpi".
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else {
            return "xhdpi";
        }
    }

    /**
     * The size class of the screen as the sources name it: "small", "normal", "large" or "xlarge".
     */
    @NonNull
    public static String getDeviceSizeType(@NonNull Context context) {
        // The mask keeps only the size bits of screenLayout; both the normal and the undefined
        // size fall to the default "normal".
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "normal";
        }
    }
}
