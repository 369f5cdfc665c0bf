/*
 * Process-wide mutable static values for comic paths, user ID and DRM state, defaulting to false
 * or null.
 */
package com.ralvavan.playerscreen;

public class AFGlobalConstantsPlayer {
	
	public static boolean isReleasePathComic = false;
	
	public static String dirPathComic = null;
	
	public static String reelDirPathComic = null;
	
	public static String userID = null;
	
	public static boolean isDRMActivated = false;
}
