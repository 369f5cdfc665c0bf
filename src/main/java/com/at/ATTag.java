/*
 * Queues analytics hits built from ATParams as GET URLs and sends them on one background thread.
 * Depending on the offline mode, a hit is stored in a local database when the network is
 * unreachable or the send fails. One of the init overloads creates a single shared instance, which
 * tagPage and sendNow require. Each worker run first replays stored hits and only then sends the
 * new one, and a stored hit is deleted only after its own send succeeds.
 */
package com.at;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class ATTag {
	
	public static final String LOG_TAG = "ATXITI";
	private static ATTag INSTANCE = null;
	/**
	 * One worker thread, so queued operations are processed one after another, never at the same
	 * time.
	 */
	private final ScheduledThreadPoolExecutor mAsyncLoader = new ScheduledThreadPoolExecutor(1);
	private final Stack<ATTagOperation> mThingsToLoad = new Stack<ATTagOperation>();
	private String subdomain;
	private String siteId;
	private String subsiteId;
	public OfflineMode offlinemode;
	private ATReachability mReachability;
	private ATPhoneInformation phoneInfo;

	private ATDbHelper dbHelper;
	private static final String BASE_AT_URL = ".xiti.com/hit.xitif";
	private static final String VTAG = "1.1.004";
	/**
	 * Static, so setModeDebug changes debug logging for the whole process; exception logs are
	 * written whatever its value.
	 */
	private static boolean OPEN_DEBUG_URL = false;
	
	public enum OfflineMode {
		OfflineModeNever,
		OfflineModeRequired,
		OfflineModeAlways
	}
	/**
	 * Formats local clock time with literal x separators, so 14:05:09 becomes 14x05x09 for the HL
	 * parameter.
	 */
	SimpleDateFormat localTimePattern = new SimpleDateFormat("HH'x'mm'x'ss");
	
	private ATTag(Context context, String subdomain, String siteId, String subsiteId,OfflineMode offMode) {
		this.subdomain = subdomain;
		this.siteId = siteId;
		this.subsiteId = subsiteId;
		this.offlinemode=offMode;
		initDatabase(context);
		mReachability = new ATReachability(context);
		phoneInfo = new ATPhoneInformation(context);
	}
	
	/**
	 * Only the first call, of any overload, creates the instance; later calls return it and ignore
	 * their arguments.
	 */
	public static ATTag init(Context context, String subdomain, String siteId,String subsiteId,OfflineMode offMode) {
		if (INSTANCE == null ) {
			INSTANCE = new ATTag(context, subdomain, siteId,subsiteId,offMode);
		}
		return INSTANCE;
	}
	public static ATTag init(Context context, String subdomain, String siteId) {
		if (INSTANCE == null ) {
			INSTANCE = new ATTag(context, subdomain, siteId,null,OfflineMode.OfflineModeNever);
		}
		return INSTANCE;
	}
	public static ATTag init(Context context, String subdomain, String siteId,String subsiteId) {
		if (INSTANCE == null ) {
			INSTANCE = new ATTag(context, subdomain, siteId,subsiteId,OfflineMode.OfflineModeNever);
		}
		return INSTANCE;
	}
	public static ATTag init(Context context, int subdomainResId, int siteIdResId,int subsiteIdResId,OfflineMode offMode) {
		return init(context, context.getResources().getString(subdomainResId),context.getResources().getString(siteIdResId),context.getResources().getString(subsiteIdResId),offMode);
	}
	public static ATTag init(Context context, int subdomainResId, int siteIdResId,OfflineMode offMode) {
		return init(context, context.getResources().getString(subdomainResId),context.getResources().getString(siteIdResId),null,offMode);
	}
	public static ATTag init(Context context, int subdomainResId, int siteIdResId) {
		return init(context, context.getResources().getString(subdomainResId),context.getResources().getString(siteIdResId),null);
	}
	public static ATTag init(Context context, int subdomainResId, int siteIdResId,int subsiteIdResId) {
		return init(context, context.getResources().getString(subdomainResId),context.getResources().getString(siteIdResId),context.getResources().getString(subsiteIdResId));
	}

	
	public static void sendNow() {
		if (INSTANCE == null) {
			throw new IllegalStateException("AT tag must be initialized before use.");
		}
		// Queues an operation with an empty URL and no params, which isEmpty reports as empty, so
		// the worker only replays stored hits; if the network is unreachable, saveHit rejects it
		// because its URL has no http.
		INSTANCE.add(new ATTagOperation("",true,ATTagOperation.NULL));
	}
	
	public static void tagPage(ATParams params) {
		if (INSTANCE == null) {
			throw new IllegalStateException("AT tag must be initialized before use.");
		}
		INSTANCE.launchRequest(params) ;
	}

	public void setOfflineMode(OfflineMode offmode){
		this.offlinemode = offmode;
	}
	public void setModeDebug(boolean mode){
		ATTag.OPEN_DEBUG_URL =mode;
	}
	public void stop() {
		synchronized (mThingsToLoad) {
			mThingsToLoad.clear();
			mAsyncLoader.shutdownNow();
			if(dbHelper.isOpen())
				dbHelper.close();
		}
	}
	
	private void launchRequest(ATParams params){
		
			// Always mode never touches the network: the URL is built now on the caller's thread,
			// with network set to offline, and stored directly.
			if(this.offlinemode==OfflineMode.OfflineModeAlways) {
				params.setNetwork("offline");
				saveHit(buildUrl(params));
			}else if(this.offlinemode == OfflineMode.OfflineModeRequired) {
				// Whether a failed or unreachable hit is kept is decided later in saveOfflineHit
				// by the mode; Never drops it.
				add(new ATTagOperation(params,false,ATTagOperation.NULL));
			}else if(this.offlinemode == OfflineMode.OfflineModeNever) {
				add(new ATTagOperation(params,true,ATTagOperation.NULL));
			}
	}
	/**
	 * Concat the base URL with all query string parameters
	 * @param params
	 * @return
	 */
	private String buildUrl(ATParams params) {
	
		// The URL is built in this order: scheme, subdomain, fixed host path, s and vtag, the
		// params' own string, S2, phone info, NA and HL.
		StringBuilder buf = new StringBuilder("http://");
		buf.append(this.subdomain).append(BASE_AT_URL)
				.append("?s=").append(this.siteId)
				.append("&vtag=").append(VTAG); 
		if (params != null) {
			buf.append(params.toString());
			// An explicit level 2 in params wins; the configured subsite is only a fallback and is
			// skipped when null or empty.
			if (!params.hasLevel2() && !TextUtils.isEmpty(this.subsiteId)) {
				buf.append('&').append(ATParams.KEY.S2).append('=');
				buf.append(URLEncoder.encode(this.subsiteId));
			}
		}else if(!TextUtils.isEmpty(this.subsiteId))
		{
			buf.append('&').append(ATParams.KEY.S2).append('=');
			buf.append(URLEncoder.encode(this.subsiteId));
		}
		
		buf.append(phoneInfo);
		//Cache buster
		buf.append('&').append(ATParams.KEY.NA).append('=');
		// NA is the current time in seconds with a fraction, so every URL differs.
		addTimestampUnix(buf, System.currentTimeMillis());
		
		//Local time
		String date = localTimePattern.format(new Date());
		buf.append('&').append(ATParams.KEY.HL).append('=').append(URLEncoder.encode(date));
		return  buf.toString();
	}
	
	/**
	 * Any non-null response counts as success, whatever its status code; protocol and I/O errors
	 * are logged and give false, and abort in finally releases the request in every case.
	 */
	private boolean doRequest(String url) {
		HttpGet httpGet = new HttpGet(url);
		boolean retour = false;
		try {
			HttpResponse mResponse = ATHttpManager.getHttpManager().execute(httpGet);
			if (mResponse != null) {
				retour = true;
				outputLog("AT.RequestSent " + mResponse.getStatusLine().getStatusCode() + " url(" + url+ ")", 1);
			} else {
				outputLog("AT.RequestNoResponse(" + url+ ")", 1);
			}
		} catch (ClientProtocolException e) {
			outputLog( "ClientProtocolException AT.doRequest(" + url+ ") !", e);
		} catch (IOException e) {
			outputLog( "IOException AT.doRequest(" + url+ ") !", e);
		} finally {
			httpGet.abort();
		}
		return retour;
	}

	private void initDatabase(Context context) {
		dbHelper = new ATDbHelper(context);
	}
	
	private void saveHit(String url) {
		this.dbHelper.insertUrl(url);
	}
	
	/**
	 * Only hits not yet in the database (id NULL) are stored, so a replayed row that fails again
	 * is not duplicated. When params exist, the URL is rebuilt with network offline.
	 */
	private void saveHit(ATTagOperation atoObj) {
		if (atoObj.getId() == ATTagOperation.NULL) {
			ATParams mParams = atoObj.getParams();
			if (mParams != null) {
				mParams.setNetwork("offline");
				atoObj.setUrl(buildUrl(mParams));
			}
			
			if (atoObj.getUrl().indexOf("http", 0) != -1 ){
				this.dbHelper.insertUrl(atoObj);
			}
		}
	}
	
	private void saveOfflineHit(ATTagOperation atoObj) {
		if (this.offlinemode != OfflineMode.OfflineModeNever) {
			saveHit(atoObj);
		}
	}
	
	private void deleteSingleHitsFromDatabase(int id) {
		dbHelper.deleteUrl(id);
	}
	private boolean sendHits(ATTagOperation atOpt) {
		boolean request = doRequest(atOpt.getUrl());
		// Only rows loaded from the database carry a real id, so a new hit that succeeds has
		// nothing to delete.
		if ((atOpt.getId() != ATTagOperation.NULL) & request){
			deleteSingleHitsFromDatabase(atOpt.getId());
		}
		return request;
	}
	
	/**
	 * Stored hits go first, in the order the helper returns them. At the first failure the loop
	 * stops and the new hit is stored instead of sent, so it waits behind older hits rather than
	 * overtaking them.
	 */
	private void runSendOrSaveHits(ATTagOperation atOpt) {
		ATReachability.NetworkStatus mStatus = mReachability.currentReachbilityStatus();
		if(mStatus != ATReachability.NetworkStatus.NotReachable)
		{
			boolean emptyDb = true;
			//Send hit saved in DB
			ArrayList<ATTagOperation> mDbWaitQueue = dbHelper.getWaitTask();
			for (ATTagOperation atopt : mDbWaitQueue) {
				if(!sendHits(atopt))
					{
						emptyDb=false;
						break;
					}
			}
			if(emptyDb)
			{
				//If Current TagOperation is not empty then Send or Save it
				if (!atOpt.isEmpty()) {
					ATParams mParams = atOpt.getParams();
					if (mParams != null) {
						// The URL is built at send time from the mode and the status just read, so
						// NA and HL reflect this attempt.
						mParams.setNetwork(this.offlinemode, mStatus);
						atOpt.setUrl(buildUrl(mParams));
					}
					if (!sendHits(atOpt)) {
						saveOfflineHit(atOpt);
					}
				}
			}else{
				if(!atOpt.isEmpty())
					saveOfflineHit(atOpt);
			}
		}else{
			//Save Hits
			saveOfflineHit(atOpt);
		}
		dbHelper.close();
	}

	private void add(ATTagOperation atOpt) {
		synchronized (mThingsToLoad) {
			// Inserting at index 0 while the worker pops from the top gives first-in-first-out:
			// adding A then B gives [B, A], and the first pop returns A.
			mThingsToLoad.add(0,atOpt);
		}
		// One task is submitted per add, and each task pops one operation.
		mAsyncLoader.execute(mPopStackRunnable);
	}

	private final Runnable mPopStackRunnable = new Runnable() {
		public void run() {
			ATTagOperation atOpt = null;
			synchronized (mThingsToLoad) {
				if (!mThingsToLoad.empty()) {
					atOpt = mThingsToLoad.pop();
				}
			}
			if (atOpt != null) {
				runSendOrSaveHits(atOpt);
			}
		}
	};
	
	public static void outputLog(String msg, int flag) {
		if (flag == 1 && OPEN_DEBUG_URL == true) {
			Log.d(LOG_TAG, "AT Debug Info :" + msg);
		}
	}

	public static void outputLog(String msg, Exception e) {
		Log.d(LOG_TAG, "AT Exception :" + msg + " \t  Error message :"+ e.getMessage());
	}
	/**
	 * Writes milliseconds as seconds with a decimal fraction: 1500 gives 1.5, and 2000 gives 2.0,
	 * because the fraction 0.0 still leaves .0 once its leading zero is cut.
	 */
	static public void addTimestampUnix(StringBuilder sb, long timesStamps) {
		double result =(double) timesStamps /1000;
		long d = (long)result;
		sb.append(d);
		String afterZero = Double.toString(result - d);
		sb.append(afterZero.length() > 1 ? afterZero.substring(1) : ""); // Check fractional parts of a double
	}
	
	public int getNbHitsOffline(){
		return this.dbHelper.getCount();
	}

	public void deleteHitsOffline(int nbToDel){
		this.dbHelper.deleteUrls(nbToDel);
	}

	/**
	 * The stored value is read as epoch milliseconds. A null from the helper returns null, and a
	 * non-numeric string throws NumberFormatException.
	 */
	public Date getDateFromHit(int row){
		Date date = null;
		String str_time = this.dbHelper.getHitTimestamp(row);
		if(str_time!=null){
			long lg_time = Long.parseLong(str_time);
			date = new Date(lg_time);
		}
		return date;
	}

}
