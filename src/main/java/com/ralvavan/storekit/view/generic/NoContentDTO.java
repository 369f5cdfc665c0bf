package com.ralvavan.storekit.view.generic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * This represent the data about a "no content" state. The "no content" maybe shown when there is actually no content or when there was a server error.
 * This class groups the content and informations to display for an error and when there is no content.
 */
public class NoContentDTO {

    /**
     * Minus one marks that no icon was given.
     */
    private int _iconId = -1;
    private String _noContentErrorText;
    @NonNull
    private ConnectionError _connectionError;

    public NoContentDTO() {
        _connectionError = ConnectionError.NO_ERROR;
    }

    public NoContentDTO(ConnectionError connectionError) {
        _connectionError = connectionError;
    }

    public NoContentDTO(@Nullable String noContentErrorText, int iconId, @NonNull ConnectionError connectionError) {
        _noContentErrorText = noContentErrorText;
        _iconId = iconId;
        _connectionError = connectionError;
    }

    public String getNoContentErrorText() {
        return _noContentErrorText;
    }

    public void setNoContentErrorText(String noContentErrorText) {
        _noContentErrorText = noContentErrorText;
    }

    public int getIconId() {
        return _iconId;
    }

    public void setIconId(int iconId) {
        _iconId = iconId;
    }

    public ConnectionError getConnectionError() {
        return _connectionError;
    }

    public void setConnectionError(@NonNull ConnectionError connectionError) {
        _connectionError = connectionError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoContentDTO that = (NoContentDTO) o;

        if (_iconId != that._iconId) return false;
        if (_noContentErrorText != null ? !_noContentErrorText.equals(that._noContentErrorText) : that._noContentErrorText != null)
            return false;
        // The null check is kept although the field is marked @NonNull, so a null error still
        // compares equal to another null.
        return _connectionError != null ? _connectionError.equals(that._connectionError) : that._connectionError == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal instances always hash alike.
        int result = _noContentErrorText != null ? _noContentErrorText.hashCode() : 0;
        result = 31 * result + _iconId;
        result = 31 * result + (_connectionError != null ? _connectionError.hashCode() : 0);
        return result;
    }
}
