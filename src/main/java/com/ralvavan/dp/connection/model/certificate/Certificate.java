/*
 * Builds the settings a client uses from a CertificateInfo: the portal kind, resolved core, media
 * and Kyashu URLs, and the keys and application entries copied as they are. The constructor picks
 * the portal type first, then loadUrls resolves each URL from the certificate value or a built-in
 * fallback, logs the candidates, and stores the portal and search URLs unchanged. There are no
 * setters, so values are fixed after construction, though the application list is the same object
 * the CertificateInfo holds.
 */
package com.ralvavan.dp.connection.model.certificate;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.StringUtils;

import java.util.List;

public class Certificate
{
    private static final String TAG = "Certificate";

    /**
     * getPortalType only ever returns AVE or Quark; the unknown value is not produced in this
     * class.
     */
    public enum PortalType
    {
        AFDPPortalTypeUnknown,
        AFDPPortalTypeAVE,
        AFDPPortalTypeQuark
    }

    private PortalType _portal;
    private String _accessMode;
    private String _coreUrl;
    private String _mediaUrl, _kyashuUrl;
    private String _serverKey;
    private String _applicationKey;
    private String _portalUrl;
    private String _searchUrl;
    private List<ApplicationDetailsInfo> _applicationDetailInfo;

    /**
     * loadUrls rewrites a core URL starting with the plain kiosk host into the HTTPS form.
     */
    private static final String CORE_BASE_URL = "http://kiosk.portal.example";
    private static final String CORE_BASE_SECURE_URL = "https://kiosk.portal.example";
    private static final String CORE_DEFAULT_URL = CORE_BASE_URL + "/applicationController.php";
    /**
     * Because this does not start with CORE_BASE_URL it survives the HTTPS rewrite, so the exact
     * comparison in getDefaultMediaUrl can still match it.
     */
    private static final String PREPROD_CORE_DEFAULT_URL = "http://preprod.kiosk.portal.example/applicationController.php";
    private static final String CORE_DEBUG_URL = "";

    private static final String MEDIA_DEFAULT_URL = "http://media.portal.example/";
    private static final String PREPROD_MEDIA_DEFAULT_URL = "http://preprod.media.portal.example/";
    private static final String KYASHU_DEFAULT_URL = "http://kyashu.vendor.example/wsapi/KyashuDownload.php?service=KS-Portal";
    private static final String MEDIA_DEBUG_URL = "";

    private static final String QUARK_MEDIA_DEFAULT_URL = "http://quark.media.portal.example/";
    /**
     * Certificate never calls decode, so these are compared with whatever text the CertificateInfo
     * holds at construction.
     */
    private static final String QUARK_SERVER_KEY = "Quark App Studio";
    private static final String AVE_SERVER_KEY = "avepublishing.com";

    public Certificate(@NonNull CertificateInfo certificateInfo)
    {
        // Must run before loadUrls, which reads _portal to choose the default media URL.
        _portal = getPortalType(certificateInfo);
        loadUrls(certificateInfo);

        _accessMode = certificateInfo.getAccessMode();

        _serverKey = certificateInfo.getServerKey();
        _applicationKey = certificateInfo.getApplicationKey();
        _applicationDetailInfo = certificateInfo.getApplicationDetailInfo();
    }

    public PortalType getPortal()
    {
        return _portal;
    }

    public String getAccessMode()
    {
        return _accessMode;
    }

    public String getCoreUrl()
    {
        return _coreUrl;
    }

    public String getMediaUrl()
    {
        return _mediaUrl;
    }

    public String getKyashuUrl()
    {
        return _kyashuUrl;
    }
    
    public String getPortalUrl()
    {
        return _portalUrl;
    }

    public String getSearchUrl()
    {
        return _searchUrl;
    }

    public String getServerKey()
    {
        return _serverKey;
    }

    public String getApplicationKey()
    {
        return _applicationKey;
    }

    public List<ApplicationDetailsInfo> getApplicationDetailInfo()
    {
        return _applicationDetailInfo;
    }

    /**
     * An empty or null portal gives AVE, an exact match with QUARK_SERVER_KEY gives Quark, and
     * every other string, including AVE_SERVER_KEY, also gives AVE.
     */
    private static PortalType getPortalType(@NonNull CertificateInfo certificateInfo)
    {
        return TextUtils.isEmpty(certificateInfo.getPortal()) ? PortalType.AFDPPortalTypeAVE : certificateInfo.getPortal().
                contentEquals(QUARK_SERVER_KEY) ? PortalType.AFDPPortalTypeQuark : certificateInfo.getPortal().
                contentEquals(AVE_SERVER_KEY) ? PortalType.AFDPPortalTypeAVE : PortalType.AFDPPortalTypeAVE;
    }

    /**
     * Candidates are passed in priority order: debug constant, certificate value, built-in
     * default; the core URL is settled first because the default media URL is derived from it.
     */
    private void loadUrls(@NonNull CertificateInfo certificateInfo)
    {
        //Core URL
        _coreUrl = StringUtils.firstNonNullOrEmpty(CORE_DEBUG_URL, certificateInfo.getAccessCoreUrl(), CORE_DEFAULT_URL);
        // Use HTTPS when the core URL points to the default kiosk host
        if(_coreUrl.startsWith(CORE_BASE_URL)) {
            _coreUrl = _coreUrl.replace(CORE_BASE_URL, CORE_BASE_SECURE_URL);
        }

        //Media URL
        String defaultUrl =  getDefaultMediaUrl(_portal, _coreUrl);
        _mediaUrl = StringUtils.firstNonNullOrEmpty(MEDIA_DEBUG_URL, certificateInfo.getAccessMediaUrl(), defaultUrl);

        //Kyashu Media URL
        _kyashuUrl= StringUtils.firstNonNullOrEmpty(certificateInfo.getKyashuMediaUrl(),KYASHU_DEFAULT_URL);

        //Debug string
        Log.v(TAG, "CoreURL (debug)        : " + StringUtils.getOptString(CORE_DEBUG_URL, "null"));
        // Verbose lines show each candidate, with "null" as the fallback text given to
        // getOptString, and the info lines show the URL actually chosen.
        Log.v(TAG, "CoreURL (certificate)  : " + StringUtils.getOptString(certificateInfo.getAccessCoreUrl(), "null"));
        Log.v(TAG, "CoreURL (default)      : " + StringUtils.getOptString(CORE_DEFAULT_URL, "null"));
        Log.i(TAG, "CoreURL set            : " + _coreUrl);

        Log.v(TAG, "MediaURL (debug)       : " + StringUtils.getOptString(MEDIA_DEBUG_URL, "null"));
        Log.v(TAG, "MediaURL (certificate) : " + StringUtils.getOptString(certificateInfo.getAccessMediaUrl(), "null"));
        Log.v(TAG, "MediaURL (default)     : " + StringUtils.getOptString(defaultUrl, "null"));
        Log.i(TAG, "MediaURL set           : " + _mediaUrl);

        Log.v(TAG, "KyashuURL (certificate): " + StringUtils.getOptString(certificateInfo.getKyashuMediaUrl(), "null"));
        Log.v(TAG, "KyashuURL (default)    : " + StringUtils.getOptString(KYASHU_DEFAULT_URL, "null"));
        Log.i(TAG, "KyashuURL set          : " + _kyashuUrl);

        //Portal URL
        _portalUrl = certificateInfo.getAccessPortalUrl();

        //Search URL
        _searchUrl = certificateInfo.getAccessSearchUrl();
    }

    /**
     * Quark always gets the Quark media host; otherwise a core URL exactly equal to
     * PREPROD_CORE_DEFAULT_URL selects the preprod media host, and anything else, such as the
     * rewritten HTTPS kiosk URL or a preprod URL with a query appended, selects MEDIA_DEFAULT_URL.
     */
    private static String getDefaultMediaUrl(PortalType portalType, String avePublishingCoreUrl) {
        return (portalType == PortalType.AFDPPortalTypeQuark) ? QUARK_MEDIA_DEFAULT_URL : avePublishingCoreUrl.equals(PREPROD_CORE_DEFAULT_URL) ? PREPROD_MEDIA_DEFAULT_URL : MEDIA_DEFAULT_URL;
    }


}
