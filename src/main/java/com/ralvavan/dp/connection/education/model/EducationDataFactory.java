/*
 * Turns a JSON string into education settings. The text is parsed with Gson into a map, and only a
 * "tincan-lrs" entry yields a TincanData, which is built from that nested map.
 */
package com.ralvavan.dp.connection.education.model;

import android.text.TextUtils;

import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Factory to create the good education data type
 * 
 *
 */
public class EducationDataFactory {
	
	public static EducationData createEducationData (final String educationData) {
		
		EducationData educationDataToReturn = null;
		
		// Empty text or the literal word null returns null without parsing. JSON without a
		// tincan-lrs key also gives null.
		if (!TextUtils.isEmpty(educationData) && !educationData.equals("null")) {
			JsonElement rootElement = new JsonParser().parse(educationData);
			JsonObject jsonObject = rootElement.getAsJsonObject();
			Map<String, Object> metadatas = JSONUtils.createMapFromJsonObject(jsonObject);
			
			if (metadatas != null && metadatas.get("tincan-lrs") != null) {
				educationDataToReturn = new TincanData((Map) metadatas.get("tincan-lrs"));
			}
			
		}
		
		return educationDataToReturn;
	}
}
