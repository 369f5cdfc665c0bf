package com.ralvavan.dp.kioskwidgets.restore;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class helps to restore IN-App.
 */
public class RestoreController extends KioskController implements RestoreActionListener
{
	/** The restore controller listener. */
	protected CopyOnWriteArrayList<RestoreControllerListener> _restoreControllerListener;
	
	/**
	 * Instantiates a new restore controller.
	 *
	 * @param context the context
	 */
	public RestoreController(Context context)
	{
		super(context);
		_restoreControllerListener = new CopyOnWriteArrayList<RestoreControllerListener>();
	}
	
	
	/**
	 * Adds a new restore controller event listener.
	 *
	 * @param restoreControllerListener the restore controller listener
	 */
	public void addRestoreControllerListener(RestoreControllerListener restoreControllerListener)
	{
		// This controller registers itself as the action listener even when the listener is
		// already in the list, so a repeated add may register it twice with the same source.
		restoreControllerListener.addRestoreActionListener(this);
		if (!_restoreControllerListener.contains(restoreControllerListener))
			_restoreControllerListener.add(restoreControllerListener);
	}
	
	/**
	 * Removes a restore controller event listener.
	 *
	 * @param restoreControllerListener the restore controller listener
	 */
	public void removeRestoreControllerListener(RestoreControllerListener restoreControllerListener)
	{
		// Unregisters from the source before dropping the listener, so the source stops triggering
		// restores for this controller.
		restoreControllerListener.removeRestoreActionListener(this);
		if (_restoreControllerListener.contains(restoreControllerListener))
			_restoreControllerListener.remove(restoreControllerListener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController#onStart()
	 */
	@Override
	public void onStart()
	{
		// DO NOTHING
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController#onResume()
	 */
	@Override
	public void onResume()
	{
		// DO NOTHING
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController#onPause()
	 */
	@Override
	public void onPause()
	{
		// DO NOTHING
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.dp.kioskwidgets.kiosk.KioskController#onStop()
	 */
	@Override
	public void onStop()
	{
		// DO NOTHING
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.dp.kioskwidgets.restore.RestoreActionListener#onRestoreActionHappened()
	 */
	@Override
	public void onRestoreActionHappened()
	{
		// Start restore the transcations / purchases
		restoreInAppTransactions();
	}
	
	/**
	 * Restore the list of in-app transactions.
	 */
	private void restoreInAppTransactions()
	{
        // Touch stays locked until onRestoreFinished runs; any path that never reports finished
        // leaves the screen locked.
        TouchLocker.getInstance().lock();

		// The cast requires _context to be an Activity, otherwise it throws ClassCastException. No
		// confirmation dialog is shown here.
		RestoreManager.getInstance(_context).startRestoreWithoutQuestion((Activity)_context, new RestoreManager.RestoreListener()
        {
			@Override
			public void onRestoreFinished()
			{
				// Unlock comes first so the screen is usable again even if the library request or
				// a listener throws.
				TouchLocker.getInstance().unlock();
				
				// Request user library
                _kkController.requestUserLibrary();

                // Listeners learn the restore ended only after the user library request has been
                // issued.
                performOnAllTransactionsFinished();
			}
		});
	}

	/**
	 * fire onAllTransactionsFinished event
	 */
	private void performOnAllTransactionsFinished()
	{
		// Iterating the copy-on-write list tolerates listeners removing themselves inside the
		// callback.
		for (RestoreControllerListener restoreListener : _restoreControllerListener)
			restoreListener.onAllTransactionsFinished();
	}
}
