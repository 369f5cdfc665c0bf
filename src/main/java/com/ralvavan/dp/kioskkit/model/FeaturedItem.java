/*
 * Maps one featured kiosk entry onto an ORMLite table, filled either from a FeaturedItemInfo by
 * the copying constructor or by ORMLite through the empty constructor. Scalar fields map straight
 * onto columns. The three id lists are not columns: each is stored as JSON array text in a string
 * column and parsed into a cached list on first use. Free-form extra data sits in an
 * InfoSerializable that ORMLite writes as one Java-serialized blob. Image selection prefers the
 * single image source over the id list.
 */
package com.ralvavan.dp.kioskkit.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.utils.JSONUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = FeaturedItem.DB_TABLE_NAME)
public class FeaturedItem implements Serializable {
    /**
     * Java serialization uses this value for the whole entity; the blob column is written from
     * InfoSerializable, whose own value is fixed separately below.
     */
    private static final long serialVersionUID = 1L;

    public static final String DB_TABLE_NAME = "FeaturedItem";

    /**
     * These names feed the annotations below, so renaming one changes the schema column and any
     * query built from the constant.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String INTERNAL_ID_FIELD_NAME = "internalId";
    public static final String KEY_FIELD_NAME = "key";
    public static final String START_DATE_FIELD_NAME = "start_date";
    public static final String END_DATE_FIELD_NAME = "end_date";
    public static final String ITEM_ID_FIELD_NAME = "item_id";
    public static final String PUBLIC_IDENTIFIER_FIELD_NAME = "public identifier";
    public static final String INDEX_FIELD_NAME = "index";
    public static final String ENABLED_FIELD_NAME = "enabled";
    public static final String DATA_FIELD_NAME = "data";
    public static final String LINK_TYPE_FIELD_NAME = "link_type";
    public static final String LINK_SOURCE_FIELD_NAME = "link_source";
    public static final String MEDIA_TYPE_FIELD_NAME = "media_type";
    public static final String MEDIA_SOURCE_FIELD_NAME = "media_source";
    public static final String IMAGE_SOURCE_FIELD_NAME = "image_source";
    public static final String IMAGE_IDS_FIELD_NAME = "imageIds";
    public static final String PARALLAX_BACKGROUND_FIELD_NAME = "parallaxedBackgroundIds";
    public static final String PARALLAX_ELEMENT_FIELD_NAME = "parallaxElementIds";
    public static final String PARALLAX_ELEMENT_HTML_FIELD_NAME = "parallaxElementHtml";
    public static final String IMAGE_PHONE_LD_SOURCE_FIELD_NAME = "image_phone_ld_source";
    public static final String IMAGE_PHONE_HD_SOURCE_FIELD_NAME = "image_phone_hd_source";
    public static final String IMAGE_TABLET_LD_SOURCE_FIELD_NAME = "image_tablet_ld_source";
    public static final String IMAGE_TABLET_HD_SOURCE_FIELD_NAME = "image_tablet_hd_source";

    /** The item's unique identifier */
    @DatabaseField(columnName = ID_FIELD_NAME, dataType = DataType.STRING, id = true)
    protected String _id;

    /** Its key */
    @DatabaseField(columnName = KEY_FIELD_NAME, dataType = DataType.STRING)
    protected String _key;

    /** The identifier of the content */
    @DatabaseField(columnName = ITEM_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _itemId;

    /** the item's public identifier */
    @DatabaseField(columnName = PUBLIC_IDENTIFIER_FIELD_NAME, dataType = DataType.STRING)
    protected String _publicIdentifier;

    /**
     * Both dates are stored as given by the source; nothing here checks that the start is before
     * the end or that either is non-null.
     */
    @DatabaseField(columnName = START_DATE_FIELD_NAME, dataType = DataType.DATE)
    protected Date _startDate;

    @DatabaseField(columnName = END_DATE_FIELD_NAME, dataType = DataType.DATE)
    protected Date _endDate;

    /** item position in index */
    @DatabaseField(columnName = INDEX_FIELD_NAME, dataType = DataType.INTEGER)
    protected int _index;

    /** Activable featured item or unactivable featured item */
    @DatabaseField(columnName = ENABLED_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _isEnabled;

    /** Type of the link */
    @DatabaseField(columnName = LINK_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected FeaturedItemInfo.FeaturedItemLinkType _linkType;

    /** source link */
    @DatabaseField(columnName = LINK_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _linkSrc;

    /** type of the media */
    @DatabaseField(columnName = MEDIA_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected FeaturedItemInfo.FeaturedItemMediaType _mediaType;

    /** Media source */
    @DatabaseField(columnName = MEDIA_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _mediaSrc;

    /** FeaturedItem background images id list */
    private List<String> _imageIdsList;

    /**
     * This JSON text is what the database holds for the image ids; the list field above has no
     * annotation, so after a load it stays null until the getter parses this text. Changes made to
     * the returned list stay in memory only, because nothing writes the list back into this
     * string.
     */
    @DatabaseField(columnName = IMAGE_IDS_FIELD_NAME, dataType = DataType.STRING)
    private String _imageIdsString;

    /** FeaturedItem parallax background images id list */
    private List<String> _parallaxedBackgroundIdList;

    /** FeaturedItem parallax background images id list STRING COLUMN USED FOR SERIALIZATION */
    @DatabaseField(columnName = PARALLAX_BACKGROUND_FIELD_NAME, dataType = DataType.STRING)
    private String _parallaxedBackgroundIdsString;

    /** FeaturedItem parallax element ids list */
    private List<String> _parallaxedElementIdsList;

    /** FeaturedItem parallax element ids list STRING COLUMN USED FOR SERIALIZATION */
    @DatabaseField(columnName = PARALLAX_ELEMENT_FIELD_NAME, dataType = DataType.STRING)
    private String _parallaxedElementIdsString;

    /** FeaturedItem parallax element html */
    @DatabaseField(columnName = PARALLAX_ELEMENT_HTML_FIELD_NAME, dataType = DataType.STRING)
    private String _parallaxedElementHtml;

    /** Source to fetch image */
    @DatabaseField(columnName = IMAGE_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imageSource;

    /** Source to fetch image phone ld */
    @DatabaseField(columnName = IMAGE_PHONE_LD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imagePhoneLdSource;

    /** Source to fetch image phone hd */
    @DatabaseField(columnName = IMAGE_PHONE_HD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imagePhoneHdSource;

    /** Source to fetch image tablet ld */
    @DatabaseField(columnName = IMAGE_TABLET_LD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imageTabletLdSource;

    /** Source to fetch image tablet hd */
    @DatabaseField(columnName = IMAGE_TABLET_HD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imageTabletHdSource;

    /** Additional info data */
    @DatabaseField(columnName = DATA_FIELD_NAME, dataType = DataType.SERIALIZABLE)
    private InfoSerializable _infos;

    /**
     * Empty constructor
     */
    public FeaturedItem() {
        // The id column is the primary key, so a fresh instance starts with an empty-string id
        // rather than null; _infos is created so getData works before any load.
        this._id = "";
        this._infos = new InfoSerializable();
    }

    /**
     * Copies every value from the source one to one; both the cached lists and their JSON text are
     * taken over, so the getters return the source's lists without parsing when those are
     * non-null.
     */
    public FeaturedItem(@NonNull FeaturedItemInfo featuredItemInfo) {
        this._id = featuredItemInfo.getId();
        this._key = featuredItemInfo.getKey();
        this._itemId = featuredItemInfo.getItemId();
        this._publicIdentifier = featuredItemInfo.getPublicIdentifier();
        this._startDate = featuredItemInfo.getStartDate();
        this._endDate = featuredItemInfo.getEndDate();
        this._index = featuredItemInfo.getIndex();
        this._isEnabled = featuredItemInfo.isEnabled();
        this._linkType = featuredItemInfo.getLinkType();
        this._linkSrc = featuredItemInfo.getLinkSource();
        this._mediaType = featuredItemInfo.getMediaType();
        this._mediaSrc = featuredItemInfo.getMediaSrc();
        this._imageIdsList = featuredItemInfo.getImageIdsList();
        this._imageIdsString = featuredItemInfo.getImageIdsString();
        this._parallaxedBackgroundIdList = featuredItemInfo.getParallaxBackgroundImageList();
        this._parallaxedBackgroundIdsString = featuredItemInfo.getParallaxBackgroundImageString();
        this._parallaxedElementIdsList = featuredItemInfo.getParallaxedElementIdsList();
        this._parallaxedElementIdsString = featuredItemInfo.getParallaxedElementIdsString();
        this._parallaxedElementHtml = featuredItemInfo.getParallaxedElementHtml();
        this._imageSource = featuredItemInfo.getImageSource();
        this._imagePhoneLdSource = featuredItemInfo.getPhoneLdImageSource();
        this._imagePhoneHdSource = featuredItemInfo.getPhoneHdImageSource();
        this._imageTabletLdSource = featuredItemInfo.getTabletLdImageSource();
        this._imageTabletHdSource = featuredItemInfo.getTabletHdImageSource();

        // A new wrapper is always built, but if getInfo returns null the wrapped map becomes null
        // and getData will return null.
        this._infos = new InfoSerializable();
        this._infos.setData(featuredItemInfo.getInfo());
    }

    public String getId() {
        return _id;
    }

    public String getPublicIdentifier() {
        return _publicIdentifier;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    /**
     * Any int is accepted; no range or uniqueness check is made here.
     */
    public void setIndex(int index) {
        _index = index;
    }

    public int getIndex() {
        return _index;
    }

    public void setLinkType(FeaturedItemInfo.FeaturedItemLinkType linkType) {
        _linkType = linkType;
    }

    public FeaturedItemInfo.FeaturedItemLinkType getLinkType() {
        return _linkType;
    }

    public String getLinkSource() {
        return _linkSrc;
    }

    public void setMediaType(FeaturedItemInfo.FeaturedItemMediaType mediatype) {
        _mediaType = mediatype;
    }

    public FeaturedItemInfo.FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    /**
     * Parses the stored JSON array text once and caches the result. An empty string or the literal
     * text "null" (any case) yields an empty list, never null. The string field is kept, so the
     * column still holds its value on a later save.
     */
    public List<String> getImageIdsList() {
        // Null means not parsed yet, which is the state of every row freshly read by ORMLite.
        if (_imageIdsList == null) {
            // Stored text "null" or "NULL" is treated like an empty column, so a row written with
            // a null list reads back as an empty list.
            if (!TextUtils.isEmpty(_imageIdsString) && !_imageIdsString.equalsIgnoreCase("null")) {
                _imageIdsList = JSONUtils.createListFromJsonArray(_imageIdsString);
            }
            else {
                // The empty list is cached too, so later calls skip the checks and return this
                // same instance.
                _imageIdsList = new ArrayList<>();
            }
        }

        return _imageIdsList;
    }

    /**
     * Same lazy parse as the image ids: empty or "null" text gives an empty list, and the JSON
     * text is kept for a later save.
     */
    public List<String> getParallaxedElementIdsList() {
        if (_parallaxedElementIdsList == null) {
            // Same rule as the image ids: empty or "null" text gives an empty list, so callers
            // never receive null from this getter.
            if (!TextUtils.isEmpty(_parallaxedElementIdsString) && !_parallaxedElementIdsString.equalsIgnoreCase("null")) {
                _parallaxedElementIdsList = JSONUtils.createListFromJsonArray(_parallaxedElementIdsString);
            }
            else {
                _parallaxedElementIdsList = new ArrayList<>();
            }
        }
        return _parallaxedElementIdsList;
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public String getItemId() {
        return _itemId;
    }

    public void setEnabled(boolean isEnabled) {
        this._isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    /**
     * Still read by getBackgroundImageList and getImageIdFromImageSource, so setting it changes
     * what both return.
     */
    @Deprecated()
    public void setImageSource(String imageSource) {
        this._imageSource = imageSource;
    }

    @Deprecated()
    public String getImageSource() {
        return _imageSource;
    }

    /**
     * Picks one image source: a non-empty _imageSource wins and is returned alone in a new
     * one-element list, otherwise the parsed image ids are used. For example, _imageSource "a"
     * with ids ["x","y"] gives ["a"], while an empty _imageSource gives ["x","y"].
     */
    public List<String> getBackgroundImageList() {
        List<String> backgroundIds = null;
        if (!TextUtils.isEmpty(this._imageSource)) {
            backgroundIds = new ArrayList<>();
            backgroundIds.add(this._imageSource);
        } else {
            // This is the cached list itself, not a copy, so a caller that edits it also changes
            // what getImageIdsList returns.
            backgroundIds = getImageIdsList();
        }

        return backgroundIds;
    }

    public String getPhoneLdImageSource() {
        return _imagePhoneLdSource;
    }

    public String getPhoneHdImageSource() {
        return _imagePhoneHdSource;
    }

    public String getTabletLdImageSource() {
        return _imageTabletLdSource;
    }

    public String getTabletHdImageSource() {
        return _imageTabletHdSource;
    }

    /**
     * Called to get image id from the "id" query parameter of the image source url
     *
     * @return the image id for featured item
     */
    public String getImageIdFromImageSource() {
        String result = null;
        // A null or empty source skips parsing and the method returns null.
        if (!TextUtils.isEmpty(_imageSource)) {
            // Uri.getQueryParameter returns the decoded value of the first "id" parameter, or null
            // when there is none; a source whose query is "w=10&id=42" yields "42".
            result = Uri.parse(_imageSource).getQueryParameter("id");
        }

        return result;
    }

    /**
     * Lazy parse like the other id lists; the string field is kept after parsing, so the
     * column still holds its value on a later save.
     */
    public List<String> getParallaxedBackgroundIdList() {
        if (_parallaxedBackgroundIdList == null) {
            // Same lazy parse and "null" handling as the other two id lists, each with its own
            // cache.
            if (!TextUtils.isEmpty(_parallaxedBackgroundIdsString) && !_parallaxedBackgroundIdsString.equalsIgnoreCase("null")) {
                _parallaxedBackgroundIdList = JSONUtils.createListFromJsonArray(_parallaxedBackgroundIdsString);
            }
            else {
                _parallaxedBackgroundIdList = new ArrayList<>();
            }
        }

        return _parallaxedBackgroundIdList;
    }

    @Override
    public String toString() {
        // Only the id is printed, so two items with the same id look identical in logs.
        return "{FeaturedItem - id:" + _id + "}";
    }

    /**
     * Wraps the extra-info map so it can be stored in one column of type SERIALIZABLE; ORMLite
     * writes the whole object with Java serialization and reads it back as one value.
     */
    protected static class InfoSerializable implements Serializable {
        /**
         * Rows already holding this blob can only be read back while this value matches the class,
         * so changing it makes those rows fail to deserialize.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Starts as an empty HashMap so an instance made by the no-arg constructor has a usable
         * map; every value put in must itself be Serializable or writing the row throws
         * NotSerializableException.
         */
        private Map<String, Object> _data = new HashMap<>();

        public InfoSerializable() {

        }

        /**
         * Returns the live map, so edits by a caller show up in the next save of the entity.
         */
        public Map<String, Object> getData() {
            return _data;
        }

        public void setData(Map<String, Object> data) {
            // The given map is stored as is, null included, replacing the default empty map.
            this._data = data;
        }
    }

}
