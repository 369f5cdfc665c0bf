/*
 * Holds a document's identifier, file name and URL as plain mutable fields, set together by the
 * constructor and replaceable one at a time through the setters.
 */
package com.ralvavan.dp.kioskwidgets.model;

public class DocumentFileItem
{
    private String _id;
    private String _fileName;
    private String _url;

    /**
     * Stores the three arguments exactly as given, with no null or format checks, so any getter
     * may return null.
     */
    public DocumentFileItem(String identifier, String fileName, String url)
    {
        _id = identifier;
        _fileName = fileName;
        _url = url;
    }

    public void setIdentifier(String identifier)
    {
        _id = identifier;
    }

    public String getIdentifier()
    {
        return _id;
    }

    public void setFileName(String fileName)
    {
        _fileName = fileName;
    }

    public String getFileName()
    {
        return _fileName;
    }

    public void setURL(String url)
    {
        _url = url;
    }

    public String getURL()
    {
        return _url;
    }
}
