package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementBannerInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Banner element of {@link StoreModel}
 */
@DatabaseTable(tableName = StoreElementBanner.DB_TABLE_NAME)
public class StoreElementBanner extends StoreElement implements StoreElementBannerInterface {

    /**
     * Table name for banners; StoreElementContainer subclasses inherit the parallax and ORM fields
     * of this class.
     */
    public static final String DB_TABLE_NAME = "StoreElementBanner";

    public static final String HAS_PARALLAX_FIELD_NAME = "hasParallax";
    public static final String PARALLAX_ELEMENT_FIELD_NAME = "parallaxElementIds";
    public static final String PARALLAX_ELEMENT_HTML_FIELD_NAME = "parallaxElementHtml";

    /**
     * Whether the banner uses a parallax effect.
     */
    @DatabaseField(columnName = HAS_PARALLAX_FIELD_NAME)
    protected boolean _hasParallax;

    @DatabaseField(columnName = PARALLAX_ELEMENT_HTML_FIELD_NAME)
    protected String _parallaxElementHtml;

    /**
     * Not persisted; only the string form below is stored, but this list still takes part in
     * equals and hashCode.
     */
    private List<String> _parallaxElementIdList;

    /**
     * Persisted string form of the parallax element ids, kept separate from the list above.
     */
    @DatabaseField(columnName = PARALLAX_ELEMENT_FIELD_NAME)
    protected String _parallaxElementIdsString;

    /**
     * Getter of the {@link #_hasParallax} field
     * @return return value of the {@link #_hasParallax} field
     */
    @Override
    public boolean hasParallax() {
        return _hasParallax;
    }

    /**
     * Setter of the {@link #_hasParallax} field
     * @param hasParallax new value of the {@link #_hasParallax} field
     */
    public void setHasParallax(boolean hasParallax) {
        this._hasParallax = hasParallax;
    }

    public String getParallaxElementIdsString() {
        return _parallaxElementIdsString;
    }

    public void setParallaxElementIdsString(String parallaxElementIdsString) {
        this._parallaxElementIdsString = parallaxElementIdsString;
    }

    /**
     * Getter of the {@link #_parallaxElementIdList} field
     * @return return value of the {@link #_parallaxElementIdList} field
     */
    @Override
    public List<String> getParallaxElementIdList() {
        return _parallaxElementIdList;
    }

    /**
     * Setter of the {@link #_parallaxElementIdList} field
     * @param parallaxElementIdList new value of the {@link #_parallaxElementIdList} field
     */
    public void setParallaxElementIdList(List<String> parallaxElementIdList) {
        this._parallaxElementIdList = parallaxElementIdList;
    }

    /**
     * Getter of the {@link #_parallaxElementHtml} field
     * @return return value of the {@link #_parallaxElementHtml} field
     */
    @Override
    public String getParallaxElementHtml() {
        return _parallaxElementHtml;
    }

    /**
     * Setter of the {@link #_parallaxElementHtml} field
     * @param parallaxElementHtml new value of the {@link #_parallaxElementHtml} field
     */
    public void setParallaxElementHtml(String parallaxElementHtml) {
        this._parallaxElementHtml = parallaxElementHtml;
    }

    /**
     * Adds the parallax fields to the base comparison. The class check comes before super.equals,
     * so a banner never equals an instance of a subclass.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        StoreElementBanner that = (StoreElementBanner) o;

        if (_hasParallax != that._hasParallax) {
            return false;
        }
        if (_parallaxElementIdList != null ?
            !_parallaxElementIdList.equals(that._parallaxElementIdList) :
            that._parallaxElementIdList != null) {
            return false;
        }
        if (_parallaxElementIdsString != null ?
            !_parallaxElementIdsString.equals(that._parallaxElementIdsString) :
            that._parallaxElementIdsString != null) {
            return false;
        }

        // The final field decides the result directly.
        if (_parallaxElementHtml != null) {
            return _parallaxElementHtml.equals(that._parallaxElementHtml);
        } else {
            return that._parallaxElementHtml == null;
        }
    }

    /**
     * Extends the base hash with the same fields that equals compares.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_parallaxElementIdList != null ? _parallaxElementIdList.hashCode() : 0);
        result = 31 * result + (_hasParallax ? 1 : 0);
        result = 31 * result + (_parallaxElementIdsString != null ? _parallaxElementIdsString.hashCode() : 0);
        result = 31 * result + (_parallaxElementHtml != null ? _parallaxElementHtml.hashCode() : 0);
        return result;
    }
}
