/*
 * A process-wide singleton that gathers what the networking code shares: user, application and
 * device data, a session manager, an error factory, certificate-derived keys and a Volley request
 * queue. getInstance builds it once from the first Context it is given. init must run before
 * getCertificate or getDPConnect return anything but null. Requests go through add, which builds
 * and starts the queue on first use. Same-package code stores the server time values, and
 * getRelativeUTC reads the offset back.
 */
package com.ralvavan.dp.connection;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.CustomRequestQueue;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.certificate.Certificate;
import com.ralvavan.dp.connection.model.certificate.CertificateInfo;
import com.ralvavan.dp.connection.utils.CertificateUtils;
import com.ralvavan.dp.connection.utils.DPConnect;
import com.ralvavan.dp.connection.volley.CustomDiskBasedCache;
import com.ralvavan.dp.connection.volley.OkHttpStack;
import com.ralvavan.framework.utils.datetime.DateTimeUtils;

public class ConnectionManager {

	public static boolean	DEBUG_OVERRIDE_HEADERS_CACHE_CONTROL	= false;
	public static final boolean DEBUG = true;
	public static final boolean DEBUG_LOG_URLS = DEBUG;
	public static final String	VOLLEY_TAG								= "AQFDVolley";

	private static ConnectionManager _instance;

	private Context				_context;

	private boolean				_initialized							= false;
	private Certificate			_certificate;
	private DPConnect			_dpConnect;

	private RequestQueue		_requestQueue;

	/**
	 * Both stay 0 until same-package code calls the package-private setters below.
	 */
	private long				_serverTimestamp						= 0;
	private long				_serverTimeOffset						= 0;

	private final UserData			_userData;
	private final ApplicationData	_appData;
	private final DeviceInfo		_deviceInfo;
	private final SessionManager	_sessionManager;
	private final ConnectionErrorFactory _errorFactory;

	private ConnectionManager(Context ctx) {
		_context = ctx;

		_userData = new UserData(ctx);
		_appData = new ApplicationData(ctx);
		_deviceInfo = new DeviceInfo(ctx);
		_sessionManager = new SessionManager(this);
		_errorFactory = ConnectionErrorFactory.getInstance(_context);
		
		// VolleyLog settings are static, so they apply to all Volley logging in the process, not
		// only this queue.
		VolleyLog.setTag(VOLLEY_TAG);
		VolleyLog.DEBUG = DEBUG;
	}

	/**
	 * Synchronized so that concurrent first calls create one instance; the Context passed on any
	 * later call is ignored.
	 */
	public synchronized static ConnectionManager getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new ConnectionManager(ctx);
		}
		return _instance;
	}

	public void init() {
		init(null);
	}

	/**
	 * init() passes null here, and CertificateUtils decides what that means; calling this again
	 * replaces the certificate and DPConnect.
	 */
	public void init(String certificatePath) {
		CertificateInfo info = CertificateUtils.initWithPath(_context, certificatePath);

		_certificate = new Certificate(info);
		_dpConnect = new DPConnect(_certificate.getServerKey(), _certificate.getApplicationKey());
		_initialized = true;
	}

	public boolean isInitialized() {
		return _initialized;
	}

	public Context getApplicationContext() {
		return _context.getApplicationContext();
	}

	public Certificate getCertificate() {
		return _certificate;
	}

	public DeviceInfo getDeviceInfo() {
		return _deviceInfo;
	}

	public UserData getUserData() {
		return _userData;
	}
	
	public SessionManager getSessionManager() {
		return _sessionManager;
	}
	
	public ConnectionErrorFactory getErrorFactory() {
		return _errorFactory;
	}

	public void add(Request<?> req) {
		getRequestQueue().add(req);
	}

	public Cache getCache() {
		return getRequestQueue().getCache();
	}

	private RequestQueue getRequestQueue() {
		if (_requestQueue == null) {
			// The disk cache lives in the app's cache directory, capped at 1024 * 1024 = 1,048,576
			// bytes.
			Cache cache = new CustomDiskBasedCache(_context.getCacheDir(), 1024 * 1024);
			Network network = new BasicNetwork(new OkHttpStack());
			// The session manager is handed to the queue, which is started at once so that added
			// requests begin dispatching.
			_requestQueue = new CustomRequestQueue(_sessionManager, cache, network);
	        _requestQueue.start();
		}

		return _requestQueue;
	}

	// TIMESTAMP
	void setServerTimestamp(long timestamp) {
		_serverTimestamp = timestamp;
	}

	public long getServerTimestamp() {
		return _serverTimestamp;
	}

	void setServerTimeOffset(long timeOffset) {
		_serverTimeOffset = timeOffset;
	}

	public long getServerTimeOffset() {
		return _serverTimeOffset;
	}

	public long getRelativeUTC() {
		// With no offset stored, this passes 0, leaving the UTC time unadjusted.
		return DateTimeUtils.getUTCTimeWithOffset(getServerTimeOffset());
	}
	
	
	public ApplicationData getApplicationData() {
		return _appData;
	}
	
	public DPConnect getDPConnect(){
		return _dpConnect;
	}


}
