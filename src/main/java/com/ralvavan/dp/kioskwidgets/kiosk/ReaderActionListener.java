package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * ReaderActionListener Interface that handle reader actions
 */
public interface ReaderActionListener {

	/**
	 * Start Reader callback
	 * @param kioskController the Kiosk Controller
	 * @param issue the issue to show
	 * @param isPreview preview mode
	 */
    public void onStartReader(KioskController kioskController, Issue issue, boolean isPreview);

}
