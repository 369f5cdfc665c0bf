/*
 * Holds the description of one content source (its address, hashes, format, target screen and
 * parts), built empty with defaults, by copying another instance, or by parsing a string-keyed
 * map. parseInfo is the only place that turns the map's strings into the enums, derives the
 * combined hash from the application and issue ids, and assembles the part list with a leading
 * part built from the map itself. The other members are plain accessors. The class is
 * Serializable, so its set of fields forms part of the stored form.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.zave.ZavePart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceInfo implements Serializable
{
    private static String LOG_TAG = SourceInfo.class.getSimpleName();
    /**
     * Fixed serialization id, so stored instances stay readable after compatible field changes;
     * changing it makes previously stored objects fail to load.
     */
    private static final long serialVersionUID = -6269226345399473104L;

    public enum SourceType
    {
        CONTENT, PREVIEW;

        /**
         * Kept by hand equal to the number of constants (2 here); adding a constant means updating
         * it, as with the Size field of every other enum in this class.
         */
        public static final int Size = 2;
    }

    public enum SourceKind
    {
        SINGLE_PART, MULTI_PART;

        public static final int Size = 2;
    }

    public enum SourceFormatType
    {
        AVEMAG, AVEPDF, UNKNOW, AVECOMICS, AVECOMICSANIMATED, AVEEPUB, EPUB;

        public static final int Size = 7;
    }

    public enum SourceScreenDensity
    {
        /**
         * Each constant pairs a dpi with a scale factor equal to dpi/160, so MDPI is 160/160 = 1
         * and HDPI is 240/160 = 1.5.
         */
        LDPI(120, 0.75f), MDPI(160, 1), HDPI(240, 1.5f), XHDPI(320, 2);

        public static final int Size = 4;

        private int _dpiValue;
        private float _coeff;

        private SourceScreenDensity(int dpiValue, float coeff)
        {
            _dpiValue = dpiValue;
            _coeff = coeff;
        }

        public int getDpiValue()
        {
            return _dpiValue;
        }

        public float getCoeff()
        {
            return _coeff;
        }
    }

    public enum SourceScreenSize
    {
        SMALL, NORMAL, LARGE, XLARGE, XXLARGE;

        public static final int Size = 5;
    }

    protected int _version;
    protected String _id;
    protected String _url;
    protected boolean _test;
    protected String _hash;
    protected String _hashUBIH;
    protected String _resolution;
    protected SourceType _type;
    protected SourceKind _kind;
    protected SourceFormatType _formatType;
    protected SourceScreenDensity _screenDensity;
    protected SourceScreenSize _screenSize;
    protected List<String> _imageIds;
    protected float _screenDiagonal;
    protected long _fileSize;
    protected String _manifestId;
    protected String _drm;
    protected List<ZavePart> _parts;

    /**
     * Defaults are empty strings, CONTENT, SINGLE_PART, UNKNOW, LDPI, NORMAL, diagonal 0 and file
     * size -1; _version stays 0 and _resolution stays null because neither is assigned here.
     */
    public SourceInfo()
    {
        _id = "";
        _url = "";
        _test = false;
        _hash = "";
        _hashUBIH = "";
        _type = SourceType.CONTENT;
        _kind = SourceKind.SINGLE_PART;
        _formatType = SourceFormatType.UNKNOW;
        _screenDensity = SourceScreenDensity.LDPI;
        _screenSize = SourceScreenSize.NORMAL;
        _imageIds = new ArrayList<>();
        _screenDiagonal = 0.f;
        // -1 marks an unknown size, matching the default parseInfo passes for "filesize".
        _fileSize = -1;
        _manifestId = "";
        _drm = "";
        _parts = new ArrayList<ZavePart>();
    }

    /**
     * Copy constructor
     */
    public SourceInfo(SourceInfo sourceInfo)
    {
        // Strings and enums are immutable, so copying their references is enough; only the two
        // lists below need care.
        _id = sourceInfo.getId();
        _url = sourceInfo.getUrl();
        _test = sourceInfo.isTest();
        _hash = sourceInfo.getHash();
        _hashUBIH = sourceInfo.getHashUBIH();
        _type = sourceInfo.getType();
        _kind = sourceInfo.getKind();
        _formatType = sourceInfo.getFormatType();
        _screenDensity = sourceInfo.getScreenDensity();
        _screenSize = sourceInfo.getScreenSize();
        _screenDiagonal = sourceInfo.getScreenDiagonal();
        _fileSize = sourceInfo.getFileSize();
        _manifestId = sourceInfo.getManifestId();
        _drm = sourceInfo.getDRM();
        // Shares the source's parts list instead of copying it, so adding or removing parts
        // through either object changes both.
        _parts = sourceInfo.getParts();
        // A new list, so later edits to this object's image ids leave the source's list untouched;
        // a null list in the source throws NullPointerException here.
        _imageIds = new ArrayList<String>(sourceInfo.getImageIds());
        _version = sourceInfo.getVersion();
        _resolution = sourceInfo.getResolution();
    }

    /**
     * parseInfo assigns every instance field, so nothing is left at Java defaults.
     */
    public SourceInfo(Map<String, Object> sourceDataMap, String applicationId, String issueId)
    {
        parseInfo(sourceDataMap, applicationId, issueId);
    }


    /**
     * Overwrites all fields from the map, passing a default to each lookup: "" for strings, false
     * for the test flag, and 0 or -1 for numbers. Enum keys are matched with exact, case-sensitive
     * comparisons, so "multi_part" or "HDPI" take the fallback branch. It can be called again on
     * an existing object to reload it, because every field is reassigned.
     */
    public void parseInfo(@NonNull Map<String, Object> sourceDataMap, @NonNull String applicationId, @NonNull String issueId)
    {
        _id = CollectionsUtils.optStringFromMap(sourceDataMap, "id", "");
        _url = CollectionsUtils.optStringFromMap(sourceDataMap, "url", "");
        _test = CollectionsUtils.optBooleanFromMap(sourceDataMap, "test", false);
        _hash = CollectionsUtils.optStringFromMap(sourceDataMap, "hash", "");
        _manifestId = CollectionsUtils.optStringFromMap(sourceDataMap, "manifestId", "");
        _drm = CollectionsUtils.optStringFromMap(sourceDataMap, "drm", "");
        _resolution = CollectionsUtils.optStringFromMap(sourceDataMap, "resolution", "");
        // The diagonal is looked up as an int and widened to the float field.
        _screenDiagonal = CollectionsUtils.optIntFromMap(sourceDataMap, "diagonal", 0);
        _fileSize = CollectionsUtils.optLongFromMap(sourceDataMap, "filesize", -1);
        _version = CollectionsUtils.optIntFromMap(sourceDataMap, "version", -1);

        // Each image entry, whatever its type, is turned into text with String.valueOf, so the
        // number 42 becomes "42" and a null entry becomes "null".
        List<Object> imageIds = CollectionsUtils.optListFromMap(sourceDataMap, "images", new ArrayList<Object>());
        _imageIds = new ArrayList<String>();
        for (Object obj : imageIds)
        {
            _imageIds.add(String.valueOf(obj));
        }

        String kind = CollectionsUtils.optStringFromMap(sourceDataMap, "kind", "");
        // Only the exact text "MULTI_PART" selects MULTI_PART; a missing key or any other value,
        // lower case included, gives SINGLE_PART.
        _kind = kind.contentEquals("MULTI_PART") ? SourceKind.MULTI_PART : SourceKind.SINGLE_PART;

        String type = CollectionsUtils.optStringFromMap(sourceDataMap, "type", "");
        // Same rule: only "PREVIEW" gives PREVIEW, and everything else gives CONTENT.
        _type = type.contentEquals("PREVIEW") ? SourceType.PREVIEW : SourceType.CONTENT;

        // Format names are matched in lower case, unlike kind and type; an unlisted or missing
        // format ends in UNKNOW.
        String format = CollectionsUtils.optStringFromMap(sourceDataMap, "format", "");
        if (format.contentEquals("avemag"))
        {
            _formatType = SourceFormatType.AVEMAG;
        }
        else if (format.contentEquals("avepdf"))
        {
            _formatType = SourceFormatType.AVEPDF;
        }
        else if (format.contentEquals("avecomics"))
        {
            _formatType = SourceFormatType.AVECOMICS;
        }
        else if (format.contentEquals("avecomicsanimated"))
        {
            _formatType = SourceFormatType.AVECOMICSANIMATED;
        }
        else if (format.contentEquals("aveepub"))
        {
            _formatType = SourceFormatType.AVEEPUB;
        }
        else if (format.contentEquals("epub"))
        {
            _formatType = SourceFormatType.EPUB;
        }
        else
        {
            _formatType = SourceFormatType.UNKNOW;
        }

        String screenDensity = CollectionsUtils.optStringFromMap(sourceDataMap, "screenDensity", "");
        if (screenDensity.contentEquals("ldpi"))
        {
            _screenDensity = SourceScreenDensity.LDPI;
        }
        else if (screenDensity.contentEquals("mdpi"))
        {
            _screenDensity = SourceScreenDensity.MDPI;
        }
        else if (screenDensity.contentEquals("hdpi"))
        {
            _screenDensity = SourceScreenDensity.HDPI;
        }
        else if (screenDensity.contentEquals("xhdpi"))
        {
            _screenDensity = SourceScreenDensity.XHDPI;
        }
        else
        {
            // An unrecognised or missing density falls back to HDPI, not the LDPI the no-argument
            // constructor starts with.
            _screenDensity = SourceScreenDensity.HDPI;
        }

        String screenSize = CollectionsUtils.optStringFromMap(sourceDataMap, "screenSize", "");
        if (screenSize.contentEquals("small"))
        {
            _screenSize = SourceScreenSize.SMALL;
        }
        else if (screenSize.contentEquals("normal"))
        {
            _screenSize = SourceScreenSize.NORMAL;
        }
        else if (screenSize.contentEquals("large"))
        {
            _screenSize = SourceScreenSize.LARGE;
        }
        else if (screenSize.contentEquals("xlarge"))
        {
            _screenSize = SourceScreenSize.XLARGE;
        }
        else if (screenSize.contentEquals("2xlarge"))
        {
            _screenSize = SourceScreenSize.XXLARGE;
        }
        else
        {
            // An unrecognised or missing size falls back to LARGE, whereas the no-argument
            // constructor starts at NORMAL; "2xlarge" is the only spelling accepted for XXLARGE.
            _screenSize = SourceScreenSize.LARGE;
        }

        // Resource maps become parts, then a first part built from the whole source map is
        // inserted at index 0, so two resources give three parts with the source's own part first.
        // If createZaveParts returns null, _parts stays null and no first part is added.
        List<HashMap<String, Object>> resources = CollectionsUtils.optHashMapListFromMap(sourceDataMap, "resources", new ArrayList<HashMap<String, Object>>());
        _parts = ZavePart.createZaveParts(resources);
        if(_parts != null)
        {
            _parts.add(0, ZavePart.createFirstZavePart(sourceDataMap));
        }

        _hashUBIH = "";
        // Computed only when all three inputs are non-empty, so it must come after _hash is read.
        // The text hashed is the plain concatenation: application "A", issue "7" and hash "f0"
        // give the MD5 of "A7f0". Otherwise the value stays empty.
        if (!TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(issueId) && !TextUtils.isEmpty(_hash))
        {
            _hashUBIH = MD5.getHashString(applicationId + issueId + _hash);
        }

        // When "url" is empty or absent, "source" is read instead, with the still-empty url as its
        // default.
        if(TextUtils.isEmpty(_url))
        {
            _url = CollectionsUtils.optStringFromMap(sourceDataMap, "source", _url);
        }
    }

    public int getVersion()
    {
        return _version;
    }

    public void setVersion(int version)
    {
        _version = version;
    }

    public SourceKind getKind()
    {
        return _kind;
    }

    public void setKind(SourceKind kind)
    {
        _kind = kind;
    }

    public String getHash()
    {
        return _hash;
    }

    public void setHash(String hash)
    {
        _hash = hash;
    }

    public SourceType getType()
    {
        return _type;
    }

    public void setType(SourceType type)
    {
        _type = type;
    }

    public boolean isTest()
    {
        return _test;
    }

    public void setTest(boolean test)
    {
        _test = test;
    }

    public String getUrl()
    {
        return _url;
    }

    public void setUrl(String url)
    {
        _url = url;
    }

    public String getManifestId()
    {
        return _manifestId;
    }

    public void setManifestId(String manifestId)
    {
        _manifestId = manifestId;
    }

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        _id = id;
    }

    public List<ZavePart> getParts()
    {
        return _parts;
    }

    public void setParts(List<ZavePart> parts)
    {
        _parts = parts;
    }

    public String getHashUBIH()
    {
        return _hashUBIH;
    }

    public SourceScreenDensity getScreenDensity()
    {
        return _screenDensity;
    }

    public void setScreenDensity(SourceScreenDensity screenDensity)
    {
        _screenDensity = screenDensity;
    }

    public SourceScreenSize getScreenSize()
    {
        return _screenSize;
    }

    public void setScreenSize(SourceScreenSize screenSize)
    {
        _screenSize = screenSize;
    }

    public long getFileSize()
    {
        return _fileSize;
    }

    public void setFileSize(long fileSize)
    {
        _fileSize = fileSize;
    }

    public String getResolution()
    {
        return _resolution;
    }

    public void setResolution(String resolution)
    {
        _resolution = resolution;
    }

    public SourceFormatType getFormatType()
    {
        return _formatType;
    }

    public void setFormatType(SourceFormatType formatType)
    {
        _formatType = formatType;
    }

    public float getScreenDiagonal()
    {
        return _screenDiagonal;
    }

    public void setScreenDiagonal(float screenDiagonal)
    {
        _screenDiagonal = screenDiagonal;
    }

    public List<String> getImageIds()
    {
        return _imageIds;
    }

    public void setImageIds(List<String> imageIds)
    {
        _imageIds = imageIds;
    }

    public String getDRM()
    {
        return _drm;
    }

    public void setDRM(String DRM)
    {
        _drm = DRM;
    }

    @Override
    public String toString()
    {
        // Shows only identity and address fields; hashes, drm and parts are left out.
        return "{SourceInfo - id:" + _id + " version:" + _version + " url:" + _url + " type:" + _type + " kind:" + _kind + "}";
    }
}
