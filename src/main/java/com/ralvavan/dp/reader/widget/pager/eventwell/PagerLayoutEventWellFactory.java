package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * Usine fabriquant les event wells des pager layout.
 */
public class PagerLayoutEventWellFactory {


    /**
     * Création de l'eventwell du pagerlayout (EW spécifique à la navigation).
     * 
     * @param pagerLayout
     * @param eventType
     *            : type de navigation de la pageview
     * @return PagerLayoutEventWell
     */
    public static PagerLayoutEventWell getPagerlayoutEventWell(PagerLayout pagerLayout, AVEDocument.NavigationModeType eventType) {
	// NONE gets a well that ignores gestures; every other mode, including unknown ones, gets the
	// scroll well.
	PagerLayoutEventWell aew = null;
	if (eventType == AVEDocument.NavigationModeType.NONE) {
	    aew = new PagerLayoutNoEventWell(pagerLayout);
	} else if (eventType == AVEDocument.NavigationModeType.SWIPE) {
	    aew = new PagerLayoutScrollEventWell(pagerLayout);
	} else if (eventType == AVEDocument.NavigationModeType.TAB) {
	    aew = new PagerLayoutScrollEventWell(pagerLayout);
	} else if (eventType == AVEDocument.NavigationModeType.TAB_OVERLAY) {
	    aew = new PagerLayoutScrollEventWell(pagerLayout);
	} else if (eventType == AVEDocument.NavigationModeType.SCROLL) {
	    aew = new PagerLayoutScrollEventWell(pagerLayout);
	} else {
	    // Unknown values are logged and fall back to scroll instead of returning null, so callers
	    // never receive null.
	    Log.d("PagerLayoutEventWellFactory", "Unknow NavigationModeType, using 'scroll' as the default mode.");
	    aew = new PagerLayoutScrollEventWell(pagerLayout);
	}

	return aew;
    }

}
