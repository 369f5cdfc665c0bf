package com.ralvavan.dp.kioskwidgets.restore;

/**
 * Callback a restore source fires to ask its registered controllers to begin restoring purchases.
 */
public interface RestoreActionListener
{
	/**
	 * Called when there is a restore action.
	 */
	public void onRestoreActionHappened();
}
