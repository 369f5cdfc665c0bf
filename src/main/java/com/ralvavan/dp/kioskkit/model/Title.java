/*
 * Maps one listing title to an ORMLite table and builds it from a TitleInfo through
 * getTitleFromTitleInfo. Metadata and header images each live in two forms: a serialized byte
 * column that is persisted, and an in-memory object that the getters rebuild from those bytes with
 * FastSerializer on first use and then cache. Issues are a lazy foreign collection that ORMLite
 * fills, and getIssues copies it into a plain list on each call. hashCode mixes the class hash
 * with _id, while equality stays Object's identity check.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.framework.utils.HashcodeUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Listing Title object for Kiosk.
 */
@DatabaseTable(tableName = Title.DB_TABLE_NAME)
public final class Title implements Serializable {
    /**
     * The serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /** Title DB table name */
    public static final String DB_TABLE_NAME = "Title";

    /**
     * Field names in DB.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String NAME_FIELD_NAME = "name";
    public static final String DESCRIPTION_FIELD_NAME = "description";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String LANGUAGE_CODE_FIELD_NAME = "languageCode";
    public static final String PERIODICITY_FIELD_NAME = "periodicity";
    public static final String METADATA_FIELD_NAME = "metadata";
    public static final String PRODUCTS_FIELD_NAME = "products";
    public static final String ISSUES_FIELD_NAME = "issues";
    public static final String CREATION_DATE_FIELD_NAME = "creationDate";
    public static final String VERSION_FIELD_NAME = "version";
    public static final String ENABLE_FIELD_NAME = "enable";
    public static final String ICON_ID_FIELD_NAME = "iconId";
    public static final String HEADER_IMAGES = "headerImages";

    /**
     * The title id is the primary key, so saving a second Title with the same id targets the same
     * row.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;

    @DatabaseField(columnName = NAME_FIELD_NAME)
    private String _name;

    @DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
    private String _description;

    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private String _type;

    @DatabaseField(columnName = LANGUAGE_CODE_FIELD_NAME)
    private String _languageCode;

    @DatabaseField(columnName = PERIODICITY_FIELD_NAME)
    private String _periodicity;

    /**
     * Only this byte form is stored; _metadatas below is a cache rebuilt from it by getMetaDatas
     * and is not a column itself.
     */
    @DatabaseField(columnName = METADATA_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _metadata;

    /**
     * the hashMap which will represent the metadata byte
     **/
    public HashMap<String, Object> _metadatas;

    /**
     * Lazy: the issues are not loaded with the title and are read from the database when iterated,
     * which is why getIssues guards against IllegalStateException.
     */
    @ForeignCollectionField(columnName = ISSUES_FIELD_NAME, eager = false)
    private ForeignCollection<Issue> _issues;

    @DatabaseField(columnName = CREATION_DATE_FIELD_NAME, dataType = DataType.DATE_LONG)
    private Date _creationDate;

    @DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER)
    private int _version;

    @DatabaseField(columnName = ENABLE_FIELD_NAME)
    private boolean _enable;

    @DatabaseField(columnName = ICON_ID_FIELD_NAME)
    private String _iconId;

    /**
     * Persisted byte form of _headerImages, which getHeaderImages rebuilds from it.
     */
    @DatabaseField(columnName = HEADER_IMAGES, dataType = DataType.BYTE_ARRAY)
    private byte[] _headerImagesBin;

    protected List<String> _headerImages;

    /**
     * Default constructor.
     */
    public Title() {
        // Do nothing.
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getLanguageCode() {
        return _languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this._languageCode = languageCode;
    }

    public String getPeriodicity() {
        return _periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this._periodicity = periodicity;
    }

    public byte[] getMetaData() {
        return this._metadata;
    }

    /**
     * Deserializes once and caches the map. Unlike getHeaderImages there is no empty fallback, so
     * whatever fromByteArray returns, null included, is handed back, and a null result is retried
     * on the next call.
     */
    public HashMap<String, Object> getMetaDatas() {
        if (_metadatas == null) {
            _metadatas = (HashMap<String, Object>) FastSerializer.fromByteArray(_metadata);
        }
        return _metadatas;
    }

    /**
     * The cache is always replaced, but a null or empty map leaves the old bytes, so the stored
     * column keeps the earlier metadata. For example, setting {a=1} and then an empty map saves
     * {a=1}, which returns after a reload.
     */
    public void setMetadatas(HashMap<String, Object> metada) {
        this._metadatas = metada;
        if (metada != null && !metada.isEmpty()) {
            this._metadata = FastSerializer.toByteArray(metada);
        }

    }

    /**
     * Replaces only the bytes; an already loaded _metadatas is not cleared, so getMetaDatas keeps
     * returning the earlier map.
     */
    public void setMetadatas(byte[] metada) {
        this._metadata = metada;
    }

    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this._creationDate = creationDate;
    }

    public void setVersion(int version) {
        this._version = version;
    }

    public int getVersion() {
        return _version;
    }

    public boolean isEnable() {
        return _enable;
    }

    public void setEnable(boolean enable) {
        this._enable = enable;
    }

    /**
     * Like the byte setter for metadata, this leaves a cached _headerImages in place.
     */
    public void setHeaderImagesBin(byte[] headerImages) {
        this._headerImagesBin = headerImages;
    }

    /**
     * A null or empty list replaces the cache but keeps the previous bytes, so earlier header
     * images stay in the database.
     */
    public void setHeaderImages(List<String> headerImages) {
        this._headerImages = headerImages;
        if (headerImages != null && !headerImages.isEmpty()) {
            this._headerImagesBin = FastSerializer.toByteArray(headerImages);
        }
    }

    /**
     * Never returns null: missing or undecodable bytes give an empty list, which is cached.
     */
    public List<String> getHeaderImages() {
        if (_headerImages == null) {
            this._headerImages = (List<String>) FastSerializer.fromByteArray(_headerImagesBin);
            if (_headerImages == null) {
                _headerImages = new ArrayList<String>();
            }
        }
        return _headerImages;
    }

    public void setIconId(String iconId) {
        this._iconId = iconId;
    }

    public String getIconId() {
        return this._iconId;
    }

    /**
     * Returns a new list on each call, so changes to it never reach the foreign collection.
     * Copying iterates the lazy collection, which queries the database; if that throws
     * IllegalStateException the result is the empty list.
     */
    public List<Issue> getIssues() {
        List<Issue> result = new ArrayList<Issue>();
        try {
            if (_issues != null) {
                result = new ArrayList<Issue>(_issues);
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        return result;
    }

    public void setIssues(ForeignCollection<Issue> issues) {
        this._issues = issues;
    }

    /**
     * Get the serialversionuid
     *
     * @return the serialversionuid.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Build Title instance from titleInfo object.
     *
     * @param titleInfo
     *          TitleInfo instance.
     * @return a Title instance.
     */
    public static Title getTitleFromTitleInfo(TitleInfo titleInfo) {
        // Version is left at 0 and _issues at null, so getIssues returns an empty list until
        // ORMLite supplies the collection.
        Title title = new Title();

        title.setCreationDate(titleInfo.getCreationDate());
        title.setDescription(titleInfo.getDescription());
        title.setEnable(titleInfo.isEnable());
        title.setId(titleInfo.getId());
        title.setName(titleInfo.getName());
        title.setLanguageCode(titleInfo.getLanguageCode());
        title.setPeriodicity(titleInfo.getPeriodicity());
        // The cast throws ClassCastException if the metadata map is not a HashMap.
        title.setMetadatas((HashMap<String, Object>) titleInfo.getMetadata());
        title.setType(titleInfo.getType());
        title.setHeaderImages(titleInfo.getHeaderImages());
        title.setIconId(titleInfo.getIconId());
        return title;
    }

    @Override
    public String toString() {
        return "{Title id:" + _id + " name:" + _name + "}";
    }

    @Override
    public int hashCode() {
        // Depends on _id alone among the fields, so changing the id after adding a Title to a
        // hash-based set or map loses it there.
        return HashcodeUtils.hashcode(getClass().hashCode(), _id);
    }
}
