/*
 * Callback reporting only whether a user rights update succeeded, as a boolean.
 */
package com.ralvavan.dp.kioskkit.listener;

public interface KioskKitUpdateUserRightsListener
{
	void onUserRightsUpdated(boolean success);
}
