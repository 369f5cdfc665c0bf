package com.ralvavan.utils;

/**
 * Global switch for debug logging.
 */
public class Debug {
	
	/**
	 * Mutable global flag, false by default.
	 */
	public static boolean LOGENABLED = false;
	
}
