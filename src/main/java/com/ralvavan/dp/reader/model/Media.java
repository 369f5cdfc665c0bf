package com.ralvavan.dp.reader.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a media referenced into the layout of one page.<br/>
 * <br/>
 * Contains a map of available files which are localised (language adjustable).
 */
public class Media
{
    private String _id;

    private Constants.MediaType _mediaType;

    private Constants.Size _size;

    /*
     * ( locale , file ).
     */
    private Map<String, String> _locales;

    private String _defaultLocale;

    public Media()
    {
        this._locales = new HashMap<String, String>();
    }

    /**
     * Set the file for the specified locale. 
     * 
     * @param localFile
     *            the file of the Media
     * @param locale
     *            local language
     */
    public void setFileForLocal(String localFile, String locale)
    {
        // A later call for the same locale replaces the file. A null locale is accepted as a key
        // by HashMap.
        this._locales.put(locale, localFile);
    }

    /**
     * Retrieve the file for the given locale, or null if there is none. 
     * @param locale
     *            local language
     */
    public String getFileForLocal(String locale)
    {
        String fileForLocal = null;
        // containsKey followed by get gives the same result as get alone, which returns null for
        // an absent key.
        if (this._locales.containsKey(locale))
        {
            fileForLocal = this._locales.get(locale);
        }

        return fileForLocal;
    }

    /**
     * Retrieve the file for the default locale of this media.
     */
    public String getFileForDefaultLocale()
    {
        // Returns null while no default locale has been set, unless a file was registered under a
        // null locale.
        return getFileForLocal(this._defaultLocale);
    }

    public String getId()
    {
        return this._id;
    }

    public void setId(String id)
    {
        this._id = id;
    }

    public Constants.MediaType getMediaType()
    {
        return this._mediaType;
    }

    /**
     * 
     * @param mediaType
     */
    public void setMediaType(Constants.MediaType mediaType)
    {
        this._mediaType = mediaType;
    }

    public Constants.Size getSize()
    {
        return this._size;
    }

    /**
     * 
     * @param size
     */
    public void setSize(Constants.Size size)
    {
        this._size = size;
    }

    /**
     * Returns the default locale.
     * @return
     */
    public String getDefaultLocale()
    {
        return this._defaultLocale;
    }

    /**
     * Sets the default locale.
     * @param defaultLocale
     */
    public void setDefaultLocale(String defaultLocale)
    {
        this._defaultLocale = defaultLocale;
    }

    @Override
    public String toString()
    {
        return "Media [id=" + this._id + ", mediaType=" + this._mediaType + ", size=" + this._size + ", defaultLocale=" + this._defaultLocale + ", locales=" + this._locales + "]";
    }
}
