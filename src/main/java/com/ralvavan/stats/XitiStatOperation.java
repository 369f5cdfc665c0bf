/*
 * Turns reader statistic events into Xiti tag URLs, which are sent by the WebStatOperation request
 * flow. For new events, createUrlRequest configures the shared XitiTagger from the settings,
 * builds a page or action tag URL by event type, and keeps it in xitiUrl. restoredData saves that
 * URL so a restored operation resends it unchanged.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.XitiStatSettings;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;
import com.backelite.stats.xiti.XitiTagger;

import java.util.HashMap;

public class XitiStatOperation extends WebStatOperation {

	private String xitiUrl;
	/**
	 * Static, so the XitiTagger singleton is reconfigured only when an operation arrives with
	 * settings that are not equal to the last ones applied.
	 */
	private static XitiStatSettings xitiSettings;
	
	private void initialize(Context context, StatSettings statSettings) {
		if (xitiSettings == null || !xitiSettings.equals(statSettings)) {
			// A null statSettings is stored but skips initialization, and a settings object of
			// another type throws ClassCastException.
			xitiSettings = (XitiStatSettings) statSettings;
			if (xitiSettings != null) {
				XitiTagger.getInstance().initialize(context,
						xitiSettings.getSubDomain(), 
						xitiSettings.getSiteId(),
						xitiSettings.getSubSiteId(), 
						false);
			}
		}
	}
	
	public XitiStatOperation(Context context, int tag, HashMap<String, Object> restoredEvent) {
		super(context, tag, restoredEvent);
	}

	public XitiStatOperation(Context context, StatEvent event, int tag, StatSettings statSettings) {
		super(context, event, tag, statSettings);
	}
	
	@Override
	protected String createUrlRequest() {
		// Stays empty for a restored map without "xitiUrl" and for other types that carry no stats
		// info.
		String url = "";
		
		if (restoredEvent != null) {
			if (restoredEvent.containsKey("xitiUrl")) {
				url = (String) restoredEvent.get("xitiUrl");
				this.xitiUrl = url;
			}
		} else {
			initialize(_context, currentSettings);
			
			if (currentEvent.getType() == StatEventType.READ || currentEvent.getType() == StatEventType.SUBLAYOUT){
				url = XitiTagger.getInstance().tagPage(currentEvent.getPageName(currentSettings.getPagePattern()));
				
			} else if (currentEvent.getType() == StatEventType.CONTENT_VIEW) {
				url = XitiTagger.getInstance().tagPage(currentEvent.getPageId());
			} else {
				if (!TextUtils.isEmpty(currentEvent.getStatsInfo())) {
					
					String issueId = xitiSettings.getIssueId();
					
					if (TextUtils.isEmpty(issueId)){
						issueId = currentEvent.getIssueId();
					}
					
					// Joins the issue id, type and stats info with semicolons; for example, issue
					// id "12", type text "T" and stats info "p3" give "12;T;p3".
					String actionLabel = String.format("%s;%s;%s", issueId, currentEvent.getType().toString(), currentEvent.getStatsInfo());
					url = XitiTagger.getInstance().tagAction(XitiTagger.ActionType.ACTION, actionLabel);
				}
			}
			
			// Kept so that restoredData can persist it; for a new event, restoredData stores null
			// under "xitiUrl" if it is called before this method.
			this.xitiUrl = url;
		}
		
		return url;
	}

	@Override
	protected void processResponse(HTTPRequest connection) {
	}

	@Override
	public HashMap<String, Object> restoredData() {
		HashMap<String, Object> map = super.restoredData();
		map.put("xitiUrl", xitiUrl);
		return map;
	}
	
	@Override
	public boolean restoreIfNoService() {
		return true;
	}
}
