/*
 * Holds one request/response exchange as strings, with each field tagged by a DataRestriction key
 * and a minimum profile. Its getters pass values through getProfiledValue, so a ProfiledAccess
 * built by scanning this class can replace a denied value with "". getInfos assembles the fields
 * into an ordered, display-ready map, including a combined debug string.
 */
package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.DataRestriction;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledAccess;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MonitoredPacket extends Monitored {

    private static final String DEBUG_APPENDIX = "&debug";

    public static final String DEBUG_INFOS_KEY = "Debug";

    /**
     * FINAL_CLIENT is the lowest profile, so the url is granted to every profile.
     */
    @DataRestriction(key = "url", profile = ProfiledMonitor.MonitoringProfile.FINAL_CLIENT)
    private String _url;

    /**
     * With no profile given, the annotation's default TESTER applies.
     */
    @DataRestriction(key = "method")
    private String _method;

    @DataRestriction(key = "source")
    private String _source;

    @DataRestriction(key = "target")
    private String _target;

    /**
     * Only RALVAVAN reaches raw data; any lower profile gets "".
     */
    @DataRestriction(key = "raw_data", profile = ProfiledMonitor.MonitoringProfile.RALVAVAN)
    private String _rawData;

    @DataRestriction(key = "data")
    private String _data;

    /**
     * Unannotated and read without getProfiledValue, so the id is always exposed.
     */
    private int _requestId;

    @DataRestriction(key = "code")
    private String _code;

    @DataRestriction(key = "response")
    private String _response;

    @DataRestriction(key = "error_code")
    private String _errorCode;

    @DataRestriction(key = "error_message")
    private String _errorMessage;

    /**
     * With no ProfiledAccess, isAllowed is true for every key, and all getters return stored
     * values.
     */
    public MonitoredPacket() { }

    /**
     * Getter keys must equal the annotation keys, because canAccess grants any key absent from the
     * scanned map.
     */
    public MonitoredPacket(ProfiledAccess profiledAccess) {
        _profiledAccess = profiledAccess;
    }


    public String getErrorCode() {
        return getProfiledValue("error_code", _errorCode);
    }

    public void setErrorCode(String errorCode) {
        this._errorCode = errorCode;
    }

    public String getResponse() {
        return getProfiledValue("response", _response);
    }

    public void setResponse(String _response) {
        this._response = _response;
    }

    public String getCode() {
        return getProfiledValue("code", _code);
    }

    public void setCode(String code) {
        this._code = code;
    }

    public String getErrorMessage() {
        return getProfiledValue("error_message", _errorMessage);
    }

    public void setErrorMessage(String errorMessage) {
        this._errorMessage = errorMessage;
    }

    public String getSource() {
        return getProfiledValue("source", _source);
    }

    public void setSource(String source) {
        this._source = source;
    }

    public String getMethod() {
        return getProfiledValue("method", _method);
    }

    public void setMethod(String method) {
        this._method = method;
    }

    public String getTarget() {
        return getProfiledValue("target", _target);
    }

    public void setTarget(String target) {
        this._target = target;
    }

    public int getRequestId() {
        return _requestId;
    }

    public void setRequestId(int requestId) {
        this._requestId = requestId;
    }

    public String getUrl() {
        return getProfiledValue("url", _url);
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public String getData() {
        return getProfiledValue("data", _data);
    }

    public void setData(String data) {
        this._data = data;
    }

    public String getRawData() {
        return getProfiledValue("raw_data", _rawData);
    }

    public void setRawData(String rawData) {
        this._rawData = rawData;
    }

    public Map<String, String> getInfos() {
        // LinkedHashMap keeps insertion order, so entries appear in the order they are put.
        Map<String, String> infos = new LinkedHashMap<String, String>();
        infos.put("Id", "" + getRequestId());
        infos.put("Date", getTimeAsString());
        infos.put("Url", getUrl());
        infos.put("Method", getMethod());
        infos.put("Source", getSource());
        infos.put("Target", getTarget());
        // A denied field becomes "", but an allowed unset field stays null in the map.
        infos.put("Raw data", getRawData());
        infos.put("Data", getData());
        infos.put("Request code", getCode());
        infos.put("Response", getResponse());
        infos.put("Error code", getErrorCode());
        infos.put("Error message", getErrorMessage());
        // With url U and data D this yields "U?D&debug". If data is denied it becomes "U?&debug",
        // and an allowed null field renders as "null".
        infos.put(DEBUG_INFOS_KEY, getUrl() + "?" + getData() + DEBUG_APPENDIX);
        return infos;
    }

}
