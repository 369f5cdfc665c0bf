package com.ralvavan.dp.reader.engine;

/**
 * Process-wide switches of the reader engine. The debug flags are off; the debug bar toggles
 * some of them at run time, and the reader view sets LOW_PERF for slow devices.
 */
public abstract class ReaderEngineConstants
{
	/** Logs and checks meant for development. */
	public static boolean DEBUG_MODE = false;

	/** Debugging of web view elements. */
	public static boolean DEBUG_WEBVIEW = false;

	/** Draws the reading motions of guided reading. */
	public static boolean DEBUG_GUIDED_READING = false;

	/** Draws the focus of the navigation mask. */
	public static boolean DEBUG_MASK = false;

	/** Shows information about the enrichments of the pages. */
	public static boolean DEBUG_ENRICHMENTS_INFO = false;

	/** Logs the actions run by the elements. */
	public static boolean DEBUG_ACTIONS = false;

	/** Draws the bodies of physics elements. */
	public static boolean DEBUG_PHYSICS = false;

	/** Shows the menu bar even when the document disables it. */
	public static boolean DEBUG_FORCE_MENUBAR = false;

	/** Set for devices too slow for the full quality rendering. */
	public static boolean LOW_PERF = false;

	/**
	 * Folder of a document that holds its downloaded parts; the same folder as
	 * utils.zave.ZaveDownloadManager.ZAVE_PART_FOLDER, where the parts are unzipped.
	 */
	public static final String ZAVE_PART_FOLDER = ".zavePart";
}
