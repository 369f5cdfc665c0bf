/*
 * Forwards analytics events to the ATTag tracking library. The constructor initialises ATTag from
 * three string resources, and each tracking method turns a DefaultAnalyticsEvent into ATParams
 * through one lazily built XitiAnalyticsTransformer. It then calls xt_sendTag on those params,
 * followed by ATTag.sendNow. Login and logout become an action click named by the event's ACTION
 * followed by its USER_ID. Generic events become an action click named by ACTION, with the page
 * set from VIEW_NAME when that property is present, and view events are dropped.
 */
package com.ralvavan.xitianalyticslibrary;

import android.content.Context;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.at.ATParams;
import com.at.ATTag;

public class XitiAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<XitiAnalyticsController.XitiAnalyticsTransformer> {

    protected Context _context;
    /**
     * Created on the first buildEventTransformer call and reused for every later event; as an
     * inner-class instance it is bound to this controller.
     */
    protected XitiAnalyticsTransformer _eventTransformer;

    protected ATTag attag;

	/**
	 * ATTag.init runs here, before any of this controller's tracking methods can be called; the
	 * subdomain, site ID and sub-site ID all come from string resources.
	 */
	public XitiAnalyticsController (Context context) {
		this._context = context;
		
		String subDomain = _context.getResources ().getString (R.string.xiti_analytics_default_subdomain);
		String siteId = _context.getResources ().getString (R.string.xiti_analytics_default_siteid);
		String subSiteId = _context.getResources ().getString (R.string.xiti_analytics_default_subsiteid);
		attag = ATTag.init(context, subDomain, siteId, subSiteId);
		
	}

    @Override
    public void sendView (DefaultAnalyticsEvent event) {
		// we don't use views
    }


    @Override
    public void trackLogin (DefaultAnalyticsEvent event) {
	    
	    // The click label is the ACTION plus USER_ID string from transformLogin, and the first
	    // xt_click argument is passed as an empty string.
	    ATParams atp = new ATParams();
	    atp.xt_click("", buildEventTransformer().transformLogin(event), ATParams.clicType.action);
	    atp.xt_sendTag();
	    ATTag.sendNow();
    }


    @Override
    public void trackLogOut (DefaultAnalyticsEvent event) {
	    // Logout reuses transformLogin, which yields the same string transformLogout would, since
	    // that method only delegates to it.
	    ATParams atp = new ATParams();
	    atp.xt_click("", buildEventTransformer().transformLogin(event), ATParams.clicType.action);
	    atp.xt_sendTag();
	    ATTag.sendNow();
    }


    @Override
    public void sendEvent (DefaultAnalyticsEvent event) {
		// transformEvent has already set the click from ACTION; the page is set only when
		// VIEW_NAME exists, so a missing view name leaves the page unset rather than passing null.
		ATParams atp = buildEventTransformer().transformEvent(event);
		if (event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME) != null)
			atp.setPage(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
	    atp.xt_sendTag();
	    ATTag.sendNow();
    }


    @Override
    public XitiAnalyticsTransformer buildEventTransformer () {
        // Built on first use without locking; every later call returns the same transformer.
        if (_eventTransformer == null)
            _eventTransformer = new XitiAnalyticsTransformer();
        return _eventTransformer;
    }

    public class XitiAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface{
        
        public String transformLogin(DefaultAnalyticsEvent event) {
	        // Joins the two properties with no separator: ACTION "login" and USER_ID "42" give
	        // "login42", and a null property appears as the text "null" through string
	        // concatenation.
	        return event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION) + event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID);
        }

        public String transformLogout(DefaultAnalyticsEvent event) {
	        return transformLogin(event);
        }

	    @Override
	    public ATParams transformViewEvent (DefaultAnalyticsEvent event) {
			// Produces params carrying only the page name taken from VIEW_NAME.
			ATParams atp = new ATParams();
			atp.setPage(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
		    return atp;
	    }

	    @Override
		public ATParams transformEvent(final DefaultAnalyticsEvent event) {
			ATParams atp = new ATParams();
			atp.xt_click("", event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION), ATParams.clicType.action);
			return atp;
		}

    }
}
