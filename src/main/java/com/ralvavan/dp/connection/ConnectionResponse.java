package com.ralvavan.dp.connection;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

/**
 * Holds the outcome of one request: the URL sent, the decrypted and encrypted maps parsed from the
 * reply, and the error if any. Every field starts null until a setter fills it.
 */
public class ConnectionResponse {
	/**
	 * The original url request
	 */
	private String _urlRequest = null;
	
	/**
	 * The Dictionary with informations associated with the keys parsed from the response content
	 */
	private HashMap<String, Object> _dataMap = null;
	
	/**
	 * The Dictionary with the encrypted data of the response
	 */
	private HashMap<String, Object> _cryptData = null;
	
	/**
	 * the type of error
	 */
	private ConnectionError _connectionErrorType = null;
	
	/**
	 * @return the connectionErrorType
	 */
	public ConnectionError getConnectionError()
	{
		return _connectionErrorType;
	}

	/**
	 * @param connectionError the connectionError to set
	 */
	public void setConnectionError(ConnectionError connectionError)
	{
		_connectionErrorType = connectionError;
	}
	
	public HashMap<String, Object> getDataMap()
	{
		return _dataMap;
	}
	
	/**
	 * Only replaces the reference; the caller's map is kept, not copied, so later changes to it
	 * show through getDataMap.
	 */
	public void setDecryptedDataMap(HashMap<String, Object> dataMap)
	{
		_dataMap = dataMap;
	}
	
	public void setEncryptedDataMap(HashMap<String, Object> encryptedData) {
		_cryptData = encryptedData;
	}
	
	public HashMap<String, Object> getEncryptedData() {
		return _cryptData;
	}
	
	public void setURLRequest(String urlRequest)
	{
		_urlRequest = urlRequest;
	}
	
	/**
	 * Getters of _urlRequest
	 * 
	 * @return a string representing the URL request
	 */
	public String getURLRequest()
	{
		return _urlRequest;
	}
}
