/*
 * Pulls the last dash-separated part out of a comics annotation id.
 */
package com.ralvavan.dp.reader;

public class ReaderComicsUtil {

	
	/**
	 * "a-b-17" gives "17", and an id with no dash comes back whole.
	 */
	public static String getNumberFromComicsAnnotationId(String annotationId) {
		String[] subStrings = annotationId.split("-");
		return subStrings.length > 0 ? subStrings[subStrings.length-1] : null;
	}
	
}
