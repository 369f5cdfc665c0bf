/*
 * Licence entry of an application: a SKU and a start date, both held as Base64 text until decode()
 * replaces them; ApplicationDetailsInfo.decode calls it for each licence.
 */
package com.ralvavan.dp.connection.model.certificate;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateUtils;

public class ApplicationLicenceInfo {
    private String _sku;
    private String _startDate;

    public ApplicationLicenceInfo() {
        _sku = "";
        _startDate = "";
    }

    public String getSku() {
        return _sku;
    }

    public void setSku(String sku) {
        _sku = sku;
    }

    public String getStartDate() {
        return _startDate;
    }

    public void setStartDate(String startDate) {
        _startDate = startDate;
    }

    /**
     * Decodes both fields in place; a second call would decode the already decoded text.
     */
    public void decode() {
        _sku = decodeString(_sku);
        _startDate = decodeString(_startDate);
    }

    private static String decodeString(String input) {
        return CertificateUtils.stringWithData(Base64.decode(input, Base64.NO_WRAP));
    }
}
