/*
 * Adds launch, download and read tags to the Xiti subdomain, site and sub-site settings, and
 * reports the ATXITI stats type instead of XITI. Equality is inherited from XitiStatSettings, so
 * two settings that differ only in their tags still compare equal.
 */
package com.ralvavan.dp.reader.model.stats;

public class ATXitiStatSettings extends XitiStatSettings
{
    private static final long serialVersionUID = 5694168784650517247L;

    private String _launchTag = "";
    private String _dowloadTag = "";
    private String _readTag = "";

    public ATXitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern)
    {
        super(subDomain, siteId, subSiteId, pagePattern);
    }

    public ATXitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern, String launchTag,
            String downloadTag, String readTag)
    {
        super(subDomain, siteId, subSiteId, pagePattern);
        // Each null tag leaves its field at the empty-string default, so the tag getters never
        // return null.
        if (launchTag != null)
        {
            _launchTag = launchTag;
        }
        if (downloadTag != null)
        {
            _dowloadTag = downloadTag;
        }
        if (readTag != null)
        {
            _readTag = readTag;
        }

    }

    public String getLaunchTag()
    {
        return _launchTag;
    }

    public String getDowloadTag()
    {
        return _dowloadTag;
    }

    public String getReadTag()
    {
        return _readTag;
    }

    /**
     * Overrides the XITI value that XitiStatSettings would otherwise return.
     */
    @Override
    public int getType()
    {
        return StatsType.ATXITI;
    }

}
