/*
 * Acts as a client for a publisher server, sending every call as an HTTP POST to one fixed URL and
 * reporting each result to a caller-supplied listener as a ConnectionError. connectWithUser must
 * succeed first: it runs a salt-then-connect handshake and stores the session token that all the
 * other public operations require. Without a token, those operations never touch the network and
 * report NoSessionError straight away. Every server reply passes through parseResponse, which
 * reduces the JSON to a status-derived error plus an optional data map that getAssets then walks.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.publisher.OnAllPurchasesResetListener;
import com.ralvavan.dp.connection.listener.publisher.OnAssetsRetrievedListener;
import com.ralvavan.dp.connection.listener.publisher.OnTestDeviceAddedListener;
import com.ralvavan.dp.connection.listener.publisher.OnTestDeviceRemovedListener;
import com.ralvavan.dp.connection.model.AssetInfo;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.AsyncHTTPRequest.AsyncHTTPRequestListener;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionHelperForPublisher {

	/**
	 * Passed to ConnectionErrorFactory and DeviceUtils, so errors and device ids are always built
	 * against this context.
	 */
	protected Context			_context;
	protected String			_avePublishingURL;
	
	/**
	 * Session token: null until a connect reply reports NoError, and nothing shown here clears it
	 * again, so one successful login covers every later call on this instance.
	 */
	protected String			_token;
	/**
	 * Gson instance that serializes the nested device maps into the JSON string sent as the
	 * "devices" parameter.
	 */
	private Gson				_jsonParser;

	/**
	 * Rejects a null URL at once, so every later request can use _avePublishingURL without
	 * checking it.
	 */
	public ConnectionHelperForPublisher(Context context, String avePublishingURL) {
		if(avePublishingURL == null) {
			throw new IllegalArgumentException("Null publishing URL, ffs.");
		}
		_context = context;
		_jsonParser = new Gson();
		_token = null;
		_avePublishingURL = avePublishingURL;

		// ConnectionGlobals.MARKET_TYPE_ID is static shared state, so the most recently
		// constructed helper sets it for the whole process: "4" when Build.MANUFACTURER contains
		// "Amazon", otherwise "2". Device registration, purchase reset and asset queries all send
		// this value.
		ConnectionGlobals.MARKET_TYPE_ID = "2";
		if (Build.MANUFACTURER.contains("Amazon")) {
			ConnectionGlobals.MARKET_TYPE_ID = "4";
		}
	}


	/**
	 * Two chained requests: "getSalt" fetches a salt, then "connect" sends the login with a salted
	 * hash and stores the token it returns. The listener is called exactly once on every path,
	 * synchronously when the input is empty and otherwise from a request callback.
	 */
	public void connectWithUser(final String login, String password, final OnConnectionEstablishedListener onConnectionEstablishedListener) {
		// An empty or null login or password is rejected before any network traffic, with the same
		// error a failed HTTP call would give.
		if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
			if (onConnectionEstablishedListener != null) {
				onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
			}
			return;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pattern", "getSalt");

		AsyncHTTPRequest request = new AsyncHTTPRequest(_avePublishingURL, AsyncHTTPRequest.HTTPRequestMethodType.POST, params, null, false);
		final String finalPassword = password;
		request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {
			public void onHTTPRequestSucceed(Object tag, HTTPRequest response) {
				ConnectionResponse connectionResponse = parseResponse(response);

				HashMap<String, Object> resultDict = connectionResponse.getDataMap();
				ConnectionErrorType status = connectionResponse.getConnectionError().getType();
				if(status == ConnectionErrorType.NoError) {
					String salt = (String) resultDict.get("salt");
					// Double hashing: the MD5 of the password is joined with the salt and hashed
					// again, so the plain password is never sent. The salt itself is sent too, so
					// the server can repeat the computation.
					String passMD5 = new String(CryptoUtils.md5(finalPassword));
					String encodePassword = new String(CryptoUtils.md5(passMD5 + salt));

					HashMap<String, Object> paramsRequest = new HashMap<String, Object>();
					paramsRequest.put("pattern", "connect");
					paramsRequest.put("login", login);
					paramsRequest.put("password", encodePassword);
					paramsRequest.put("salt", salt);
					paramsRequest.put("servicetype", "1");

					AsyncHTTPRequest request = new AsyncHTTPRequest(_avePublishingURL, AsyncHTTPRequest.HTTPRequestMethodType.POST, paramsRequest, null, true);
					request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {
						public void onHTTPRequestSucceed(Object tag, HTTPRequest response) {
							ConnectionResponse connectionResponse = parseResponse(response);
							HashMap<String, Object> resultDictConnect = connectionResponse.getDataMap();

							// The token is read from the nested "user" map only on NoError. On any
							// other status it stays as it was, and the listener still receives the
							// server's error.
							if(connectionResponse.getConnectionError().getType() == ConnectionErrorType.NoError) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> map = (HashMap<String, Object>) resultDictConnect.get("user");
								_token = (String) map.get("token");
							}

							if (onConnectionEstablishedListener != null) {
								onConnectionEstablishedListener.onConnectionEtablished(connectionResponse.getConnectionError());
							}
						}

						// A transport failure on the second request is reported the same way as
						// one on the first, so the caller cannot tell which step failed.
						public void onHTTPRequestFailed(Object tag, HTTPRequest response) {
							if (onConnectionEstablishedListener != null) {
								onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
							}
						}
					});
					request.execute();
				} else {
					if (onConnectionEstablishedListener != null) {
						onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(_context).getError(status));
					}
				}
			}

			public void onHTTPRequestFailed(Object tag, HTTPRequest response) {
				if (onConnectionEstablishedListener != null) {
					onConnectionEstablishedListener.onConnectionEtablished(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
				}
			}
		});
		request.execute();
	}

	/**
	 * Registers this device as a tester under the current session, and reports NoSessionError
	 * without sending anything when no token is held.
	 */
	public void addAsTestDevice(final OnTestDeviceAddedListener onTestDeviceAddedListener) {
		if (isUserConnected()) {
			ArrayList<Object> devicesArray = new ArrayList<Object>();

			HashMap<String, String> deviceMap = new HashMap<String, String>();
			deviceMap.put("udid", DeviceUtils.getOpenUDID(_context));
			deviceMap.put("id", ConnectionGlobals.MARKET_TYPE_ID);

			HashMap<String, Object> parentDeviceMap = new HashMap<String, Object>();
			parentDeviceMap.put("device", deviceMap);

			devicesArray.add(parentDeviceMap);

			HashMap<String, Object> devicesMap = new HashMap<String, Object>();
			devicesMap.put("devices", devicesArray);

			// Sends the payload as the JSON string
			// {"devices":[{"device":{"udid":<OpenUDID>,"id":<MARKET_TYPE_ID>}}]}, nested inside an
			// ordinary form parameter.
			String devicesString = _jsonParser.toJson(devicesMap);

			HashMap<String, Object> paramsRequest = new HashMap<String, Object>();
			paramsRequest.put("pattern", "publisher");
			paramsRequest.put("service", "addTester");
			paramsRequest.put("servicetype", "1");
			paramsRequest.put("token", _token);
			paramsRequest.put("devices", devicesString);

			AsyncHTTPRequest request = new AsyncHTTPRequest(_avePublishingURL, AsyncHTTPRequest.HTTPRequestMethodType.POST, paramsRequest, null, true);
			request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {
				// Only the status-derived error is passed on, because this listener takes no data.
				public void onHTTPRequestSucceed(Object tag, HTTPRequest httpRequest) {
					ConnectionResponse connectionResponse = parseResponse(httpRequest);
					if (onTestDeviceAddedListener != null) {
						onTestDeviceAddedListener.onTestDeviceAdded(connectionResponse.getConnectionError());
					}
				}

				public void onHTTPRequestFailed(Object tag, HTTPRequest response) {
					if (onTestDeviceAddedListener != null) {
						onTestDeviceAddedListener.onTestDeviceAdded(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
					}
				}
			});
			request.execute();
		}
		else {
			if (onTestDeviceAddedListener != null) {
				onTestDeviceAddedListener.onTestDeviceAdded(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.NoSessionError));
			}
		}
	}

	/**
	 * Mirror of addAsTestDevice: it builds the same single-device payload and changes only the
	 * service name to "removeTester", so the two must stay in step if the payload format changes.
	 */
	public void removeAsTestDevice(final OnTestDeviceRemovedListener onTestDeviceRemovedListener) {
		if (isUserConnected()) {
			ArrayList<Object> devicesArray = new ArrayList<Object>();

			HashMap<String, String> deviceMap = new HashMap<String, String>();
			deviceMap.put("udid", DeviceUtils.getOpenUDID(_context));
			deviceMap.put("id", ConnectionGlobals.MARKET_TYPE_ID);

			HashMap<String, Object> parentDeviceMap = new HashMap<String, Object>();
			parentDeviceMap.put("device", (Object) deviceMap);

			devicesArray.add(parentDeviceMap);

			HashMap<String, Object> devicesMap = new HashMap<String, Object>();
			devicesMap.put("devices", (Object) devicesArray);

			String devicesString = _jsonParser.toJson(devicesMap);

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pattern", "publisher");
			params.put("service", "removeTester");
			params.put("servicetype", "1");
			params.put("token", _token);
			params.put("devices", devicesString);

			AsyncHTTPRequest request = new AsyncHTTPRequest(_avePublishingURL, AsyncHTTPRequest.HTTPRequestMethodType.POST, params, null, true);
			request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {
				public void onHTTPRequestSucceed(Object tag, HTTPRequest httpRequest) {
					ConnectionResponse connectionResponse = parseResponse(httpRequest);
					if (onTestDeviceRemovedListener != null) {
						onTestDeviceRemovedListener.onTestDeviceRemoved(connectionResponse.getConnectionError());
					}
				}

				public void onHTTPRequestFailed(Object tag, HTTPRequest response) {
					if (onTestDeviceRemovedListener != null) {
						onTestDeviceRemovedListener.onTestDeviceRemoved(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
					}
				}
			});
			request.execute();
		} else {
			if (onTestDeviceRemovedListener != null) {
				onTestDeviceRemovedListener.onTestDeviceRemoved(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.NoSessionError));
			}
		}
	}

	/**
	 * Asks the server to run "purgeLibrary" for this device. The device is identified by plain
	 * "uid" and "deviceId" parameters here, not by the JSON "devices" string the tester calls use.
	 */
	public void resetAllPuchases(final OnAllPurchasesResetListener onAllPurchasesResetListener) {
		if (isUserConnected()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pattern", "publisher");
			params.put("service", "purgeLibrary");
			params.put("servicetype", "1");
			params.put("token", _token);
			params.put("uid", DeviceUtils.getOpenUDID(_context));
			params.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);

			AsyncHTTPRequest request = new AsyncHTTPRequest(_avePublishingURL, AsyncHTTPRequest.HTTPRequestMethodType.POST, params, null, true);
			request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {
				public void onHTTPRequestSucceed(Object tag, HTTPRequest response) {
					ConnectionResponse connectionResponse = parseResponse(response);
					if (onAllPurchasesResetListener != null) {
						onAllPurchasesResetListener.onAllPurchasesReset(connectionResponse.getConnectionError());
					}
				}

				public void onHTTPRequestFailed(Object tag, HTTPRequest response) {
					if (onAllPurchasesResetListener != null) {
						onAllPurchasesResetListener.onAllPurchasesReset(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
					}
				}
			});
			request.execute();
		} else {
			if (onAllPurchasesResetListener != null) {
				onAllPurchasesResetListener.onAllPurchasesReset(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.NoSessionError));
			}
		}
	}

	/**
	 * Fetches all assets and groups them by their "type" field. The listener gets null on a
	 * transport failure or a missing session, but a map (possibly empty) whenever the server
	 * answered.
	 */
	public void getAssets(final OnAssetsRetrievedListener onAssetsRetrievedListener) {
		if (isUserConnected()) {
			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("pattern", "asset");
			params.put("service", "getAll");
			params.put("servicetype", "1");
			params.put("token", _token);
			params.put("uid", DeviceUtils.getOpenUDID(_context));
			params.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);

			AsyncHTTPRequest request = new AsyncHTTPRequest(_avePublishingURL, AsyncHTTPRequest.HTTPRequestMethodType.POST, params, null, true);
			request.setAsyncHTTPRequestListener(new AsyncHTTPRequestListener() {
				public void onHTTPRequestSucceed(Object tag, HTTPRequest response) {
					ConnectionResponse connectionResponse = parseResponse(response);

					// Created before the status check so that a server-reported error still yields
					// an empty, non-null map.
					Map<String, List<AssetInfo>> assetsInfo = new HashMap<String, List<AssetInfo>>();
					if (connectionResponse.getConnectionError().getType() == ConnectionErrorType.NoError) {
						HashMap<String, Object> dataMap = connectionResponse.getDataMap();

						// parseResponse keeps the whole reply map when "data" is a list, which is
						// why the list is read from the "data" key again here.
						if (dataMap != null && dataMap.containsKey("data")) {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, Object>> assetsData = (ArrayList<HashMap<String, Object>>) dataMap.get("data");
							for (HashMap<String, Object> assetData : assetsData) {
								// Entries without both "type" and "assets" are skipped quietly.
								// For example,
								// [{"type":"a","assets":[{"asset":{...}}]},{"assets":[]}] produces
								// only the key "a".
								if (assetData.containsKey("assets") && assetData.containsKey("type")) {
									String assetType = (String) assetData.get("type");
									@SuppressWarnings("unchecked")
									ArrayList<HashMap<String, Object>> assetsList = (ArrayList<HashMap<String, Object>>) assetData.get("assets");

									if (assetsList != null) {
										List<AssetInfo> list = new ArrayList<AssetInfo>();
										for (HashMap<String, Object> map : assetsList) {
											// Each element wraps its fields under "asset".
											// Elements that AssetInfo.parseJSON turns into null
											// are dropped.
											AssetInfo asset = AssetInfo.parseJSON((Map<String, Object>) map.get("asset"));
											if (asset != null) {
												list.add(asset);
											}
										}
										// A type with no usable assets is left out of the map
										// rather than stored with an empty list. When two entries
										// share a type, the later one replaces the earlier.
										if (!list.isEmpty()) {
											assetsInfo.put(assetType, list);
										}
									}
								}
							}
						}
					}

					if (onAssetsRetrievedListener != null) {
						onAssetsRetrievedListener.onAssetsRetrieved(assetsInfo, connectionResponse.getConnectionError());
					}
				}

				public void onHTTPRequestFailed(Object tag, HTTPRequest response) {
					if (onAssetsRetrievedListener != null) {
						onAssetsRetrievedListener.onAssetsRetrieved(null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ConnectionCouldNotBeEstablishedError));
					}
				}
			});

			request.execute();
		} else {
			if (onAssetsRetrievedListener != null) {
				onAssetsRetrievedListener.onAssetsRetrieved(null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.NoSessionError));
			}
		}
	}


	// Internal
	private boolean isUserConnected() {
		// Checks only that a token is held locally. The server may still reject it, and that shows
		// up as the error in the reply.
		return (_token != null);
	}

	/**
	 * Turns a raw HTTP reply into a ConnectionResponse. A null body gives ServerError. Otherwise
	 * the numeric status picks the error type, the server message and HTTP code are attached to
	 * it, and data is kept only when the status equals the NoError code.
	 */
	private ConnectionResponse parseResponse(HTTPRequest response) {
		ConnectionResponse connectionResponse = new ConnectionResponse();

		String serverResponse = response.getResponseResult();
		if (serverResponse != null) {
			HashMap<String, Object> resultDict = parseJsonServerResponse(serverResponse);
			// Stays -1 whenever the status cannot be read. The -1 is then passed to
			// getConnectionErrorType, and because it never matches the NoError code, no data is
			// kept.
			int status = -1;
			ConnectionError connectionError;
			try {
				Object statusRaw = resultDict.get("status");
				// parseJsonServerResponse always stores the status as a String, so this branch is
				// the one taken for replies built there. A non-numeric string makes
				// Integer.valueOf throw, and the catch below turns that into ServerError.
				if (statusRaw instanceof String) {
					status = Integer.valueOf((String) statusRaw);
				}
				else if (statusRaw instanceof BigInteger) {
					status = ((BigInteger) statusRaw).intValue();
				}
				else {
					// Only logs the problem. Execution goes on with status -1 rather than failing.
					new RuntimeException("Status in server response cannot be parsed in " + ConnectionHelper.class).printStackTrace();
				}

				connectionError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.getConnectionErrorType(status));
			} catch (Exception e) {
				connectionError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ServerError);
				e.printStackTrace();
			}

			// Runs after the try block, so even a ServerError produced by the catch carries the
			// server message and HTTP response code.
			String message = (String) resultDict.get("message");
			connectionError.setAditionalMessage(message);
			connectionError.setHttpResponseCode(response.getHttpResponseCode());
			connectionResponse.setConnectionError(connectionError);

			HashMap<String, Object> jsonDataObject = null;
			Object data = resultDict.get("data");
			// Normalizes "data" into a map. A map is used as is. A list keeps the whole reply map
			// so callers find the list under "data". A non-empty string is wrapped as {"data":
			// string}. Any other value, including an empty string, leaves the data map null.
			if (status == ConnectionErrorType.NoError.getConnectionError()) {
				if (data != null) {
					if (data instanceof HashMap<?, ?>) {
						jsonDataObject = (HashMap<String, Object>) resultDict.get("data");
					} else if (data instanceof ArrayList<?>) {
						jsonDataObject = resultDict;
					} else if (data instanceof String) {
						if (!TextUtils.isEmpty((String) data)) {
							jsonDataObject = new HashMap<String, Object>();
							jsonDataObject.put("data", (String) data);
						}
					}

					connectionResponse.setDecryptedDataMap(jsonDataObject);
				}
			}
		} else {
			// A reply with no body text counts as ServerError and carries no data map.
			connectionResponse.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ServerError));
		}

		return connectionResponse;
	}

	/**
	 * Parses any JSON text into a map. An object becomes its converted key/value pairs, an array
	 * is wrapped under "data", and any other element is stored as the raw input string under
	 * "data".
	 */
	private HashMap<String, Object> dictionaryWithJSONString(String jsonString) {
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(jsonString);

		HashMap<String, Object> map;
		if (element.isJsonObject()) {
			JsonObject jsonObject = element.getAsJsonObject();
			map = createMapFromJsonObject(jsonObject);
		} else if (element.isJsonArray()) {
			JsonArray jsonArray = element.getAsJsonArray();
			map = createMapFromJsonArray(jsonArray);
		} else {
			map = createMapFromNotJsonObject(jsonString);
		}
		return map;
	}

	/**
	 * Converts each member with JSONUtils.getValueFromJsonElement, so nested values take whatever
	 * types that helper returns.
	 */
	private static HashMap<String, Object> createMapFromJsonObject(JsonObject jsonObject) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
			String key = entry.getKey();
			JsonElement value = entry.getValue();
			map.put(key, JSONUtils.getValueFromJsonElement(value));
		}

		return map;
	}

	private static HashMap<String, Object> createMapFromJsonArray(JsonArray jsonArray) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("data", JSONUtils.getValueFromJsonElement(jsonArray));

		return map;
	}

	private static HashMap<String, Object> createMapFromNotJsonObject(String string) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("data", string);

		return map;
	}

	/**
	 * Reduces a reply of the form {"result":{"status":"N","message":"..."},"data":...} to a flat
	 * map that always holds exactly "status", "message" and "data". A missing "result" or any
	 * parse error leaves status at -1 and message null.
	 */
	private static HashMap<String, Object> parseJsonServerResponse(String response) {
		HashMap<String, Object> output = new HashMap<String, Object>();

		int status = -1;
		String message = null;
		Object o = null;

		try {
			HashMap<String, Object> map = JSONUtils.dictionaryWithJSONString(response);
			HashMap<String, Object> result = (HashMap<String, Object>) map.get("result");

			// Read before "result" is inspected, so data still comes through when the status or
			// message cannot be parsed.
			o = map.get("data");

			if (result != null) {
				// Expects the status as a JSON string. Any other type makes the cast throw, which
				// is caught below and leaves status at -1.
				status = Integer.valueOf((String) result.get("status"));
				message = (String) result.get("message");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Stored as a String, so parseResponse must convert it back to an int, for example "-1"
		// becomes -1.
		output.put("status", String.valueOf(status));
		output.put("message", message);
		output.put("data", o);

		return output;
	}

}
