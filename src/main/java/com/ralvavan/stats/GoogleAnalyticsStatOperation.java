/*
 * Reports reader statistic events to Google Analytics. process lazily creates the per-instance
 * tracker from the settings passed at construction and tags every hit with the event's user id. It
 * then picks one hit shape by event type: screen views for page reads and content views; a
 * transaction, one item and an order event for a completed purchase; labeled events for the
 * remaining kiosk types; and a timed event for any other type that carries stats info. Events that
 * match no branch send nothing, yet process still returns true.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.utils.StringUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;

/**
 * Custom GoogleAnalysticsStatOperation
 * 
 */
public class GoogleAnalyticsStatOperation extends StatOperation {

	/**
	 * Shared by every instance and overwritten each time an instance builds its tracker, so the
	 * last settings applied decide the issue id read in the fallback branch of process.
	 */
	private static GoogleStatSettings googleSettings = null;

	private static final String CATEGORY_ORDER = "Order";
	private static final String CATEGORY_APP = "Application";
	private static final String CATEGORY_ACCOUNT = "Account";

	/**
	 * Instance of the google tracker
	 */
	private Tracker _tracker;

	// Custom Google Analytics that directly depends on googleSettings

	/**
	 * Initialize and configure tracker
	 */
	private void initialize(Context context, StatSettings statSettings) {
		// Runs once per instance, because the tracker is built on the first process call.
		// statSettings must be a GoogleStatSettings or the cast throws ClassCastException.
		if (_tracker == null) {
			googleSettings = (GoogleStatSettings) statSettings;
			_tracker = GoogleAnalytics.getInstance(context).newTracker(googleSettings.getAccountID());

			// Advertising id collection is turned on only when Play services report SUCCESS;
			// otherwise the tracker still works, without it.
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
				_tracker.enableAdvertisingIdCollection(true);
			}
		}
	}

	/**
	 * Constructor conforming to
	 * {@link StatOperation#StatOperation(Context, StatEvent, int, StatSettings)}
	 */
	public GoogleAnalyticsStatOperation(Context context, StatEvent event, int tag, StatSettings statSettings) {
		super(context, event, tag, statSettings);
	}

	/**
	 * Constructor conforming to
	 * {@link StatOperation#StatOperation(Context, int, HashMap)}
	 */
	public GoogleAnalyticsStatOperation(Context context, int tag, HashMap<String, Object> restoredEvent) {
		super(context, tag, restoredEvent);
	}
	
	@Override
	protected Boolean process(String connection) throws Exception {
		// Must come first so that _tracker is non-null before any set or send below.
		initialize(_context, currentSettings);

		// A null or empty user id becomes "anonymous"; the same value labels every order, app and
		// account event below.
		String userId = TextUtils.isEmpty(currentEvent.getUserId()) ? "anonymous" : currentEvent.getUserId();
		String value = TextUtils.isEmpty(currentEvent.getApplicationName()) ? null : currentEvent.getApplicationName();
		_tracker.set("userId", userId);
		
		if (currentEvent.getType() == StatEventType.READ || currentEvent.getType() == StatEventType.SUBLAYOUT){
			// The name is built from the settings' page pattern; when it is null the screen name
			// is left unset, and the screen view is still sent.
			String pageName = currentEvent.getPageName(currentSettings.getPagePattern());
			if (pageName != null) {
				_tracker.setScreenName(pageName);
			}
			_tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		else if (currentEvent.getType() == StatEventType.CONTENT_VIEW) {
			// CONTENT_VIEW uses the raw page id instead of a pattern-built name.
			_tracker.setScreenName(currentEvent.getPageId());
			_tracker.send(new HitBuilders.ScreenViewBuilder().build());
			
		} else if (currentEvent.getType() == StatEventType.KIOSKBUYCANCELED) {
			_tracker.send(new HitBuilders.EventBuilder()
							.setCategory(CATEGORY_ORDER)
							.setAction(currentEvent.getType().toString())
							.setLabel(userId)
							.build());
			
		} else if (currentEvent.getType() == StatEventType.KIOSKBUYCOMPLETED) {
			String orderID = StringUtils.getStringNotNull(currentEvent.getTransactionId());
			String store = StringUtils.getStringNotNull(currentEvent.getStoreName());
			String sku = StringUtils.getStringNotNull(currentEvent.getSku());
			String itemName = StringUtils.getStringNotNull(currentEvent.getItemName());
			
			// Revenue and item price stay 0 when the price is null or not a number, because
			// Double.valueOf throws and the catch keeps 0. For a price of "4.99", both the
			// transaction revenue and the item price are 4.99.
			double postoFrancSUS = 0;

			try {
				postoFrancSUS = Double.valueOf(currentEvent.getPrice());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The transaction and the item share orderID so that Analytics can join them; the item
			// is one unit priced at the full revenue.
			_tracker.send(new HitBuilders.TransactionBuilder()
								.setTransactionId(orderID)
								.setRevenue(postoFrancSUS)
								.setAffiliation(store).build());
			
			_tracker.send(new HitBuilders.ItemBuilder()
            					.setTransactionId(orderID)
            					.setSku(sku)
            					.setPrice(postoFrancSUS)
            					.setName(itemName)
            					.setQuantity(1L).build());
			
			// The order event follows the two ecommerce hits, under the same Order category that a
			// canceled purchase uses.
			_tracker.send(new HitBuilders.EventBuilder()
							.setCategory(CATEGORY_ORDER)
							.setAction(currentEvent.getType().toString())
							.setLabel(userId)
							.build());
			
		} else if (currentEvent.getType() == StatEventType.KIOSKDOWNLOADISSUE) {
			// Download, read and remove issue events use the issue id as the category instead of a
			// fixed constant, so each issue gets its own category.
			_tracker.send(new HitBuilders.EventBuilder()
							.setCategory(currentEvent.getIssueId())
							.setAction(currentEvent.getType().toString())
							.setLabel(userId)
							.build());
			
		} else if (currentEvent.getType() == StatEventType.KIOSKREADISSUE) {
			_tracker.send(new HitBuilders.EventBuilder()
							.setCategory(currentEvent.getIssueId())
							.setAction(currentEvent.getType().toString())
							.setLabel(userId)
							.build());
			
		} else if (currentEvent.getType() == StatEventType.KIOSKREMOVEISSUE) {
			_tracker.send(new HitBuilders.EventBuilder()
							.setCategory(currentEvent.getIssueId())
							.setAction(currentEvent.getType().toString())
							.setLabel(userId)
							.build());
			
        } else if (currentEvent.getType() == StatEventType.KIOSKLAUNCHAPP) {
            // App launch goes under the Application category; login and logout go under Account.
            _tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CATEGORY_APP)
                            .setAction(currentEvent.getType().toString())
                            .setLabel(userId)
                            .build());
            
        }
        else if (currentEvent.getType() == StatEventType.KIOSKUSERLOGOUT) {
			_tracker.send(new HitBuilders.EventBuilder()
							.setCategory(CATEGORY_ACCOUNT)
							.setAction(currentEvent.getType().toString())
							.setLabel(userId)
							.build());
			
		}
		else if (currentEvent.getType() == StatEventType.KIOSKUSERLOGIN) {
			_tracker.send(new HitBuilders.EventBuilder()
							.setCategory(CATEGORY_ACCOUNT)
							.setAction(currentEvent.getType().toString())
							.setLabel(userId)
							.build());
			
		} else if (!TextUtils.isEmpty(currentEvent.getStatsInfo())) {
			// Fallback for any other type with non-empty stats info. timeSpent stays 0 when extra
			// infos are null or lack a "dur" key.
			int timeSpent = 0;
			if (currentEvent.getExtraInfos() != null && currentEvent.getExtraInfos().containsKey("dur")) {
				// The "dur" value must be a Long, or the cast throws ClassCastException out of
				// process; for example, 90000L is sent as the value 90000.
				timeSpent = ((Long) currentEvent.getExtraInfos().get("dur")).intValue();
			}
			
			// we get the issueId from GoogleStatSettings. If this value has not been defined, it will be replaced by the default one from StatEvent
			
			String issueId = googleSettings.getIssueId();
			
			if (TextUtils.isEmpty(issueId)){
				issueId = currentEvent.getIssueId();
			}
			
			_tracker.send(new HitBuilders.EventBuilder()
							.setCategory(issueId)
							.setAction(currentEvent.getType().toString())
							.setLabel(currentEvent.getStatsInfo())
							.setValue(timeSpent)
							.build());
		}
		
		// Returned for every branch, including types that sent nothing.
		return true;
	}

}
