/*
 * Abstract holder for education connection settings: an endpoint string and a metadata map, both
 * set to empty before a subclass parser fills them from a JSON string or an already parsed map.
 */
package com.ralvavan.dp.connection.education.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for education data such as tincan.
 * 
 *
 */
public abstract class EducationData {
	
	protected String _endpoint;
	protected Map<String, Object> _metaData;

	public EducationData() {
		
	    _endpoint = "";
	    _metaData = new HashMap<>();

	}
	
	/**
	 * Runs the no-arg constructor first so the endpoint and map exist before the subclass parser
	 * writes into them.
	 */
	public EducationData(final String data) {
		this();
		
		parseEducationData(data);
	}

	public EducationData(final Map educationDataMap) {
		this();
		
		parseEducationData(educationDataMap);
	}
	
	abstract void parseEducationData(final String data);
	abstract void parseEducationData(final Map<String, Object> educationDataMap);
	
	public String getEndpoint () { return _endpoint; }
	public void setEndpoint (final String endpoint) {
		_endpoint = endpoint;
	}

	public Map<String, Object> getMetaData(){ return _metaData; }
}
