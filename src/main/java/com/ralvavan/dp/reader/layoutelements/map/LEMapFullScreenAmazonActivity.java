/*
 * Shows a map layout element full screen on Amazon Maps, as a MapActivity. For as long as it
 * lives, it is the process's default uncaught exception handler: onCreate saves the previous
 * handler and installs itself, and onDestroy puts the previous one back. It reads only the
 * description extra, passes no saved bundle to the map, and sets no result on Back. Resume and
 * pause go to the map, and destroy releases it.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.geo.maps.MapActivity;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

public class LEMapFullScreenAmazonActivity extends MapActivity implements Thread.UncaughtExceptionHandler
{
	private LEMapDescription _layoutElemMapDesc;
	private LEMap _leMap;
	public final static String EXTRA_DESCRIPTION = "ExtraDescription";

	public final static int REQUEST_CODE_LEMAP = 6000;

	private Thread.UncaughtExceptionHandler _previousUncaughtExceptionHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The previous handler is kept so that uncaught exceptions can be passed on to it and it
		// can be restored in onDestroy.
		_previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(LEMapFullScreenAmazonActivity.this);

		Intent intent = getIntent();
		// With no extras, the description stays null and the map is built with a null description.
		if (intent != null && intent.getExtras() != null)
		{
			_layoutElemMapDesc = (LEMapDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);
		}

		_leMap = new LEMap(LEMapFullScreenAmazonActivity.this);

		_leMap.setLayoutElementDescription(_layoutElemMapDesc);
		_leMap.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_leMap.setFullScreenEnable(true);
		// No saved-instance bundle is given to the map before it loads.
		_leMap.loadManually();

		_leMap.getQuitFullScreenButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The quit button goes through the normal Back path; this activity sets no result
				// first.
				onBackPressed();

			}
		});

		setContentView(_leMap);
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		// MapActivity requires this answer; this map never shows a route.
		return false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		_leMap.destroy();

		// Restored only after the map is destroyed, so exceptions thrown during teardown still
		// reach this activity's handler.
		Thread.setDefaultUncaughtExceptionHandler(_previousUncaughtExceptionHandler);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		_leMap.onActivityResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		_leMap.onActivityPause();
	}

	/**
	 * Closes the activity on an uncaught exception, then hands it to the previous handler
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{

		Log.d("UncaughtExceptionHandler", "Exciting on uncaught exception in thread " + thread.getId() + " : " + ex.getMessage()
				+ ", the associated activity will be closed");
		ex.printStackTrace();
		// The activity is finished before the exception is handed on, so it closes even if the
		// previous handler ends the thread or the process.
		finish();
		_previousUncaughtExceptionHandler.uncaughtException(thread, ex);
	}
}
