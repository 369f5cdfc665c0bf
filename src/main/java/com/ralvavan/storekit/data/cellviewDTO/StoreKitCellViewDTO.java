/*
 * Shared cell view data for store cells, adding display text, an item class, an int type, title
 * and subtitle description types and cover parameters built from image ids to the base id and
 * layout hints. The category, issue and store-model cells build on it. Equality adds item class,
 * cover params, title and subtitle to the parent's id check, while type, parent title and both
 * description types are left out.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder.DescriptionType;

import java.util.List;

public class StoreKitCellViewDTO extends CellViewDTO
{
    /**
     * A raw Class, so any class can be stored; equals compares it with Class.equals.
     */
    protected Class _itemClass;

    protected String _title;
    protected String _subtitle;
    protected String _parentTitle;
    protected int _type;
    protected DescriptionType _titleType = DescriptionType.none;
    protected DescriptionType _subtitleType = DescriptionType.none;

    protected CoverParams _coverParams;

    /**
     * Leaves cover params null, so getCoverParams returns null until setCoverParams is called.
     */
    public StoreKitCellViewDTO(String id)
    {
        super(id);
    }

    /**
     * Wraps the image id list in a new CoverParams and sets title and subtitle; item class and
     * type stay unset, with type at 0.
     */
    public StoreKitCellViewDTO(String id, List<String> imageIdList, String title, String subtitle)
    {
        super(id);
        _coverParams = new CoverParams(imageIdList);
        _title = title;
        _subtitle = subtitle;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public String getSubtitle()
    {
        return _subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        _subtitle = subtitle;
    }

    /**
     * Always returns an empty string whatever the context and size, so a subclass that needs a
     * real URL has to override it.
     */
    public String getCoverUrl(Context context, Point cellViewCoverSize)
    {
        return "";
    }

    public CoverParams getCoverParams()
    {
        return _coverParams;
    }

    public void setCoverParams(CoverParams coverParams)
    {
        this._coverParams = coverParams;
    }

    public Class getItemClass()
    {
        return _itemClass;
    }

    public void setItemClass(Class itemClass)
    {
        _itemClass = itemClass;
    }

    /**
     * An int code that defaults to 0. It is left out of equals and hashCode, so changing it keeps
     * the cell's identity.
     */
    public int getType()
    {
        return _type;
    }

    public void setType(int type)
    {
        this._type = type;
    }
    /**
     * Title Type. By default {@link DescriptionType#none}
     * @return the description type of the title
     */
    public DescriptionType getTitleType() {
        return _titleType;
    }

    /**
     * Set the description type of the title
     */
    public void setTitleType(DescriptionType _titleType) {
        this._titleType = _titleType;
    }

    /**
     * Subtitle Type. By default {@link DescriptionType#none}
     * @return the description type of the subtitle
     */
    public DescriptionType getSubtitleType() {
        return _subtitleType;
    }

    /**
     * Set the description type of the subtitle.
     */
    public void setSubtitleType(DescriptionType _subtitleType) {
        this._subtitleType = _subtitleType;
    }

    /**
     * The parent title is display data only and never takes part in equality.
     */
    public void setParentTitle(String parentTitle)
    {
        _parentTitle = parentTitle;
    }

    public String getParentTitle()
    {
        return _parentTitle;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreKitCellViewDTO that = (StoreKitCellViewDTO) o;

        // Each field check treats two nulls as equal and a null against a non-null value as
        // different, and the first mismatch returns false.
        if (_itemClass != null ? !_itemClass.equals(that._itemClass) : that._itemClass != null)
            return false;
        if (_coverParams != null ? !_coverParams.equals(that._coverParams) : that._coverParams != null)
            return false;
        if (_title != null ? !_title.equals(that._title) : that._title != null) return false;
        return !(_subtitle != null ? !_subtitle.equals(that._subtitle) : that._subtitle != null);

    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the fields equals compares, on top of the id hash from the parent, so
        // equal cells always hash the same.
        int result = super.hashCode();
        result = 31 * result + (_itemClass != null ? _itemClass.hashCode() : 0);
        result = 31 * result + (_coverParams != null ? _coverParams.hashCode() : 0);
        result = 31 * result + (_title != null ? _title.hashCode() : 0);
        result = 31 * result + (_subtitle != null ? _subtitle.hashCode() : 0);
        return result;
    }
}
