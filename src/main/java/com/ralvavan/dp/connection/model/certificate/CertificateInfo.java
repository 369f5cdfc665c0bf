/*
 * Raw certificate data: portal name, access mode, several access URLs, server and application
 * keys, and the list of application entries. Each string is set as Base64 text; decode() rewrites
 * every field through Base64 and CertificateUtils.stringWithData and cascades into each
 * ApplicationDetailsInfo, which cascades into its licences and assets. Certificate then reads
 * these values to resolve the portal type and URLs.
 */
package com.ralvavan.dp.connection.model.certificate;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateUtils;

import java.util.ArrayList;
import java.util.List;

public class CertificateInfo {
    private String _portal;
    private String _accessMode;
    private String _accessCoreUrl;
    private String _accessMediaUrl;
    private String _accessKyashuMediaUrl;
    private String _accessPortalUrl;
    private String _accessSearchUrl;
    private String _serverKey;
    private String _applicationKey;
    private List<ApplicationDetailsInfo> _applicationDetailInfo;

    /**
     * Every string and the list start empty, so getters return non-null values until a setter
     * stores null.
     */
    public CertificateInfo() {
        _portal = "";
        _accessMode = "";
        _accessCoreUrl = "";
        _accessMediaUrl = "";
        _accessKyashuMediaUrl = "";
        _accessPortalUrl = "";
        _accessSearchUrl = "";
        _serverKey = "";
        _applicationKey = "";
        _applicationDetailInfo = new ArrayList<>();
    }

    public String getPortal() {
        return _portal;
    }

    public void setPortal(String portal) {
        _portal = portal;
    }

    public String getAccessMode() {
        return _accessMode;
    }

    public void setAccessMode(String accessMode) {
        _accessMode = accessMode;
    }


    public String getAccessCoreUrl() {
        return _accessCoreUrl;
    }

    public void setAccessMediaUrl(String accessMediaUrl) {
        _accessMediaUrl = accessMediaUrl;
    }

    public void setKyashuMediaUrl(String accessKyashuMediaUrl) {
        _accessKyashuMediaUrl = accessKyashuMediaUrl;
    }

    public String getAccessMediaUrl() {
        return _accessMediaUrl;
    }

    public String getKyashuMediaUrl() {
        return _accessKyashuMediaUrl;
    }

    public void setAccessCoreUrl(String accessCoreUrl) {
        _accessCoreUrl = accessCoreUrl;
    }

    public String getAccessPortalUrl() {
        return _accessPortalUrl;
    }

    public void setAccessPortalUrl(String accessPortalUrl) {
        _accessPortalUrl = accessPortalUrl;
    }

    public String getAccessSearchUrl() {
        return _accessSearchUrl;
    }

    public void setAccessSearchUrl(String accessSearchUrl) {
        _accessSearchUrl = accessSearchUrl;
    }

    public String getServerKey() {
        return _serverKey;
    }

    public void setServerKey(String serverKey) {
        _serverKey = serverKey;
    }

    public String getApplicationKey() {
        return _applicationKey;
    }

    public void setApplicationKey(String appKey) {
        _applicationKey = appKey;
    }

    /**
     * Returns the live list; Certificate keeps this same reference, so later additions here show
     * up there too.
     */
    public List<ApplicationDetailsInfo> getApplicationDetailInfo() {
        return _applicationDetailInfo;
    }

    public void addApplicationDetailInfo(ApplicationDetailsInfo applicationDetailInfo) {
        _applicationDetailInfo.add(applicationDetailInfo);
    }


    /**
     * Must run once, after all setters and adds, since a repeat call decodes already decoded text.
     * Each field is decoded on its own; text that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException, leaving earlier fields decoded and later ones still encoded.
     */
    public void decode() {
        _portal = decodeString(_portal);
        _accessSearchUrl = decodeString(_accessSearchUrl);
        _accessCoreUrl = decodeString(_accessCoreUrl);
        _accessMediaUrl = decodeString(_accessMediaUrl);
        _accessKyashuMediaUrl = decodeString(_accessKyashuMediaUrl);
        _accessMode = decodeString(_accessMode);
        _accessPortalUrl = decodeString(_accessPortalUrl);
        _applicationKey = decodeString(_applicationKey);
        _serverKey = decodeString(_serverKey);

        for (ApplicationDetailsInfo appDetailsInfo : _applicationDetailInfo) {
            appDetailsInfo.decode();
        }
    }

    private static String decodeString(String input) {
        return CertificateUtils.stringWithData(Base64.decode(input, Base64.NO_WRAP));
    }
}
