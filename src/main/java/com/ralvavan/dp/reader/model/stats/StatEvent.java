package com.ralvavan.dp.reader.model.stats;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * StatEvent is an event for report in statistics system.
 */
public class StatEvent
{
    private String title;
    private StatEventType type;
    private String statsInfo;
    private String issueId;
    private String issueName;
    private String pageId;
    private HashMap<String, Object> extraInfos;
    private Date date;
    private String userId;
    private String taxePercent;
    private String currency;
    private String price;
    private String appId;
    private String applicationName;
    private String transactionId;

    private String sku;


    private String storeName;

    private String itemName;


    public StatEvent()
    {
    }

    /**
     * @return the appId
     */
    public String getAppId()
    {
        return appId;
    }

    /**
     * @param appId the app id
     */
    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    /**
     * @return the application name
     */
    public String getApplicationName()
    {
        return applicationName;
    }

    /**
     * @param applicationName the application name
     */
    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    /**
     * @return the issue id
     */
    public String getIssueId()
    {
        return issueId;
    }

    /**
     * @param issueId the issue id
     */
    public void setIssueId(String issueId)
    {
        this.issueId = issueId;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    /**
     * @return the transaction id
     */
    public String getTransactionId()
    {
        return transactionId;
    }

    /**
     * @param transactionId the transaction id
     */
    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }

    /**
     * @return the page id
     */
    public String getPageId()
    {
        return pageId;
    }

    /**
     * @param pageId the page id
     */
    public void setPageId(String pageId)
    {
        this.pageId = pageId;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Set the title of this event.
     * 
     * @param title The title can redefined pagination on final page.
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @return the eventType
     */
    public StatEventType getType()
    {
        return type;
    }

    /**
     * @param eventType the eventType to set
     */
    public void setType(StatEventType eventType)
    {
        this.type = eventType;
    }

    /**
     * @return the statsInfo
     */
    public String getStatsInfo()
    {
        return statsInfo;
    }

    /**
     * Sets the link name for the report. you can put several replacement tags: %p for the page name, %o for the page
     * orientation or %a for the article name of the actual interest area. if a tag is not used in the string, it will
     * not be replaced.
     * 
     * @param statsInfo the statsInfo to set
     */
    public void setStatsInfo(String statsInfo)
    {
        // Null is stored as an empty string, so statsInfo never becomes null through this setter.
        this.statsInfo = statsInfo == null ? "" : statsInfo;
    }

    /**
     * @return the date
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * Set the taxe of the transaction.
     * 
     * @param taxe (The taxe of the transaction.)
     */
    public void setTaxe(String taxe)
    {
        this.taxePercent = taxe;
    }

    public String getTaxe()
    {
        return this.taxePercent;
    }

    /**
     * Set the currency of transaction.
     * @param currency
     */
    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public String getCurrency()
    {
        return this.currency;
    }

    /**
     * Set the price of transaction.
     * @param price
     */
    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getPrice()
    {
        return price;
    }

    /**
     * Allow to define the date to event.
     * 
     * @param date (The date associate with the event)
     */
    public void setDate(Date date)
    {
        this.date = date;
    }

    /**
     * @return the extraInfos
     */
    public HashMap<String, Object> getExtraInfos()
    {
        return extraInfos;
    }

    /**
     * @param extraInfos the extraInfos to set
     */
    public void setExtraInfos(HashMap<String, Object> extraInfos)
    {
        this.extraInfos = extraInfos;
    }

    /**
     * Gets the page name for report.
     * 
     * @param pagePattern the pattern of the page name.
     * @return page name for report.
     */
    public String getPageName(String pagePattern)
    {
        // statsInfo wins over the settings pattern; the pattern is only used when statsInfo is
        // null or empty.
        String pageName = statsInfo;

        if (TextUtils.isEmpty(pageName))
        {
            pageName = pagePattern;
        }

        // With no page id, the name is returned unchanged, with its tags left unreplaced.
        if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(pageId))
        {
            String article = "";
            String orientation = "";
            String page = "";
            String[] extractPageId = pageId.split("-");

            // Any id with at least one dash takes this branch; an id like "a-b" has only two
            // parts, so the orientation is left empty.
            if (extractPageId.length > 1)
            {
                // pageID format is : article-page-orientation
                article = extractPageId[0];
                page = extractPageId[1];
                orientation = extractPageId.length > 2 ? extractPageId[2] : "";
            }
            else
            {
                // pageID has an wrong format but we assume pageId it is the good page
                page = pageId;
            }

            // The values are inserted literally. For example, "%a/%p" with page id
            // "art-3-land" gives "art/3".
            pageName = pageName.replace("%a", article);
            pageName = pageName.replace("%p", page);
            pageName = pageName.replace("%o", orientation);
            // The "%t" tag is left in place when no title is set.
            if (title != null)
            {
                pageName = pageName.replace("%t", title);
            }
        }

        return pageName;
    }

    /**
     * Convert the object to dictionnay for saving state.
     * 
     * @return A dictionnary with all values.
     */
    public HashMap<String, Object> toDictionnary()
    {
        // Short keys are used to keep state: t type, i issue, p page, o statsInfo, dt extra infos,
        // d date, tz zone offset. Missing values are stored as "".
        HashMap<String, Object> dictionnary = new HashMap<String, Object>();
        // Throws NullPointerException when no type has been set.
        dictionnary.put("t", type.toString());
        if (TextUtils.isEmpty(issueId))
        {
            dictionnary.put("i", "");
        }
        else
        {
            dictionnary.put("i", issueId);
        }

        if (TextUtils.isEmpty(pageId))
        {
            dictionnary.put("p", "");
        }
        else
        {
            dictionnary.put("p", pageId);
        }

        if (TextUtils.isEmpty(statsInfo))
        {
            dictionnary.put("o", "");
        }
        else
        {
            dictionnary.put("o", statsInfo);
        }

        if (extraInfos == null)
        {
            dictionnary.put("dt", "");
        }
        else
        {
            dictionnary.put("dt", extraInfos);
        }

        if (date == null)
        {
            dictionnary.put("d", "");
        }
        else
        {
            // save the time in seconds
            dictionnary.put("d", Long.valueOf(date.getTime() / 1000).toString());

            // This is the current device zone offset in seconds, not the offset at the event date,
            // and it ignores daylight saving. It is stored as a Long, unlike "d", which is a
            // String. It is written only when a date is present.
            Long longTimeTZ = Long.valueOf(Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000);
            dictionnary.put("tz", longTimeTZ);
        }

        return dictionnary;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * @return the userId
     */
    public String getUserId()
    {
        return userId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public void setStoreName(String storeName) {
       this.storeName = storeName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
