package com.ralvavan.dp.kioskwidgets.restore;

/**
 * RestoreControllerListener
 */
public interface RestoreControllerListener
{
	/**
	 * Adds a restore action listener. Listens to actions to restore IN-App.
	 *
	 * @param listener {@link com.ralvavan.dp.kioskwidgets.restore.RestoreActionListener}
	 */
	public void addRestoreActionListener(RestoreActionListener listener);
	
	/**
	 * Remove a restore action listener.
	 *
	 * @param listener {@link com.ralvavan.dp.kioskwidgets.restore.RestoreActionListener}
	 */
	public void removeRestoreActionListener(RestoreActionListener listener);
	
	/**
     * Called when all transactions are finished.
     */
    public void onAllTransactionsFinished();
}
