/*
 * Parses tincan LRS settings. A JSON string is first turned into a map. The endpoint, user name,
 * password and enabled flag are then read from fixed keys, and every other non-null entry is
 * copied into the inherited metadata map. Both parse methods run from the base-class constructor,
 * so these fields are filled during construction.
 */
package com.ralvavan.dp.connection.education.model;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Specific {@link EducationData} for the tincan LRS
 * 
 * 
 */
public class TincanData extends EducationData {
	
	protected String _password;
	protected String _userName;
	protected boolean _enable;

	public final static String TINCAN_ENDPOINT_PARAMS = "endpoint";
	public final static String TINCAN_USERNAME_PARAMS = "username";
	public final static String TINCAN_PASSWORD_PARAMS = "password";
	public final static String TINCAN_ENABLE_PARAMS = "enabled";

	public TincanData() {
		super();
	}

	public TincanData(String data) {
		// auto call by super constructor
		super(data);

	}

	public TincanData(Map educationDataMap) {
		super(educationDataMap);
	}

	@Override
	void parseEducationData(final String data) {
		// Converts the text into a map with the same helper the factory uses, then hands it to the
		// map parser.
		JsonElement rootElement = new JsonParser().parse(data);
		JsonObject jsonObject = rootElement.getAsJsonObject();
		Map<String, Object> eductionDataMap = JSONUtils.createMapFromJsonObject(jsonObject);

		parseEducationData(eductionDataMap);
	}

	@Override
	void parseEducationData(final Map<String, Object> educationDataMap) {

		// Check for null data
		if (educationDataMap == null || educationDataMap.isEmpty()) {
			// A null or empty map keeps the defaults: an empty endpoint and metadata, a null user
			// name and password, and enabled set to false.
			return;
		}

		// A key that is absent falls back to an empty string, or to false for the enabled flag.
		_endpoint = CollectionsUtils.optStringFromMap(educationDataMap, TINCAN_ENDPOINT_PARAMS, "");
		_userName = CollectionsUtils.optStringFromMap(educationDataMap, TINCAN_USERNAME_PARAMS, "");
		_password = CollectionsUtils.optStringFromMap(educationDataMap, TINCAN_PASSWORD_PARAMS, "");
		_enable = CollectionsUtils.optBooleanFromMap(educationDataMap, TINCAN_ENABLE_PARAMS, false);

		for (Map.Entry<String, Object> entry : educationDataMap.entrySet()) {
			addMapEntry(entry.getKey(), entry.getValue());
		}
	}
	
	private void addMapEntry(String key, Object value) {

		if (key == null || value == null) {
			return;
		}

		// The four known keys stay out of the metadata, so {endpoint: x, course: c} gives metaData
		// {course: c}.
		if (key.equals(TINCAN_ENDPOINT_PARAMS) || key.equals(TINCAN_USERNAME_PARAMS)
				|| key.equals(TINCAN_PASSWORD_PARAMS) || key.equals(TINCAN_ENABLE_PARAMS)) {
			return;
		}

		_metaData.put(key, value);

	}

	public boolean isEnable () {
		return _enable;
	}
	
	public void setEnable (final boolean enable) {
		_enable = enable;
	}
	
	
	public String getPassword () { return _password; }
	public void setPassword (final String password) {
		_password = password;
	}
	
	public String getUserName () { return _userName; }
	public void setUserName (final String userName) {
		_userName = userName;
	}

}
