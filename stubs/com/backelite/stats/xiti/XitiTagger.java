// Stand-in for com.backelite.stats.xiti.XitiTagger, a Xiti tagging library that no registry serves:
// it builds the Xiti hit URL of a page view or an action, which the caller then requests.
package com.backelite.stats.xiti;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;

public class XitiTagger
{
    public enum ActionType
    {
        ACTION("A");

        private final String _code;

        ActionType(String code)
        {
            _code = code;
        }
    }

    private static XitiTagger sInstance;

    private String _subDomain;
    private String _siteId;
    private String _subSiteId;

    public static synchronized XitiTagger getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new XitiTagger();
        }
        return sInstance;
    }

    public void initialize(Context context, String subDomain, String siteId, String subSiteId, boolean debug)
    {
        _subDomain = subDomain;
        _siteId = siteId;
        _subSiteId = subSiteId;
    }

    /** The hit URL of a page view, or null before initialize. */
    public String tagPage(String page)
    {
        return hitUrl(page, "");
    }

    public String tagAction(ActionType type, String label)
    {
        return hitUrl(label, "&clic=" + type._code);
    }

    private String hitUrl(String name, String extra)
    {
        if (TextUtils.isEmpty(_subDomain) || TextUtils.isEmpty(_siteId))
        {
            return null;
        }
        StringBuilder url = new StringBuilder("http://").append(_subDomain).append(".xiti.com/hit.xiti?s=").append(_siteId);
        if (!TextUtils.isEmpty(_subSiteId))
        {
            url.append("&s2=").append(URLEncoder.encode(_subSiteId));
        }
        url.append("&p=").append(URLEncoder.encode(name == null ? "" : name)).append(extra);
        return url.toString();
    }
}
