/*
 * Builds and queues the account web-service requests: creating an account, looking up a user,
 * linking and unlinking the device, fetching account metadata, updating rights and resetting a
 * password. The convenience overloads wrap their arguments in an Account and delegate to a fuller
 * overload. The other methods build a CCDictRequestBuilder.Controller whose buildData fills the
 * dictionary from getDefaultDataToEncrypt, encodes it with encodeStringWithInfo and stores the
 * result under "data" in the default map for one CCService. Every request targets the
 * certificate's core URL, requires a session and is handed to the shared ConnectionManager.
 * Results reach the caller's Callback with a null payload, and link, unlink and metadata responses
 * also update the connection manager's UserData.
 */
package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.WebUtils;

import java.util.Map;

public class AccountRequestManager extends RequestManager {

	public AccountRequestManager(@NonNull final ConnectionManager connectionManager) {
		super(connectionManager);
	}

	/**
	 * Shortest form: the Account is built from user and password only, and no metadata is sent.
	 */
	public void createAccountWithUser(@NonNull final String user, @Nullable String password, final boolean checkMailFormat, @NonNull final Callback<Void> callback) {
		final Account account = new Account(user, password);
		createAccountWithUser(account, null, checkMailFormat, callback);
	}

	public void createAccountWithUser(@NonNull final String user, @Nullable String password, @NonNull Account.ConnectionType connectionType, final boolean checkMailFormat, @NonNull final Callback<Void> callback) {
		final Account account = new Account(user, password, connectionType);
		createAccountWithUser(account, null, checkMailFormat, callback);
	}

	public void createAccountWithUser(@NonNull final String user, @Nullable String password, @NonNull Account.ConnectionType connectionType, @Nullable final Map<String, Object> metadata, final boolean checkMailFormat, @NonNull final Callback<Void> callback) {
		final Account account = new Account(user, password, connectionType);
		createAccountWithUser(account, metadata, checkMailFormat, callback);
	}

	/**
	 * Input is validated before any request is built. If validation fails, the callback fires at
	 * once with request code 0 and a BadParameterError for status 400, and nothing is queued.
	 */
	public void createAccountWithUser(@NonNull final Account account, @Nullable final Map<String, Object> metadata, final boolean checkMailFormat, @NonNull final Callback<Void> callback) {

		final boolean isMailValid;
		// With format checking on, the mail must pass WebUtils.validateEmail; with it off, any
		// non-empty mail is accepted.
		if (checkMailFormat) {
			isMailValid = WebUtils.validateEmail(account.getMail());
		}
		else {
			isMailValid = !TextUtils.isEmpty(account.getMail());
		}

		// A password is required only for non-OAuth connection types. An empty password with an
		// OAuth type counts as valid, while an empty password with any other type fails.
		final boolean isPasswordValid = !(TextUtils.isEmpty(account.getPassword()) && !account.getConnectionType().isOAuth());

		if (isMailValid && isPasswordValid) {

			final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
				@Override
				public Map<String, Object> buildData() {
					Map<String, Object> tmpDictionary = getDefaultDataToEncrypt();
					tmpDictionary.put("email", account.getMail());
					tmpDictionary.put("connectionType", account.getConnectionType().getKey());

					// Metadata travels inside the encoded payload under "metadatas" only when the
					// caller supplies it.
					if (metadata != null) {
						tmpDictionary.put("metadatas", metadata);
					}

					// A null or empty password is left out of the payload rather than sent blank,
					// which is how OAuth accounts without a password pass through.
					if (!TextUtils.isEmpty(account.getPassword())) {
						tmpDictionary.put("password", account.getPassword());
					}

					final String encodedData = encodeStringWithInfo(tmpDictionary);

					final Map<String, Object> dict = getDefaultDataMap(CCService.ACCOUNT_CREATE);
					dict.put("data", encodedData);
					return dict;
				}

				@Override
				public void onResponse(int requestCode, Map<String, Object> response) {
					// Success carries no data; only the request code and NO_ERROR are forwarded.
					callback.callback(null, requestCode, ConnectionError.NO_ERROR);
				}

				@Override
				public void onError(int errorCode, ConnectionError error) {
					// handleError runs before the caller is notified, so shared error handling
					// always happens first.
					handleError(error);
					callback.callback(null, errorCode, error);
				}
			};

			final String baseUrl = _connectionManager.getCertificate().getCoreUrl();
			// The debug label joins the method name, the account's simple string and the metadata;
			// it is not part of the payload.
			final String debugName = join("createAccountWithUser", account.toSimpleString(), metadata);

			final CCRequest request = new CCDictRequestBuilder(_connectionManager)
					.setBaseUrl(baseUrl)
					.setController(controller)
					.setDebugName(debugName)
					.setSessionRequired(true)
					.setFlags(Callback.FLAG_WEBSERVICE)
					.build();

			// The request is handed to the connection manager, and its outcome reaches the caller
			// only through the controller's onResponse or onError.
			_connectionManager.add(request);

		}
		else {
			final ConnectionError error = _connectionManager.getErrorFactory()
					.getError(ConnectionError.ConnectionErrorType.BadParameterError, 400);

			callback.callback(null, 0, error);
		}
	}

	/**
	 * Falls back to AvePublishingType when the caller gives no connection type.
	 */
	public void lookupUser(final String user, final Callback<Void> callback) {
		lookupUser(user, Account.ConnectionType.AvePublishingType, callback);
	}

	/**
	 * Sends the mail and connection-type key without any password. The response body is ignored,
	 * and only success or error is reported.
	 */
	public void lookupUser(final String user, Account.ConnectionType connectionType, final Callback<Void> callback) {

		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> tmpDictionary = getDefaultDataToEncrypt();
				tmpDictionary.put("email", user);
				tmpDictionary.put("connectionType", connectionType.getKey());

				final String encodedData = encodeStringWithInfo(tmpDictionary);

				final Map<String, Object> dict = getDefaultDataMap(CCService.ACCOUNT_LOOKUP);
				dict.put("data", encodedData);

				return dict;
			}

			@Override
			public void onResponse(int requestCode, Map<String, Object> response) {
				callback.callback(null, requestCode, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int errorCode, ConnectionError error) {
				handleError(error);
				callback.callback(null, errorCode, error);
			}
		};

		final String baseUrl = _connectionManager.getCertificate().getCoreUrl();
		final String debugName = join("lookupUser", user, connectionType);

		final CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(baseUrl)
				.setController(controller)
				.setDebugName(debugName)
				.setSessionRequired(true)
				.setFlags(Callback.FLAG_WEBSERVICE)
				.build();

		_connectionManager.add(request);
	}

	public void linkDeviceWithUser(@NonNull final String user, @Nullable final String password, @NonNull final Callback<Void> callback) {
		final Account account = new Account(user, password);
		linkDeviceWithUser(account, callback);
	}

	public void linkDeviceWithUser(@NonNull final String user, @Nullable final String password, Account.ConnectionType connectionType, @NonNull final Callback<Void> callback) {
		final Account account = new Account(user, password, connectionType);
		linkDeviceWithUser(account, callback);
	}

	/**
	 * The SAML Account comes from the boolean constructor, while the SAML response string is
	 * passed separately and sent as externalData.
	 */
	public void linkDeviceWithUserForSamlConnection(@NonNull final String samlResponse, @NonNull final Callback<Void> callback) {
		final Account account = new Account(true);
		linkDeviceWithUser(account, samlResponse, callback);
	}

	/**
	 * Links this device to the account. On success, it replaces the stored Account in UserData
	 * with one copied from the given account plus server metadata, then saves it.
	 */
	public void linkDeviceWithUser(@NonNull final Account account, @Nullable final String samlResponse, @NonNull final Callback<Void> callback) {
		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				final Map<String, Object> tmpDictionary = getDefaultDataToEncrypt();
				tmpDictionary.put("email", account.getMail());

				// Unlike the create and unlink requests, any non-null password is sent here,
				// including an empty one.
				if (account.getPassword() != null) {
					tmpDictionary.put("password", account.getPassword());
				}

				// externalData is attached only when a SAML response is given and the account
				// reports isSamlConnected; onResponse checks the same two conditions.
				if (!TextUtils.isEmpty(samlResponse) && account.isSamlConnected()) {
					tmpDictionary.put("externalData", samlResponse);
				}

				tmpDictionary.put("connectionType", account.getConnectionType().getKey());

				final String encodedData = encodeStringWithInfo(tmpDictionary);

				final Map<String, Object> dict = getDefaultDataMap(CCService.ACCOUNT_LINK);
				dict.put("data", encodedData);
				return dict;
			}

			@Override
			public void onResponse(int requestCode, Map<String, Object> response) {
				String metaString = null;

				// Metadata is kept only when the response holds a String under "metadata";
				// otherwise the rebuilt account gets null metadata.
				if (response != null) {
					final Object meta = response.get("metadata");
					if (meta != null && meta instanceof String) {
						metaString = (String) (meta);
					}
				}

				Account.Builder builder = new Account.Builder()
						.setAccount(account)
						.setMetadata(metaString);

				// For SAML links, a String "identifier" from the response replaces the mail in the
				// stored account.
				if (!TextUtils.isEmpty(samlResponse) && account.isSamlConnected() && response != null) {
					final Object id = response.get("identifier");
					if (id != null && id instanceof String) {
						builder = builder.setMail((String) (id));
					}
				}

				final Account newAccount = builder.build();
				// The account is set before save, so the persisted user data contains the new
				// account and its metadata.
				_connectionManager.getUserData().setAccount(newAccount);
				_connectionManager.getUserData().save();

				callback.callback(null, requestCode, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int errorCode, ConnectionError error) {
				handleError(error);
				callback.callback(null, errorCode, error);
			}
		};

		final String baseUrl = _connectionManager.getCertificate().getCoreUrl();
		final String debugName = join("linkDeviceWithUser", account.toSimpleString());

		final CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(baseUrl)
				.setController(controller)
				.setDebugName(debugName)
				.setSessionRequired(true)
				.setFlags(Callback.FLAG_WEBSERVICE)
				.build();

		_connectionManager.add(request);
	}

	/**
	 * Non-SAML form: a null samlResponse means externalData is never sent and the mail is never
	 * overwritten.
	 */
	public void linkDeviceWithUser(@NonNull final Account account, @NonNull final Callback<Void> callback) {
		linkDeviceWithUser(account, null, callback);
	}

	public void unlinkDeviceWithUser(@NonNull final String user, @Nullable final String password, @NonNull final Callback<Void> callback) {
		final Account account = new Account(user, password);
		unlinkDeviceWithUser(account, callback);
	}

	public void unlinkDeviceWithUser(@NonNull final String user, @Nullable final String password, @NonNull Account.ConnectionType connectionType, @NonNull final Callback<Void> callback) {
		final Account account = new Account(user, password, connectionType);
		unlinkDeviceWithUser(account, callback);
	}

	/**
	 * Unlinks the device. UserData is reset whether the server reports success or an error.
	 */
	public void unlinkDeviceWithUser(@NonNull final Account account, @NonNull final Callback<Void> callback) {
		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> tmpDictionary = getDefaultDataToEncrypt();
				tmpDictionary.put("email", account.getMail());

				if (!TextUtils.isEmpty(account.getPassword())) {
					tmpDictionary.put("password", account.getPassword());
				}

				tmpDictionary.put("connectionType", account.getConnectionType().getKey());

				final String encodedData = encodeStringWithInfo(tmpDictionary);

				final Map<String, Object> dict = getDefaultDataMap(CCService.ACCOUNT_UNLINK);
				dict.put("data", encodedData);
				return dict;
			}

			@Override
			public void onResponse(int requestCode, Map<String, Object> response) {
				// UserData Update connectivity information
				_connectionManager.getUserData().reset();

				// If the response carries a "token", it becomes the new session token and is
				// saved. Without a token, save is not called here.
				final String token = CollectionsUtils.optStringFromMap(response, "token", null);

				if (token != null) {
					_connectionManager.getUserData().setSessionToken(token);
					_connectionManager.getUserData().save();
				}

				callback.callback(null, requestCode, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int errorCode, ConnectionError error) {
				// After shared error handling, local user data is reset too, so a failed unlink
				// still resets local state.
				handleError(error);

				// UserData Reset
				_connectionManager.getUserData().reset();

				callback.callback(null, errorCode, error);
			}
		};

		final String baseUrl = _connectionManager.getCertificate().getCoreUrl();
		final String debugName = join("unlinkDeviceWithUser", account.toSimpleString());

		final CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(baseUrl)
				.setController(controller)
				.setDebugName(debugName)
				.setSessionRequired(true)
				.setFlags(Callback.FLAG_WEBSERVICE)
				.build();

		_connectionManager.add(request);

	}

	/**
	 * Sends an otherwise empty payload to ACCOUNT_METADATA and merges the returned metadata into
	 * the stored account.
	 */
	public void requestAccountMetadata(final Callback<Void> callback) {
		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> tmpDictionary = getDefaultDataToEncrypt();

				final String encodedData = encodeStringWithInfo(tmpDictionary);

				final Map<String, Object> dict = getDefaultDataMap(CCService.ACCOUNT_METADATA);
				dict.put("data", encodedData);

				return dict;
			}

			@Override
			public void onResponse(int flags, Map<String, Object> response) {
				// The metadata string is read from "data". When it is absent, the stored account
				// is left untouched but the callback still reports success.
				final String metaString = CollectionsUtils.optStringFromMap(response, "data", null);

				if (metaString != null) {

					// A copy of the current account with only its metadata replaced is set and
					// saved.
					final Account account = new Account.Builder()
							.setAccount(_connectionManager.getUserData().getAccount())
							.setMetadata(metaString)
							.build();
					_connectionManager.getUserData().setAccount(account);
					_connectionManager.getUserData().save();
				}

				callback.callback(null, flags, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int errorCode, ConnectionError error) {
				handleError(error);

				callback.callback(null, errorCode, error);
			}
		};

		final String baseUrl = _connectionManager.getCertificate().getCoreUrl();
		final String debugName = join("requestAccountMetadata");

		final CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(baseUrl)
				.setController(controller)
				.setDebugName(debugName)
				.setSessionRequired(true)
				.setFlags(Callback.FLAG_WEBSERVICE)
				.build();

		_connectionManager.add(request);
	}

	/**
	 * Sends an empty payload to RIGHTS_UPDATE. Nothing from the response is stored; only success
	 * or error is reported.
	 */
	public void updateRights(@NonNull final Callback<Void> callback) {
		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				final Map<String, Object> tmpDictionary = getDefaultDataToEncrypt();

				final String encodedData = encodeStringWithInfo(tmpDictionary);

				final Map<String, Object> dict = getDefaultDataMap(CCService.RIGHTS_UPDATE);
				dict.put("data", encodedData);

				return dict;
			}

			@Override
			public void onResponse(int flags, Map<String, Object> response) {
				callback.callback(null, flags, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int errorCode, ConnectionError error) {
				handleError(error);

				callback.callback(null, errorCode, error);
			}
		};

		final String baseUrl = _connectionManager.getCertificate().getCoreUrl();
		final String debugName = join("updateRights");

		final CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(baseUrl)
				.setController(controller)
				.setDebugName(debugName)
				.setSessionRequired(true)
				.setFlags(Callback.FLAG_WEBSERVICE)
				.build();

		_connectionManager.add(request);
	}

	/**
	 * Sends only the mail to ACCOUNT_RESET_PASSWORD, and unlike the other requests sets no debug
	 * name.
	 */
	public void resetUserPassword(final String user, @NonNull final Callback<Void> callback) {
		final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> tmpDictionary = getDefaultDataToEncrypt();
				tmpDictionary.put("email", user);

				final String encodedData = encodeStringWithInfo(tmpDictionary);

				final Map<String, Object> dict = getDefaultDataMap(CCService.ACCOUNT_RESET_PASSWORD);
				dict.put("data", encodedData);
				return dict;
			}

			@Override
			public void onResponse(int requestCode, Map<String, Object> response) {
				callback.callback(null, requestCode, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int errorCode, ConnectionError error) {
				// Errors are passed straight to the callback, without handleError
				callback.callback(null, errorCode, error);
			}
		};

		final String baseUrl = _connectionManager.getCertificate().getCoreUrl();

		final CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(baseUrl)
				.setController(controller)
				.setSessionRequired(true)
				.setFlags(Callback.FLAG_WEBSERVICE)
				.build();

		_connectionManager.add(request);
	}
}
