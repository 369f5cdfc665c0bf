package com.ralvavan.dp.connection.listener;

/**
 * Listener interface for user rights update
 * 
 */
public interface UpdateUserRightsListener
{
	/**
	 * 
	 * @param updated true if user rights has been updated, false otherwise
	 */
	public void onUserRightsUpdated(boolean updated);
}
