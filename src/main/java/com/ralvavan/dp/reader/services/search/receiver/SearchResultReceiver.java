/*
 * Forwards each result code and bundle delivered to this receiver from the search indexation
 * service to the indexation alerts of up to two search bars. Delivery goes through the handler
 * given at construction, or straight to the caller when that handler is null. Either manager may
 * be null, and the glasspane bar is only alerted when a bar is registered under the feature ID it
 * asks for.
 */
package com.ralvavan.dp.reader.services.search.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.ralvavan.dp.reader.ReaderBarManager;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchView;

/**
 * Custom {@link ResultReceiver} class that can receive some result from the Search Indexation Service.
 * 
 */
@SuppressLint("ParcelCreator")
public class SearchResultReceiver extends ResultReceiver
{
	private Glasspane _newBarManager;
	private ReaderBarManager _oldBarManager;

	public SearchResultReceiver(Handler handler, ReaderBarManager oldManger, Glasspane newManager)
	{
		super(handler);

		_oldBarManager = oldManger;
		_newBarManager = newManager;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		sendResultToSearchView(resultCode, resultData);
	}

	private void sendResultToSearchView(int resultCode, Bundle resultData)
	{
		// Each manager is checked on its own, so one result can reach both bars when both managers
		// are set.
		if (_oldBarManager != null)
		{
			_oldBarManager.getSearchBarOld().alertIndexationInProgress(resultCode, resultData);
		}
		if (_newBarManager != null)
		{
			// feature id 4 is the search bar
			Glasspane.GlasspaneBar bar = _newBarManager.getBarByFeatureID(4);
			if (bar != null)
			{
				// The casts assume the bar under this feature ID is a SearchBar whose view is a
				// SearchView.
				SearchBar search = (SearchBar) bar;
				((SearchView) search.getView()).alertIndexationInProgress(resultCode, resultData);
			}
		}

	}
}
