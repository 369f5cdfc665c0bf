/*
 * Describes the outcome of a digital publishing connection. It holds a type from the nested enum,
 * a user-facing message, an optional extra message, an HTTP response code and an optional Volley
 * error. Instances are mostly built by ConnectionErrorFactory, which calls setType so the message
 * is looked up from the type. The enum converts integer codes to types and back, and isSuccess
 * judges success by the type alone.
 */
package com.ralvavan.dp.connection.error;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.VolleyError;

/**
 * 
 * ConnectionError define the error management during a connection to digital publishing. <br/>
 * To keep up to date the ConnectionError, be sure to have a code treatment in every error methode is digital
 * pusblishing
 * 
 */
public class ConnectionError {

    /**
     * Shared success value with an empty message and response code -1.
     */
    public static final ConnectionError NO_ERROR = new ConnectionError(ConnectionErrorType.NoError, "");

    private ConnectionErrorType _type;
    private String _message;
    private String _aditionalMessage;
    /**
     * -1 means no HTTP code is known. isServerError treats any value of 0 or above as a server
     * response.
     */
    private int _httpResponseCode = -1;
    private VolleyError _volleyError;

    public ConnectionError() {
    }

    public ConnectionError(ConnectionErrorType type, String message, int httpResponseCode) {
        _type = type;
        _message = message;
        _httpResponseCode = httpResponseCode;
    }

    public ConnectionError(ConnectionErrorType type, String message) {
        this(type, message, -1);
    }

    public final ConnectionErrorType getType() {
        return _type;
    }

    /**
     * Setting the type also overwrites the message with the text the factory maps for that type,
     * so any earlier message is lost. The context is used only to read string resources.
     */
    protected final void setType(Context context, ConnectionErrorType type) {
        _type = type;
        _message = ConnectionErrorFactory.getStringByErrorType(context, type);
    }

    /**
     * True if a response code was recorded, the type is ServerError503, or a Volley error is
     * attached. For example, code -1 with type TimeOutError and no Volley error gives false, while
     * code 404 gives true whatever the type.
     */
    public boolean isServerError() {
        return (_httpResponseCode >= 0) || (getType().equals(ConnectionErrorType.ServerError503)) || (_volleyError != null);
    }

    public VolleyError getVolleyError() {
        return _volleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        _volleyError = volleyError;
    }

    public final String getMessage() {
        return _message;
    }

    public final void setAditionalMessage(String aditionalMessage) {
        _aditionalMessage = aditionalMessage;
    }

    public String getAditionalMessage() {
        return _aditionalMessage;
    }

    public int getHttpResponseCode() {
        return _httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        _httpResponseCode = httpResponseCode;
    }

    /**
     * Only the type is compared, so a NoError instance that carries a message or response code
     * still counts as success.
     */
    public static boolean isSuccess(@NonNull ConnectionError connectionError) {
        return connectionError.getType() == ConnectionErrorType.NoError;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("ConnectionError{");
        sb.append(getType());
        if (!TextUtils.isEmpty(_message)) {
            sb.append(", ").append(_message);
        }
        if (!TextUtils.isEmpty(_aditionalMessage)) {
            sb.append(", ").append(_aditionalMessage);
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * All five fields are compared, so two errors of the same type that differ only in response
     * code are unequal. hashCode combines the same fields, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionError that = (ConnectionError) o;

        if (_httpResponseCode != that._httpResponseCode) return false;
        if (_type != that._type) return false;
        if (_message != null ? !_message.equals(that._message) : that._message != null) return false;
        if (_aditionalMessage != null ? !_aditionalMessage.equals(that._aditionalMessage) : that._aditionalMessage != null)
            return false;
        return _volleyError != null ? _volleyError.equals(that._volleyError) : that._volleyError == null;

    }

    @Override
    public int hashCode() {
        int result = _type != null ? _type.hashCode() : 0;
        result = 31 * result + (_message != null ? _message.hashCode() : 0);
        result = 31 * result + (_aditionalMessage != null ? _aditionalMessage.hashCode() : 0);
        result = 31 * result + _httpResponseCode;
        result = 31 * result + (_volleyError != null ? _volleyError.hashCode() : 0);
        return result;
    }

    /**
     * Each constant carries the integer code used to convert to and from raw values. The codes mix
     * decimal and hexadecimal literals, and one is negative.
     */
    public enum ConnectionErrorType {
        NoError(0),
        NoConnectionError(1),
        SessionExistError(2),
        NoSessionError(3),
        UserSessionExistError(4),
        BadParameterError(5),
        BadMarketPlaceError(-6),
        BadApplicationError(6),
        ServerError(7),
        MissingAppCertificateError(8),
        DBError(0x65),
        ActionFailedError(0x66),
        MissingFieldsError(0x67),
        TimeOutError(0x68),
        MalformedDataError(0x69),
        CorruptFileError(0x6A),
        BadParameter(0x6B),
        NoServerConnectionError(0xC9),
        BadLoginError(0xCA),
        InvalidLoginError(0xCB),
        InvalidPasswordError(0xCC),
        LoginAlreadeyUsedError(0xCD),
        UserCreationFailedError(0xCE),
        SendMailFailedError(0xD0),
        UserLimitReachedError(0xD1),
        UserNotFoundError(0xD4),
        DeviceAlreadyLinkedError(0xD8),
        BundleIdAlreadyUsedError(0x12D),
        AppNameAlreadyUsedError(0x12E),
        NoAppFoundError(0x12F),
        NoTitleFoundError(0x130),
        IssueNotFoundError(0x131),
        AddIssueNoProductFoundError(0x132),
        ProductAlreadySetError(0x133),
        TypeOfIssueAlreadyExistsError(0x134),
        IssueNotAcquiredError(0x135),
        IssueNotPartOfApplicationError(0x136),
        NoSourceFoundError(0x137),
        MarlformedBundleError(0x138),
        ManifestMismatchError(0x191),
        ReceiptAlreadyUsedError(0x193),
        LocationUnavailable(500),
        VoucherAlreadyUsedError(0x259),
        BadVoucherCodeError(0x25A),
        ConnectionCouldNotBeEstablishedError(0x3E7),
        UnknownError(0x3E8),
        UnknownProductError(0x7D0),
        UserCancelNoError(0x7D1),
        NoTitlesError(0x7D2),
        NoIssuesError(0x7D3),
        DemoEnable(0x7D4),
        MissingInitializationError(0x7D5),
        DecodedResponseError(0x7D6),
        IssueAlreadyBoughtError(0x7D7),
        SubscriptionAlreadyBoughtError(0x7D8),
        NoTransactionsToRestore(0x7D9),
        InAppProductSkuError(0x7DA),
        ConsumableAlreadyBoughtError(0x7DB),
        NoCategoriesError(0x7DC),
        PushServiceError(0x7E4),
        PushServiceMissing(0x7E5),
        PushServiceUpdateRequired(0x7E6),
        PushServiceDisabled(0x7E7),
        PushServiceInvalid(0x7E8),
        ServerError503(0x7E9);


        private int _connectionError;

        private ConnectionErrorType(int connectionError) {
            this._connectionError = connectionError;
        }

        public int getConnectionError() {
            return _connectionError;
        }

        /**
         * Scans all constants in order and returns the first match. Any unmatched code, such as
         * 12345, becomes UnknownError rather than null.
         */
        public static ConnectionErrorType getConnectionErrorType(int connectionError) {
            for (ConnectionErrorType err : ConnectionErrorType.values()) {
                if (err._connectionError == connectionError) {
                    return err;
                }
            }

            return UnknownError;
        }
    }
}
