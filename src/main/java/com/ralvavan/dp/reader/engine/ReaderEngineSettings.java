/*
 * Holds process-wide static settings for the reader engine: a mask switch and colour, plus paths
 * to asset files in a FangaAssets folder on external storage. The static initializer runs once, on
 * first use of the class. For each asset it builds the path, checks that the file exists, and sets
 * the field to null when it does not, so readers of these fields must handle null. Fonts that are
 * found are also collected into a map from font name to path.
 */
package com.ralvavan.dp.reader.engine;

import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.ralvavan.dp.reader.model.fanga.ComicsSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class ReaderEngineSettings
{
	public static boolean MASK_ENABLED = true;

	/**
	 * Alpha 225 of 255 makes this white about 88% opaque, so content under the mask stays faintly
	 * visible.
	 */
	public static int MASK_COLOR = Color.argb(225, 255, 255, 255);
	/**
	 * The absolute file path containing paneling datas.
	 */
	public static String PANELING_FILE_PATH = null;
	/**
	 * The absolute file path containing locales datas.
	 */
	public static String LOCALES_FILE_PATH = null;
	/**
	 * The absolute file path containing translation datas.
	 */
	public static String TRANSLATION_FILE_PATH = null;

	public static String FONT_FILE_PATH = null;

	/**
	 * After the initializer this map is never null. It holds only the fonts whose files exist,
	 * keyed by the names "comicneue" and "helsinki", and is empty when neither is found.
	 */
	public static Map<String, String>	FONT_FILES_PATH = null;

	/**
	 * Not assigned in this class, so it stays null until other code sets it.
	 */
	public static ComicsSettings COMICS_SETTINGS = null;

	private static final String LOG_TAG = "ReaderEngineSettings";
	
	static
	{		
		// The external storage directory is a File, and string concatenation turns it into its
		// path text before the fixed relative part is appended.
		LOCALES_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/locales.json";
		Log.i(LOG_TAG, "Checking file " + LOCALES_FILE_PATH + " as available locales file...");
		File file = new File(LOCALES_FILE_PATH);
		if(!file.exists())
		{
			Log.i(LOG_TAG, "File " + LOCALES_FILE_PATH + " not found as available locales file, setting null value.");
			LOCALES_FILE_PATH = null;
		}
		else
		{
			Log.i(LOG_TAG, "File " + LOCALES_FILE_PATH + " found as available locales file (" + file + ").");
		}
		
		PANELING_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/paneling.json";
		Log.i(LOG_TAG, "Checking file " + PANELING_FILE_PATH + " as paneling file...");
		file = new File(PANELING_FILE_PATH);
		if(!file.exists())
		{
			Log.i(LOG_TAG, "File " + PANELING_FILE_PATH + " not found as paneling file, setting null value.");
			PANELING_FILE_PATH = null;
		}
		else
		{
			Log.i(LOG_TAG, "File " + PANELING_FILE_PATH + " found as paneling file (" + file + ").");
		}

		TRANSLATION_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/fr.json";
		Log.i(LOG_TAG, "Checking file " + TRANSLATION_FILE_PATH + " as translation file...");
		file = new File(TRANSLATION_FILE_PATH);
		if(!file.exists())
		{
			Log.i(LOG_TAG, "File " + TRANSLATION_FILE_PATH + " not found as translation file, setting null value.");
			TRANSLATION_FILE_PATH = null;
		}
		else
		{
			Log.i(LOG_TAG, "File " + TRANSLATION_FILE_PATH + " found as translation file (" + file + ").");
		}

		FONT_FILES_PATH = new HashMap<String, String>();

		// FONT_FILE_PATH is reused as a working variable for each font check, so its value is only
		// meaningful for the most recent check.
		FONT_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/fonts/comicneue.ttf";
		Log.i(LOG_TAG, "Checking file " + FONT_FILE_PATH + " as font file...");
		file = new File(FONT_FILE_PATH);
		if(!file.exists())
		{
			Log.i(LOG_TAG, "File " + FONT_FILE_PATH + " not found as font file, setting null value.");
			FONT_FILE_PATH = null;
		}
		else
		{
			Log.i(LOG_TAG, "File " + FONT_FILE_PATH + " found as font file (" + file + ").");
			FONT_FILES_PATH.put("comicneue", FONT_FILE_PATH);
		}

		// This overwrites the comicneue result. Afterwards FONT_FILE_PATH holds the helsinki path
		// or null, and the comicneue path survives only in FONT_FILES_PATH.
		FONT_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/fonts/helsinki.ttf";
		Log.i(LOG_TAG, "Checking file " + FONT_FILE_PATH + " as font file...");
		file = new File(FONT_FILE_PATH);
		if(!file.exists())
		{
			Log.i(LOG_TAG, "File " + FONT_FILE_PATH + " not found as font file, setting null value.");
			FONT_FILE_PATH = null;
		}
		else
		{
			Log.i(LOG_TAG, "File " + FONT_FILE_PATH + " found as font file (" + file + ").");
			FONT_FILES_PATH.put("helsinki", FONT_FILE_PATH);
		}
	}
}
