/*
 * Links one user email to one Source and stores a copy of that source's encrypted DRM and URL
 * under a key built from email, issue id and source id. The constructor fills the key and copies
 * from the Source, and getDrm and setDrm decrypt and encrypt the stored value with CipherUtils.
 */
package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.framework.utils.security.CipherUtils;

import java.io.Serializable;

/**
 * User Source object
 */
@DatabaseTable(tableName = UserSource.DB_TABLE_NAME)
public class UserSource implements Serializable {

    /**
     * UserSource DB table name
     */
    public static final String DB_TABLE_NAME = "UserSource";

    public static final String DATA_KEY_FIELD_NAME = "key";
    public static final String DATA_EMAIL = "email";
    public static final String DATA_DRM = "drm";
    public static final String DATA_URL = "url";

    /**
     * The serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key built by getInternalId; it stays null when the constructor's check fails.
     */
    @DatabaseField(columnName = DATA_KEY_FIELD_NAME, id = true, dataType = DataType.STRING)
    private String _key;

    @DatabaseField(columnName = DATA_EMAIL, index = true, dataType = DataType.STRING)
    private String _email;

    @DatabaseField(foreign = true, index = true, foreignAutoRefresh = true)
    private Source _source;

    @DatabaseField(columnName = DATA_DRM, dataType = DataType.STRING)
    private String _drm;

    @DatabaseField(columnName = DATA_URL, dataType = DataType.STRING)
    private String _url;

    public UserSource() {
    }

    /**
     * The key, DRM and URL are set only for a non-empty email and a non-null source; otherwise
     * only email and source are kept. The source must have an issue, or getIssue().getId() throws.
     */
    public UserSource(@NonNull final String email, @NonNull Source source) {
        _email = email;
        _source = source;
        if (!TextUtils.isEmpty(email) && source != null) {
            _key = getInternalId(_email, source.getIssue().getId(), source.getId());
            // Copies Source's encrypted field, so this column holds the DRM encrypted like Source's.
            _drm = source._drm;
            _url = source.getUrl();
        }
    }

    /**
     * Example: email "u@x", issue "i1", source "s2" give "u@x#i1#s2".
     */
    public static String getInternalId(String email, String issueId, String sourceId) {
        return email + "#" + issueId + "#" + sourceId;
    }

    public String getKey() {
        return _key;
    }

    public Source getSource() {
        return _source;
    }

    public void setSource(Source source) {
        this._source = source;
    }

    /**
     * Returns null both for an empty stored value and when decryption fails.
     */
    public String getDrm() {
        try {
            return TextUtils.isEmpty(_drm) ? null : CipherUtils.decodeB64AndDecryptString(_drm);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * If encryption throws, the earlier stored value is kept unchanged.
     */
    public void setDrm(String drm) {
        try {
            this._drm = TextUtils.isEmpty(drm) ? null : CipherUtils.encryptAndB64EncodeString(drm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }
}
