package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.SourceFormatType;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenSize;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.framework.utils.security.CipherUtils;
import com.ralvavan.utils.zave.ZavePart;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represent a Source of an issue.
 * 
 */
@DatabaseTable(tableName = Source.DB_TABLE_NAME)
public class Source implements Serializable {

    /**
     * Source DB table name
     */
    public static final String DB_TABLE_NAME = "Source";

    /**
     * Field names in DB.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String HASH_FIELD_NAME = "hash";
    public static final String HASH_UBIH_FIELD_NAME = "hash_ubih";
    public static final String URL_FIELD_NAME = "url";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String MANIFEST_ID_FIELD_NAME = "manifest_id";
    public static final String VERSION_FIELD_NAME = "zave_version";
    public static final String DRM_FIELD_NAME = "drm";
    public static final String TEST_FIELD_NAME = "test";
    public static final String KIND_FIELD_NAME = "kind";
    public static final String FORMAT_TYPE_FIELD_NAME = "format_type";
    public static final String SCREEN_DENSITY_FIELD_NAME = "screen_density";
    public static final String SCREEN_SIZE_FIELD_NAME = "screen_size";
    public static final String FILE_SIZE_FIELD_NAME = "file_size";
    public static final String RESOLUTION_FIELD_NAME = "resolution";
    public static final String IMAGE_IDS_FIELD_NAME = "image_ids";
    public static final String ZAVE_PARTS_JSON_FIELD_NAME = "zave_parts_json";
    public static final String ZAVE_PARTS_BYTE_ARRAY_FIELD_NAME = "zave_parts_byte_array";
    public static final String INTERNAL_ID_FIELD_NAME = "internal_id";
    public static final String ISSUE_ID_FIELD_NAME = "issue_id";
    public static final String SCREEN_DIAGONAL_FIELD_NAME = "screen_diagonal";

    @DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceType _type;

    @DatabaseField(columnName = KIND_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceKind _kind;

    @DatabaseField(columnName = HASH_FIELD_NAME, dataType = DataType.STRING)
    protected String _hash;

    @DatabaseField(columnName = URL_FIELD_NAME, dataType = DataType.STRING)
    protected String _url;

    @DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER)
    protected int _version;

    @DatabaseField(columnName = TEST_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _test;

    @DatabaseField(columnName = FORMAT_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceFormatType _formatType;

    @DatabaseField(columnName = SCREEN_DENSITY_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceScreenDensity _screenDensity;

    @DatabaseField(columnName = SCREEN_SIZE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceScreenSize _screenSize;

    @DatabaseField(columnName = SCREEN_DIAGONAL_FIELD_NAME, dataType = DataType.FLOAT)
    protected float _screenDiagonal;

    @DatabaseField(columnName = RESOLUTION_FIELD_NAME, dataType = DataType.STRING)
    protected String _resolution;

    @DatabaseField(columnName = FILE_SIZE_FIELD_NAME, dataType = DataType.LONG)
    protected long _fileSize;

    @DatabaseField(columnName = MANIFEST_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _manifestId;

    @DatabaseField(columnName = DRM_FIELD_NAME, dataType = DataType.STRING)
    protected String _drm;

    /** The serialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * serialized form of the image ids list
     */
    @DatabaseField(columnName = IMAGE_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _imageIdsBin;

    /**
     * In-memory form of _imageIdsBin. It is not a column; it is rebuilt from the bytes on first
     * call to getImageList.
     */
    protected List<String> _imageList;

    @DatabaseField(columnName = ZAVE_PARTS_BYTE_ARRAY_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _zavePartsBin;

    /**
     * In-memory form of _zavePartsBin, not persisted. getParts fills it from the bytes on first
     * access.
     */
    protected List<ZavePart> _parts;

    @DatabaseField(columnName = ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _id;

    /**
     * Table key, built by getInternalId(issue, source). The default constructor leaves it null, so
     * a Source made that way has no key until one is assigned.
     */
    @DatabaseField(columnName = INTERNAL_ID_FIELD_NAME, dataType = DataType.STRING, id = true)
    protected String _internalId;

    @DatabaseField(columnName = HASH_UBIH_FIELD_NAME, dataType = DataType.STRING)
    protected String _hashUBIH;

    @DatabaseField(columnName = ISSUE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
    private Issue _issue;

    /**
     * Primary key of the Source table, built as issueId + "_" + sourceId, e.g. issue "42" and
     * source "7" give "42_7". The same source id under two issues stays two rows.
     */
    public static String getInternalId(String issueId, String sourceId) {
        return issueId + "_" + sourceId;
    }

    /**
     * Default constructor.
     */
    public Source() {
        // Defaults use empty strings rather than null, so string getters return "" on a fresh
        // instance. Version and file size use -1 to mean "not set".
        this._id = "";
        this._url = "";
        this._test = false;
        this._hash = "";
        this._hashUBIH = "";
        this._version = -1;
        this._type = SourceType.CONTENT;
        this._kind = SourceKind.SINGLE_PART;
        this._formatType = SourceFormatType.UNKNOW;
        this._screenDensity = SourceScreenDensity.LDPI;
        this._screenSize = SourceScreenSize.NORMAL;
        this._screenDiagonal = 0;
        this._resolution = "";
        this._fileSize = -1;
        this._manifestId = "";
        this._drm = "";
    }

    /**
     * Builds a row for one issue from server data. issue and sourceInfo must be non-null, since
     * their ids form the key.
     */
    public Source(final Issue issue, final SourceInfo sourceInfo) {
        this._internalId = getInternalId(issue.getId(), sourceInfo.getId());
        this._issue = issue;
        this._id = sourceInfo.getId();
        this._version = sourceInfo.getVersion();
        this._url = sourceInfo.getUrl();
        this._test = sourceInfo.isTest();
        this._hash = sourceInfo.getHash();
        this._hashUBIH = sourceInfo.getHashUBIH();
        this._type = sourceInfo.getType();
        this._kind = sourceInfo.getKind();
        this._formatType = sourceInfo.getFormatType();
        this._screenDensity = sourceInfo.getScreenDensity();
        this._screenSize = sourceInfo.getScreenSize();
        this._screenDiagonal = sourceInfo.getScreenDiagonal();
        this._resolution = sourceInfo.getResolution();
        this._fileSize = sourceInfo.getFileSize();
        this._manifestId = sourceInfo.getManifestId();
        // Goes through setDRM so the stored value is encrypted and Base64-encoded, never the plain
        // value from sourceInfo.
        this.setDRM(sourceInfo.getDRM());
        this.setImageList(sourceInfo.getImageIds());
        this.setParts(sourceInfo.getParts());
    }

    public Source(final Source src) {
        this.updateSource(src);
    }

    /**
     * Copies every field, including the key, from src. src.getIssue() must be non-null or the key
     * lookup throws. The lists and byte arrays are shared with src, not copied.
     */
    public void updateSource(Source src) {
        this._internalId = getInternalId(src.getIssue().getId(), src.getId());
        this._issue = src.getIssue();
        this._id = src.getId();
        this._version = src.getVersion();
        this._url = src.getUrl();
        this._test = src.isTest();
        this._hash = src.getHash();
        this._hashUBIH = src.getHashUBIH();
        this._type = src.getType();
        this._kind = src.getKind();
        this._formatType = src.getFormatType();
        this._screenDensity = src.getScreenDensity();
        this._screenSize = src.getScreenSize();
        this._screenDiagonal = src.getScreenDiagonal();
        this._resolution = src.getResolution();
        this._fileSize = src.getFileSize();
        this._manifestId = src.getManifestId();
        // Copies the already encrypted field directly. Calling setDRM(src.getDRM()) would decrypt
        // and encrypt it again.
        this._drm = src._drm;
        this._imageIdsBin = src._imageIdsBin;
        this._imageList = src._imageList;
        this._zavePartsBin = src._zavePartsBin;
        this._parts = src._parts;
    }

    public String getInternalId() {
        return _internalId;
    }

    /**
     * Get the version of the source
     * 
     * @return the version.
     */
    public int getVersion() {
        return _version;
    }

    /**
     * Set the version of the source
     * 
     * @param version the version to set
     */
    public void setVersion(int version) {
        this._version = version;
    }

    /**
     * Get the kind of the source
     * 
     * @return the kind.
     */
    public SourceKind getKind() {
        return _kind;
    }

    /**
     * Set the kind of the source
     * 
     * @param kind the kind to set
     */
    public void setKind(SourceKind kind) {
        this._kind = kind;
    }

    /**
     * Get the hash of the source.
     * 
     * @return the hash.
     */
    public String getHash() {
        return _hash;
    }

    /**
     * Set the hash of the source.
     * 
     * @param hash the hash to set.
     */
    public void setHash(String hash) {
        this._hash = hash;
    }

    /**
     * Get type of the source.
     * 
     * @return the type.
     */
    public SourceType getType() {
        return _type;
    }

    /**
     * Set the type.
     * 
     * @param type the type to set.
     */
    public void setType(SourceType type) {
        this._type = type;
    }

    /**
     * Check if the source is test or not.
     * 
     * @return isTest.
     */
    public boolean isTest() {
        return _test;
    }

    /**
     * Set the isTest value.
     * 
     * @param test the value to set.
     */
    public void setTest(boolean test) {
        this._test = test;
    }

    /**
     * Get the url linked to the source.
     * 
     * @return the url.
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Set the url of the source.
     * 
     * @param url the url to set.
     */
    public void setUrl(String url) {
        this._url = url;
    }

    /**
     * Get the manifest id of the source.
     * 
     * @return the manifest_id.
     */
    public String getManifestId() {
        return _manifestId;
    }

    /**
     * Set the manifest id of the source.
     * 
     * @param manifestId the manifest id to set.
     */
    public void setManifestId(String manifestId) {
        this._manifestId = manifestId;
    }

    /**
     * Get the DRM (decrypted).
     * 
     * @return the DRM.
     */
    public String getDRM() {
        // Returns null when nothing is stored or when decryption throws, so callers cannot tell
        // "no DRM" from "unreadable DRM".
        if (!TextUtils.isEmpty(_drm)) {
            try {
                return CipherUtils.decodeB64AndDecryptString(_drm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Set the DRM (encrypted).
     * 
     * @param drm the DRM to set.
     */
    public void setDRM(String drm) {
        // An empty or null value clears the field. If encryption throws, the previous value is
        // kept.
        if (!TextUtils.isEmpty(drm)) {
            try {
                this._drm = CipherUtils.encryptAndB64EncodeString(drm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this._drm = null;
        }
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public List<ZavePart> getParts() {
        // Deserializes only once and caches the result. Returns null when nothing was ever stored.
        if (_parts == null && _zavePartsBin != null) {
            _parts = (List<ZavePart>) FastSerializer.fromByteArray(_zavePartsBin);
        }
        return _parts;
    }

    /**
     * A null or empty list leaves the old bytes in place, so earlier parts can't be cleared this
     * way. _parts is replaced together with the bytes.
     */
    public void setParts(List<ZavePart> parts) {
        if (parts != null && !parts.isEmpty()) {
            this._zavePartsBin = FastSerializer.toByteArray(parts);
            this._parts = parts;
        }
    }

    public String getHashUBIH() {
        return _hashUBIH;
    }

    public SourceScreenDensity getScreenDensity() {
        return _screenDensity;
    }

    public void setScreenDensity(SourceScreenDensity screenDensity) {
        this._screenDensity = screenDensity;
    }

    public SourceScreenSize getScreenSize() {
        return _screenSize;
    }

    public void setScreenSize(SourceScreenSize screenSize) {
        this._screenSize = screenSize;
    }

    public long getFileSize() {
        return this._fileSize;
    }

    public void setFileSize(long fileSize) {
        this._fileSize = fileSize;
    }

    public String getResolution() {
        return this._resolution;
    }

    public void setResolution(String resolution) {
        this._resolution = resolution;
    }

    public Issue getIssue() {
        return _issue;
    }

    public void setIssue(Issue issue) {
        this._issue = issue;
    }

    public SourceFormatType getFormatType() {
        return _formatType;
    }

    public void setFormatType(SourceFormatType formatType) {
        this._formatType = formatType;
    }

    public float getScreenDiagonal() {
        return _screenDiagonal;
    }

    public void setScreenDiagonal(float screenDiagonal) {
        this._screenDiagonal = screenDiagonal;
    }

    public List<String> getImageList() {
        // Unlike getParts, this never returns null: missing or unreadable bytes give an empty
        // list.
        if (_imageList == null) {
            this._imageList = (List<String>) FastSerializer.fromByteArray(_imageIdsBin);
            if (_imageList == null) {
                _imageList = new ArrayList<String>();
            }
        }
        return _imageList;
    }

    /**
     * The in-memory list is always replaced, and the bytes are rewritten for any non-null list,
     * so setting an empty list clears the stored ids, as a new source stores none.
     */
    public void setImageList(List<String> imageList) {
        this._imageList = imageList;
        if (imageList != null) {
            this._imageIdsBin = imageList.isEmpty() ? null : FastSerializer.toByteArray(imageList, Object.class);
        }
    }

    @Override
    public String toString() {
        return "{Source - id:" + _id + " version:" + _version + " url:" + _url + " type:" + _type + " kind:" + _kind + "}";
    }

    /**
     * A source is the same if it has the same id
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses only _id, not the internal key, so the same source under two issues
        // compares equal. hashCode also uses only _id to match. Throws if the other object's _id is
        // null.
        boolean result = this == obj;
        if (!result) {
            if (obj instanceof Source) {
                result = ((Source) obj)._id.equals(_id);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }

    protected static class ZavePartsSerializable implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<ZavePart> _zaveParts;

        public ZavePartsSerializable() {
            _zaveParts = new ArrayList<ZavePart>();
        }

        public List<ZavePart> getZaveParts() {
            return _zaveParts;
        }

        public void setZaveParts(List<ZavePart> _zaveParts) {
            this._zaveParts = _zaveParts;
        }

    }
}
