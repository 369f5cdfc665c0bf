/*
 * Sends reader statistic events to the MAT tracker as named events. The constructor builds the
 * tracker from the settings' advertiser id and conversion key and starts a session measurement.
 * process then fills one MATEvent with a date, sku or issue attributes, revenue and an item name,
 * and measures it. Operations cannot be rebuilt from restored data, because that constructor
 * always throws.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.MatStatSettings;
import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MatStatOperation extends StatOperation {

	public MobileAppTracker _tracker;
	public MatStatSettings _settings;

	public MatStatOperation(Context context, StatEvent event, int tag, StatSettings statSettings) {
		super(context, event, tag, statSettings);
		// statSettings must be a MatStatSettings or the cast throws ClassCastException.
		this._settings = (MatStatSettings) statSettings;

		// The tracker is set up per instance with the application context, and measureSession runs
		// on every construction, before any event is processed.
		_tracker = MobileAppTracker.init(context.getApplicationContext(), this._settings.getAdvertizerID(), this._settings.getConversionKey());
		_tracker.measureSession();
	}

	public MatStatOperation(Context context, int tag, HashMap<String, Object> restoredEvent) {
		super(context, tag, restoredEvent);
		// Always throws after the base constructor runs, since a restored map gives no settings to
		// build the tracker from.
		throw new UnsupportedOperationException("Not compatible, we need settings");
	}

	@Override
	protected Boolean process(String connection) throws Exception {

		// An empty user id becomes null rather than a placeholder.
		String userId = TextUtils.isEmpty(currentEvent.getUserId()) ? null : currentEvent.getUserId();
		_tracker.setUserId(userId);

		// The pattern-built page name is computed only when the event has a page id.
		String urlLabel = TextUtils.isEmpty(currentEvent.getPageId()) ? null : currentEvent.getPageName(currentSettings.getPagePattern());

		String eventName;

		if (urlLabel != null && (currentEvent.getType() != StatEventType.READ || currentEvent.getType() != StatEventType.SUBLAYOUT)) {
			eventName = urlLabel;
		} else {
			// Falls back to the event type name when no page label was derived.
			eventName = currentEvent.getType().toString();
		}

		MATEvent event = new MATEvent(eventName);
		Date date = currentEvent.getDate();
		if (date != null) {
			event.withDate1(currentEvent.getDate());
		}

		String sku = currentEvent.getSku();
		String issueID = currentEvent.getIssueId();

		// Attribute1 holds the sku when one is present; otherwise it holds the issue id, with the
		// issue name in attribute2.
		if (!TextUtils.isEmpty(sku)) {
			event.withAttribute1(sku);
		} else if (!TextUtils.isEmpty(issueID)) {
			event.withAttribute2(currentEvent.getIssueName());
			event.withAttribute1(issueID);
		}

		String itemPrice = currentEvent.getPrice();
		// Revenue and currency are set together, and only when the price parses. For example,
		// "abc" throws NumberFormatException, which is caught, and the event is then sent without
		// revenue.
		if (!TextUtils.isEmpty(itemPrice)) {
			try {
				double currencyValue = Double.parseDouble(itemPrice);
				event.withRevenue(currencyValue);
				event.withCurrencyCode(currentEvent.getCurrency());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String itemName = currentEvent.getItemName();
		if (!TextUtils.isEmpty(itemName)) {
			List<MATEventItem> itemList = new ArrayList<MATEventItem>();
			itemList.add(new MATEventItem(itemName));
			event.withEventItems(itemList);

			// The item name fills attribute2 only if it is still null, so an issue name set above
			// takes precedence.
			if (event.getAttribute2() == null) {
				event.withAttribute2(itemName);
			}
		}

		_tracker.measureEvent(event);

		// Always true once measureEvent returns.
		return true;
	}

}
