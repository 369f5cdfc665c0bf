/*
 * Asset entry of an application: a SKU and an expiration date, both held as Base64 text until
 * decode() replaces them; ApplicationDetailsInfo.decode calls it for each asset.
 */
package com.ralvavan.dp.connection.model.certificate;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateUtils;

public class AssetInfo {

    private String _sku;
    private String _expirationDate;

    public AssetInfo() {
        _sku = "";
        _expirationDate = "";
    }

    public String getSku() {
        return _sku;
    }

    public void setSku(String sku) {
        _sku = sku;
    }

    public String getExpirationDate() {
        return _expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        _expirationDate = expirationDate;
    }

    /**
     * Decodes both fields in place; a second call would decode the already decoded text.
     */
    public void decode() {
        _sku = decodeString(_sku);
        _expirationDate = decodeString(_expirationDate);
    }

    private static String decodeString(String input) {
        return CertificateUtils.stringWithData(Base64.decode(input, Base64.NO_WRAP));
    }
}
