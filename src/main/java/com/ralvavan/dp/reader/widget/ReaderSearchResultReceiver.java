/*
 * Receives indexation result codes from a search service and turns the end and in-progress codes
 * into progress fractions for registered listeners, run on the activity's UI thread. Every code is
 * recorded as the last code and passed on to the search bar of the attached activity. Listeners
 * and bars hear nothing until setReaderActivity has been given a non-null activity, though codes
 * are still recorded.
 */
package com.ralvavan.dp.reader.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchView;
import com.ralvavan.dp.reader.sdk.SearchService;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReaderSearchResultReceiver extends ResultReceiver {

	/**
	 * It stays 0 until the first result arrives.
	 */
	private int _lastResultCode = 0;

	private ReaderActivity _readerActivity;

	private List<SearchService.IndexationListener> _listeners = new ArrayList<SearchService.IndexationListener>();

	public ReaderSearchResultReceiver(Handler handler) {
		super(handler);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		switch (resultCode) {
		// Code 1 reports full progress; its bundle holds no progress value.
		case KioskSearchIntentService.END_INDEXATION:
			dispatchProgress(1f);
			break;
		case KioskSearchIntentService.INDEXATION_IN_PROGRESS:
			int progress = 0;
			if (resultData != null)
				progress = resultData.getInt("AndroidRalvavan.IndexationInProgress", 0);
			// The bundle value is a percentage: 45 becomes 0.45f. A null bundle or a missing key
			// gives 0.
			dispatchProgress((float) progress / 100f);
			break;
		default:
			break;
		}

		// Stored before the UI is alerted, so a getLastResultCode() call made from the alert
		// already sees the new code.
		this._lastResultCode = resultCode;

		if (_readerActivity != null)
		{
			// The bar manager's old search bar takes priority; the glasspane search bar is used
			// only when there is no bar manager.
			if (_readerActivity.getReaderBarManager() != null)
				_readerActivity.getReaderBarManager().getSearchBarOld().alertIndexationInProgress(resultCode, resultData);
			else if (_readerActivity.getGlasspane() != null){

				// Feature ID 4 is looked up, and only a result that is a SearchBar gets the alert.
				Glasspane.GlasspaneBar bar = _readerActivity.getGlasspane().getBarByFeatureID(4);
				if (bar != null && bar instanceof SearchBar)
				{
					SearchBar searchBar = (SearchBar) bar;
					((SearchView) searchBar.getView()).alertIndexationInProgress(resultCode, resultData);
				}
			}
		}
	}
	
	/**
	 * Posts the listener loop to the UI thread, so listeners run there and not on the receiver's
	 * handler. Without an activity, the progress value is dropped.
	 */
	private void dispatchProgress(final float progress) {
		if (_readerActivity != null)
		{
			_readerActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					for (Iterator<SearchService.IndexationListener> iterator = _listeners.iterator(); iterator.hasNext();) {
						SearchService.IndexationListener listener = iterator.next();
						listener.onIndexationProgress(progress);
					}
				}
			});
		}
	}
	
	/**
	 * Returns 0 until onReceiveResult has run once.
	 */
	public int getLastResultCode() {
		return _lastResultCode;
	}

	public void setReaderActivity(ReaderActivity readerActivity) {
		this._readerActivity = readerActivity;
	}
	
	/**
	 * Duplicates are kept: a listener added twice is called twice, and each remove call takes out
	 * one occurrence.
	 */
	public void addIndexationListener(SearchService.IndexationListener listener) {
		_listeners.add(listener);
	}
	
	public void removeIndexationListener(SearchService.IndexationListener listener) {
		_listeners.remove(listener);
	}
}
