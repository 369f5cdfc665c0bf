package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.Map;

/**
 * ComplexReaderActionListener Interface that handle reader actions
 */
public interface ComplexReaderActionListener extends ReaderActionListener {

	/**
	 * Start Reader callback
	 * @param kioskController the Kiosk Controller
	 * @param issue the issue to show
	 * @param isPreview preview mode
     * @param bundle the bundle
	 */
    public void onStartReader(KioskController kioskController,
    		Issue issue,
    		boolean isPreview,
    		Map<String, Object> bundle);

}
