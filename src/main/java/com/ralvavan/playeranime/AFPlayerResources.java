/*
 * Picks one set of menu icon paths per process from the screen density of the Activity's display
 * and serves them through getters. The singleton is built on the first synchronized getInstance
 * call; the Context passed then must be an Activity, and later calls ignore their argument. Low,
 * medium and high densities map to the 36, 48 and 72 file variants, and any other density falls
 * back to the 48 set.
 */
package com.ralvavan.playeranime;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class AFPlayerResources {

	private static AFPlayerResources _instance;
	
	// Menu			
	private String _pathIconGoTo;
	private String _pathIconScene;
	private String _pathIconInstructions;
	private String _pathIconPages;
	private String _pathIconSettings;
		
	private AFPlayerResources(Context c){		
		load(c);		
	}
	
	/**
	 * Once the instance exists, the Context given here is not used at all.
	 */
	public static synchronized AFPlayerResources getInstance(Context c){
		if(_instance == null){
			_instance = new AFPlayerResources(c);
		}
		
		return _instance;
	}
	
	private void load(Context c){
		
		// The context is cast to Activity to reach the window manager; any other Context throws
		// ClassCastException here.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity)c).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		switch (displaymetrics.densityDpi) {
		
		case DisplayMetrics.DENSITY_HIGH:
			loadForHighDensityScreen (c);
			break;
		
		case DisplayMetrics.DENSITY_LOW:
			loadForLowDensityScreen (c);
			break;
		
		case DisplayMetrics.DENSITY_MEDIUM:
			loadForMediumDensityScreen(c);
			break;
			
		// Any density not listed above, such as extra-high, gets the medium set.
		default:
			loadForMediumDensityScreen(c);
			break;
		}
		
	}
	
	/**
	 * Each density method sets all five paths and does not use its Context parameter.
	 */
	private void loadForLowDensityScreen(Context c) {
		_pathIconGoTo = "com/ralvavan/playeranime/ressources/ic_menu_goto_36.png";
		_pathIconScene = "com/ralvavan/playeranime/ressources/ic_menu_backplayer_36.png";
		_pathIconInstructions = "com/ralvavan/playeranime/ressources/ic_menu_instructions_36.png";
		_pathIconPages = "com/ralvavan/playeranime/ressources/ic_menu_pages_36.png";
		_pathIconSettings = "com/ralvavan/playeranime/ressources/ic_menu_settings_36.png";
	}
	
	private void loadForMediumDensityScreen(Context c) {
		_pathIconGoTo = "com/ralvavan/playeranime/ressources/ic_menu_goto_48.png";
		_pathIconScene = "com/ralvavan/playeranime/ressources/ic_menu_backplayer_48.png";
		_pathIconInstructions = "com/ralvavan/playeranime/ressources/ic_menu_instructions_48.png";
		_pathIconPages = "com/ralvavan/playeranime/ressources/ic_menu_pages_48.png";
		_pathIconSettings = "com/ralvavan/playeranime/ressources/ic_menu_settings_48.png";
	}
	
	private void loadForHighDensityScreen(Context c) {
		_pathIconGoTo = "com/ralvavan/playeranime/ressources/ic_menu_goto_72.png";
		_pathIconScene = "com/ralvavan/playeranime/ressources/ic_menu_backplayer_72.png";
		_pathIconInstructions = "com/ralvavan/playeranime/ressources/ic_menu_instructions_72.png";
		_pathIconPages = "com/ralvavan/playeranime/ressources/ic_menu_pages_72.png";
		_pathIconSettings = "com/ralvavan/playeranime/ressources/ic_menu_settings_72.png";
	}

	// Getters
	public String getPathIconGoTo() {
		return _pathIconGoTo;
	}

	public String getPathIconScene() {
		return _pathIconScene;
	}

	public String getPathIconInstructions() {
		return _pathIconInstructions;
	}

	public String getPathIconPages() {
		return _pathIconPages;
	}

	public String getPathIconSettings() {
		return _pathIconSettings;
	}
}
