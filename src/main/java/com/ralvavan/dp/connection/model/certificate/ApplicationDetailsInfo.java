/*
 * Holds one application entry of a certificate: bundle id, name, icon URL, and lists of licence
 * and asset entries. Setters and the add methods fill it with Base64 text; decode() then replaces
 * each string with its decoded form and calls decode on every licence and asset, so one call on
 * the parent converts the whole subtree.
 */
package com.ralvavan.dp.connection.model.certificate;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDetailsInfo
{

    private String _bundleId;
    private String _name;
    private String _iconUrl;
    private List<ApplicationLicenceInfo> _applicationLicencesInfo;
    private List<AssetInfo> _assetsInfo;

    /**
     * Strings start empty and the lists start empty, so getters return non-null values until a
     * setter stores null.
     */
    public ApplicationDetailsInfo()
    {
        _bundleId = "";
        _name = "";
        _iconUrl = "";
        _applicationLicencesInfo = new ArrayList<>();
        _assetsInfo = new ArrayList<>();
    }

    public String getBundleId()
    {
        return _bundleId;
    }

    public void setBundleId(String bundleId)
    {
        _bundleId = bundleId;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getIconUrl()
    {
        return _iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        _iconUrl = iconUrl;
    }

    public void addApplicationLicencesInfo(ApplicationLicenceInfo applicationLicencesInfo)
    {
        _applicationLicencesInfo.add(applicationLicencesInfo);
    }

    /**
     * Returns the live list, so changes a caller makes also change what decode walks.
     */
    public List<ApplicationLicenceInfo> getApplicationLicencesInfo()
    {
        return _applicationLicencesInfo;
    }

    public void addAssetsInfo(AssetInfo assetInfo)
    {
        _assetsInfo.add(assetInfo);
    }

    public List<AssetInfo> getAssetsInfo()
    {
        return _assetsInfo;
    }

    /**
     * Each call decodes the current values again, so call it once, after all setters and add
     * calls; text that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public void decode()
    {
        _bundleId = decodeString(_bundleId);
        _iconUrl = decodeString(_iconUrl);
        _name = decodeString(_name);

        for (ApplicationLicenceInfo appLicenceInfo : _applicationLicencesInfo)
        {
            appLicenceInfo.decode();
        }

        for (AssetInfo assetInfo : _assetsInfo)
        {
            assetInfo.decode();
        }
    }

    private static String decodeString(String input)
    {
        return CertificateUtils.stringWithData(Base64.decode(input, Base64.NO_WRAP));
    }
}
