package com.ralvavan.dp.reader.model.stats;

/**
 * XitiStatSettings is the stat settings for Xiti report.
 */
public class XitiStatSettings extends StatSettings
{

    private static final long serialVersionUID = 2588086784408218008L;

    /** The subDomain value log on stats system. */
    private String _subDomain;

    /** The siteID value log on stats system. */
    private String _siteId;

    /** The subSiteId value log on stats system. */
    private String _subSiteId;



    /**
     * Create new settings for Xiti.
     * 
     * @param subDomain the subDomain as String.
     * @param siteId the siteId as String.
     * @param subSiteId the subSiteId as String.
     * @param pagePattern the page pattern as String.
     */
    public XitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern)
    {
        // Every id is converted from null to "", so equals can compare the fields without a null
        // check.
        super(pagePattern);
        // Protect against null values
        siteId = (siteId == null) ? "" : siteId;
        subSiteId = (subSiteId == null) ? "" : subSiteId;

        this._subDomain = (subDomain == null) ? "" : subDomain;
        this._siteId = siteId;
        this._subSiteId = subSiteId;
    }



    /**
     * @return the subDomain
     */
    public String getSubDomain()
    {
        return _subDomain;
    }

    /**
     * @return the siteId
     */
    public String getSiteId()
    {
        return _siteId;
    }

    /**
     * @return the subSiteId
     */
    public String getSubSiteId()
    {
        return _subSiteId;
    }

    @Override
    public int getType()
    {
        // ATXitiStatSettings overrides this, so type checks must use getType and not instanceof.
        return StatsType.XITI;
    }

    @Override
    public boolean equals(Object o)
    {
        Boolean res = false;
        // instanceof accepts subclasses, so an ATXiti and a Xiti settings with the same ids
        // compare equal in both directions, even though their tags and types differ.
        if (o instanceof XitiStatSettings)
        {
            XitiStatSettings statSettings = (XitiStatSettings) o;
            res = statSettings._subDomain.equals(_subDomain) && statSettings._siteId.equals(_siteId) && statSettings._subSiteId.equals(_subSiteId);
        }

        return res;
    }
}
