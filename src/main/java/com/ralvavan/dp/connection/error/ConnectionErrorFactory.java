/*
 * Builds ConnectionError objects from integer codes, enum types or Volley errors, and fills each
 * with a localized message. A single instance holds the application context. The integer getError
 * overloads go through the enum lookup into getError(type, responseCode), which creates the error
 * and calls setType; setType in turn calls back into getStringByErrorType. Volley errors are
 * mapped to a type by class, except VolleyConnectionError, whose embedded ConnectionError is
 * returned directly.
 */
package com.ralvavan.dp.connection.error;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.framework.R;

public class ConnectionErrorFactory {

    /**
     * Process-wide instance created lazily by getInstance.
     */
    private static ConnectionErrorFactory _instance;
    private Context _context;


    private ConnectionErrorFactory(Context context) {
        // Keeps the application context rather than the one passed in, so the instance does not
        // hold on to a shorter-lived context.
        _context = context.getApplicationContext();
    }

    /**
     * The first call creates the instance. Later calls return it and ignore their context
     * argument.
     */
    public static ConnectionErrorFactory getInstance(Context applicationContext) {
        if (_instance == null) {
            _instance = new ConnectionErrorFactory(applicationContext);
        }
        return _instance;
    }

    /**
     * No response code is attached, so the result has code -1 and is not a server error unless its
     * type is ServerError503.
     */
    public ConnectionError getError(int error) {
        return getError(error, -1);
    }

    /**
     * Integer codes are resolved through the enum lookup, so 0x66 becomes ActionFailedError and an
     * unmatched code becomes UnknownError.
     */
    protected ConnectionError getError(int error, int responseCode) {
        ConnectionErrorType type = ConnectionErrorType.getConnectionErrorType(error);
        return getError(type, responseCode);
    }

    public ConnectionError getError(ConnectionErrorType type) {
        return getError(type, -1);
    }

    /**
     * Uses the no-arg constructor and then setType, so the message comes from getStringByErrorType
     * instead of being passed in. The response code is stored as given, so a value of 0 or more
     * makes isServerError true.
     */
    public ConnectionError getError(ConnectionErrorType type, int responseCode) {
        ConnectionError connectionError = new ConnectionError();
        connectionError.setType(_context, type);
        connectionError.setHttpResponseCode(responseCode);
        return connectionError;
    }

    /**
     * Maps each type to display text, mostly from string resources read through the given context.
     * NoError gives an empty string, several types share one text, and a few cases return fixed
     * English sentences instead of resources.
     */
    protected static String getStringByErrorType(Context context, ConnectionErrorType type) {
        String message;
        switch (type) {
            case NoError:
                message = "";
                break;

            case NoConnectionError:
                message = context.getString(R.string.dp_connection_error_no_connection);
                break;

            case ConnectionCouldNotBeEstablishedError:
                message = context.getString(R.string.dp_connection_error_no_server_connection);
                break;

            case SessionExistError:
                message = context.getString(R.string.dp_connection_error_session_already_exists);
                break;

            case NoSessionError:
                message = context.getString(R.string.dp_connection_error_no_session);
                break;

            case UserSessionExistError:
                message = context.getString(R.string.dp_connection_error_user_creation);
                break;

            case BadParameterError:
                message = context.getString(R.string.dp_connection_error_bad_parameter);
                break;

            case BadApplicationError:
                message = context.getString(R.string.dp_connection_error_bad_application);
                break;

            case BadMarketPlaceError:
                message = context.getString(R.string.dp_connection_error_bad_marketplace);
                break;

            case ServerError:
                message = context.getString(R.string.dp_connection_error_server);
                break;

            case MissingAppCertificateError:
                message = context.getString(R.string.dp_connection_error_missing_certificate);
                break;

            case DBError:
                message = context.getString(R.string.dp_connection_error_database);
                break;

            case ActionFailedError:
                message = context.getString(R.string.dp_connection_error_action_failed);
                break;

            case MissingFieldsError:
                message = context.getString(R.string.dp_connection_error_missing_fields);
                break;

            case TimeOutError:
                message = context.getString(R.string.dp_connection_error_timeout);
                break;

            case MalformedDataError:
                message = context.getString(R.string.dp_connection_error_malformed_data);
                break;

            case NoServerConnectionError:
                message = context.getString(R.string.dp_connection_error_no_server_connection);
                break;

            case BadLoginError:
            case InvalidLoginError:
            case InvalidPasswordError:
                // Joins two resources with a space, for all three login failure types.
                message = context.getString(R.string.dp_connection_error_account_not_valid) + " " + context.getString(R.string.dp_connection_error_check_login);
                break;

            case LoginAlreadeyUsedError:
                message = context.getString(R.string.dp_connection_error_login_already_created);
                break;

            case UserCreationFailedError:
                message = context.getString(R.string.dp_connection_error_user_creation);
                break;

            case ReceiptAlreadyUsedError:
                message = "This transaction receipt was already used on the server. Adding the asset for this user failed.";
                break;

            case ManifestMismatchError:
                message = context.getString(R.string.dp_connection_error_manifest_mismatch);
                break;

            case IssueNotFoundError:
            case AddIssueNoProductFoundError:
                message = context.getString(R.string.dp_connection_error_issue_not_found);
                break;

            case IssueNotAcquiredError:
                message = context.getString(R.string.dp_connection_error_issue_not_acquired);
                break;

            case UserLimitReachedError:
                message = context.getString(R.string.dp_connection_error_limit_reached);
                break;

            case NoTitlesError:
            case NoCategoriesError:
            case NoIssuesError:
                message = context.getString(R.string.dp_connection_no_content_available);
                break;

            case DemoEnable:
                message = context.getString(R.string.dp_connection_error_this_mobile_app_is_running_in_demo_mode);
                break;

            case DecodedResponseError:
                message = "Error occurred while decoding response.";
                break;

            case NoTransactionsToRestore:
                message = "No transactions to restore.";
                break;

            case InAppProductSkuError:
                message = context.getString(R.string.dp_connection_error_inapp_invalid_sku);
                break;
            // Reuses the generic unknown-error text.
            case ConsumableAlreadyBoughtError:
                message = context.getString(R.string.dp_connection_error_unknown);
                break;
            case LocationUnavailable:
                message = context.getString(R.string.dp_connection_error_location_unavailable);
                break;

            case PushServiceError:
                message = context.getString(R.string.dp_connection_error_push_service);
                break;

            case PushServiceMissing:
                message = context.getString(R.string.dp_connection_error_push_service_missing);
                break;

            case PushServiceUpdateRequired:
                message = context.getString(R.string.dp_connection_error_push_service_update_required);
                break;

            case PushServiceDisabled:
                message = context.getString(R.string.dp_connection_error_push_service_disabled);
                break;

            case PushServiceInvalid:
                message = context.getString(R.string.dp_connection_error_push_service);
                break;

            case BadVoucherCodeError:
                message = context.getString(R.string.dp_connection_error_voucher_not_valid);
                break;

            case UnknownError:
                message = context.getString(R.string.dp_connection_error_unknown);
                break;

            case ServerError503:
                message = context.getString(R.string.dp_connection_error_503);
                break;

            case UnknownProductError:
                message = context.getString(R.string.dp_connection_this_product_does_not_exist);
                break;

            // Types without a case, such as SendMailFailedError or NoAppFoundError, fall back to
            // the unknown-error text.
            default:
                message = context.getString(R.string.dp_connection_error_unknown);
                break;
        }
        return message;
    }

    /**
     * Translates a Volley failure into a ConnectionError. Outside the VolleyConnectionError
     * branch, the Volley error stays on the result, so isServerError reports true. In that branch,
     * the embedded error is returned as it stands.
     */
    public ConnectionError getError(VolleyError connectionError) {
        ConnectionError newError = new ConnectionError();
        newError.setVolleyError(connectionError);

        if (connectionError instanceof VolleyConnectionError) {
            VolleyConnectionError volleyError = (VolleyConnectionError) connectionError;
            // The embedded error replaces the new one. The Volley error attached above is not
            // carried over, and no type or message is looked up.
            newError = volleyError.getConnectionError();
        } else if (connectionError instanceof AuthFailureError) {
            // An authentication failure is reported as a lost server connection, not as a login
            // error.
            newError.setType(_context, ConnectionErrorType.NoServerConnectionError);
        } else if (connectionError instanceof NoConnectionError) {
            // In Volley, NoConnectionError extends NetworkError, so this test must come before the
            // NetworkError one. Otherwise a missing connection would be reported as
            // ConnectionCouldNotBeEstablishedError.
            newError.setType(_context, ConnectionErrorType.NoConnectionError);
        } else if (connectionError instanceof NetworkError) {
            newError.setType(_context, ConnectionErrorType.ConnectionCouldNotBeEstablishedError);
        } else if (connectionError instanceof ParseError) {
            newError.setType(_context, ConnectionErrorType.DecodedResponseError);
        } else if (connectionError instanceof TimeoutError) {
            newError.setType(_context, ConnectionErrorType.TimeOutError);
        } else if (connectionError instanceof ServerError) {
            newError.setType(_context, ConnectionErrorType.ServerError);
        } else {
            // Any other VolleyError subclass, or a null argument, ends here as UnknownError,
            // because instanceof is false for null.
            newError.setType(_context, ConnectionErrorType.UnknownError);
        }
        return newError;

    }

}
