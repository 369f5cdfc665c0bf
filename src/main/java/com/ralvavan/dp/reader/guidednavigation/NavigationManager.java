/*
 * Base for navigation managers that holds only the RM navigation mode flag, which stays false
 * until setRMNavigationMode changes it.
 */
package com.ralvavan.dp.reader.guidednavigation;

import com.ralvavan.dp.reader.readingmotion.INavigationManager;

public abstract class NavigationManager implements INavigationManager {
	private static final String LOG_TAG = NavigationManager.class.getSimpleName();

	private boolean _isRMNavigationMode;

	public NavigationManager() {

	}

	@Override
	public void setRMNavigationMode(boolean activated) {
		_isRMNavigationMode = activated;
	}

	@Override
	public boolean isRMNavigationMode() {
		return _isRMNavigationMode;
	}
}
