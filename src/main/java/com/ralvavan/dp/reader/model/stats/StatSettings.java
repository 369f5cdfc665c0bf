package com.ralvavan.dp.reader.model.stats;

import java.io.Serializable;

/**
 * StatSettings is the settings used for manage event statitics.
 * 
 */
public abstract class StatSettings implements Serializable
{

    private static final long serialVersionUID = -6617744683510405883L;

    /** The page pattern used to calculate real page name for report. */
    private String _pagePattern = "";

    /** Current issue id for complete parameters in queries. */
    private String _issueId = "";

    /**
     * The application defined data. It allow to combie with event extract to completing params to query this data
     * depending the report type.
     */
    private Object _tag = null;

    /**
     * Create new StatSettings class.
     */
    public StatSettings()
    {
        // Defaults to the page tag only, so the page name is just the page part of the page id.
        this._pagePattern = "%p";
    }

    /**
     * Create new StatSettings class for a page pattern. the page pattern is needed to compose the page name and this
     * report.
     * 
     * @param pagePattern The page pattern.
     */
    public StatSettings(String pagePattern)
    {
        // A null pattern is stored as given, and getPageName then falls back to an empty or null
        // result.
        this._pagePattern = pagePattern;
    }

    /**
     * Allow to define the page pattern corresponding with this stats. The page pattern is used to construct the final
     * report page id of stats.
     * 
     * @param pagePattern
     */
    public void setPagePattern(String pagePattern)
    {
        this._pagePattern = pagePattern;
    }

    /**
     * Gets the current page pattern.
     * 
     * @return Your page pattern.
     */
    public String getPagePattern()
    {
        return _pagePattern;
    }

    /**
     * Gets The current issue id
     * @return Your issue id.
     */
    public String getIssueId()
    {
        return _issueId;
    }

    /**
     * Sets The current issue id.
     * @param issueId The issueId.
     */
    public void setIssueId(String issueId)
    {
        this._issueId = issueId;
    }

    /**
     * @return the type of stats settings.
     */
    public abstract int getType();

    /**
     * @return the tag
     */
    public Object getTag()
    {
        // This object is serialized with the settings, so it must itself be Serializable or
        // serialization fails.
        return _tag;
    }

    /**
     * @param userInformation the tag to set
     */
    public void setTag(Object userInformation)
    {
        this._tag = userInformation;
    }
}
