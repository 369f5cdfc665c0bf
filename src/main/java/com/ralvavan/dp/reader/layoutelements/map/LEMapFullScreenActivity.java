/*
 * Shows a map layout element full screen and hands its state back to the caller. onCreate reads a
 * map description and an optional camera position from the intent, builds an LEMap that fills the
 * parent, loads it, and makes its quit button act as Back. Resume and pause go to the map, and
 * destroy releases it. On Back, a RESULT_OK intent carries the same description and the map's
 * current camera position.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.utils.exception.AQReportableActivity;

/**
 * Full screen map activity
 */
public class LEMapFullScreenActivity extends AQReportableActivity
{

	private LEMapDescription _layoutElemMapDesc;
	private LEMap _leMap;

	public final static String EXTRA_DESCRIPTION = "ExtraDescription";
	public final static String EXTRA_CAMERA_POSITION = "ExtraCameraPosition";
	private MapCameraPosition _mapCameraPosition;
	public final static int REQUEST_CODE_LEMAP = 6000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// With no extras, the description and the camera position both stay null, and the null
		// description is still given to the map.
		if (intent != null && intent.getExtras() != null)
		{
			_layoutElemMapDesc = (LEMapDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);
			_mapCameraPosition = (MapCameraPosition) intent.getSerializableExtra(EXTRA_CAMERA_POSITION);

		}

		_leMap = new LEMap(LEMapFullScreenActivity.this);
		_leMap.setLayoutElementDescription(_layoutElemMapDesc);
		_leMap.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_leMap.setFullScreenEnable(true);
		// savedInstanceState is null on first creation, so the map gets a null bundle then.
		_leMap.setBundle(savedInstanceState);
		// The description, layout params, full-screen flag and bundle are all set before the map
		// is loaded.
		_leMap.loadManually();

		_leMap.getQuitFullScreenButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		setContentView(_leMap);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		_leMap.onActivityResume();

		// The field is never updated after onCreate, so every resume moves the camera back to the
		// position passed in the intent.
		if (_mapCameraPosition != null)
		{
			_leMap.updateMap(_mapCameraPosition);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		_leMap.onActivityPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		_leMap.destroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onBackPressed()
	{
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setResult();
		super.onBackPressed();
	}

	private void setResult()
	{
		Intent i = new Intent();
		i.putExtra(EXTRA_DESCRIPTION, _layoutElemMapDesc);
		// The caller gets back the same description it sent, plus wherever the camera is now.
		i.putExtra(EXTRA_CAMERA_POSITION, _leMap.getCameraPosition());
		setResult(Activity.RESULT_OK, i);
	}

}
