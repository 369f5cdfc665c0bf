/*
 * Builds a title from a string-keyed map, reading most fields by direct casts and building nested
 * products and issues by wrapping each list entry's inner map in ProductInfo or IssueInfo. All
 * parsing happens in the constructor, and the class has no setters, only getters.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TitleInfo
{
    private String _id;
    private String _name;
    private String _description;
    private String _type;
    private String _periodicity;
    private String _languageCode;
    private int _version;
    private Date _creationDate;
    private boolean _enable;
    private List<String> _headerImages;
    private String _iconId;

    private List<ProductInfo> _products;
    private List<IssueInfo> _issues;

    private Map<String, Object> _metadata;

    /**
     * Expects values of exact types: strings are cast directly, "headerImages" must be an
     * ArrayList and "metadata" a HashMap. A value of another type throws ClassCastException, while
     * an absent key leaves the field null, except for the two lists built below.
     */
    public TitleInfo(Map<String, Object> info)
    {
        _id = (String) info.get("id");
        _name = (String) info.get("name");
        _description = (String) info.get("description");
        _type = (String) info.get("type");
        _periodicity = (String) info.get("periodicity");
        _languageCode = (String) info.get("languageCode");
        _version = CollectionsUtils.optIntFromMap(info, "version", 0);

        // creationDate must be a decimal string of seconds and is scaled to milliseconds, so
        // "1000" becomes 1,000,000 ms. A missing key makes Long.parseLong throw
        // NumberFormatException, which aborts construction.
        _creationDate = new Date(Long.parseLong((String) info.get("creationDate")) * 1000l);
        // Always true; nothing here reads an enable flag from the map.
        _enable = true;

        _headerImages = (ArrayList<String>) info.get("headerImages");
        _iconId = (String) info.get("iconId");

        // Each list entry wraps its product under the "product" key; with no "products" list the
        // field is still a non-null empty list.
        ArrayList<HashMap<String, Object>> productsInfo = (ArrayList<HashMap<String, Object>>) info.get("products");
        _products = new ArrayList<ProductInfo>();
        if (productsInfo != null)
        {
            HashMap<String, Object> hashMapProduct;
            ProductInfo pi;

            for (HashMap<String, Object> map : productsInfo)
            {
                hashMapProduct = (HashMap<String, Object>) map.get("product");
                pi = new ProductInfo(hashMapProduct);
                _products.add(pi);
            }
        }

        ArrayList<HashMap<String, Object>> issuesInfo = (ArrayList<HashMap<String, Object>>) info.get("issues");
        _issues = new ArrayList<IssueInfo>();
        if (issuesInfo != null)
        {
            HashMap<String, Object> hashMapIssue;
            IssueInfo pi;
            for (HashMap<String, Object> issueData : issuesInfo)
            {
                // Same wrapping as products, under "issue"; with no "issues" list the field stays
                // empty.
                hashMapIssue = (HashMap<String, Object>) issueData.get("issue");
                pi = new IssueInfo(hashMapIssue);
                _issues.add(pi);
            }
        }

        // Null when the map has no "metadata" entry.
        _metadata = (HashMap<String, Object>) info.get("metadata");

    }

    public String getId()
    {
        return _id;
    }

    public String getName()
    {
        return _name;
    }

    public String getDescription()
    {
        return _description;
    }

    public String getLanguageCode()
    {
        return _languageCode;
    }

    public String getType()
    {
        return _type;
    }

    public String getPeriodicity()
    {
        return _periodicity;
    }

    public Date getCreationDate()
    {
        return _creationDate;
    }

    public int getVersion()
    {
        return _version;
    }

    public boolean isEnable()
    {
        return _enable;
    }

    public List<ProductInfo> getProducts()
    {
        return _products;
    }

    public List<IssueInfo> getIssues()
    {
        return _issues;
    }

    public Map<String, Object> getMetadata()
    {
        return _metadata;
    }

    public List<String> getHeaderImages()
    {
        return _headerImages;
    }

    public String getIconId()
    {
        return _iconId;
    }
}
