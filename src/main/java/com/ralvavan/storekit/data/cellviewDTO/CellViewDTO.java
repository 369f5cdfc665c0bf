/*
 * Base cell view data: an id plus layout hints for ratio, height and width. Only the id takes part
 * in equality and hashing, so resizing a cell never changes its identity.
 */
package com.ralvavan.storekit.data.cellviewDTO;

public class CellViewDTO
{
    protected String _id;

    /**
     * Ratio, height and width default to 0 until set, and the setters make no range checks.
     */
    protected float _ratio;
    protected int _layoutHeight;
    protected int _layoutWidth;

    public CellViewDTO(String id)
    {
        _id = id;
    }

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        this._id = id;
    }

    public float getRatio()
    {
        return _ratio;
    }

    public void setRatio(float ratio)
    {
        _ratio = ratio;
    }

    public int getLayoutHeight()
    {
        return _layoutHeight;
    }

    public void setLayoutHeight(int layoutHeight)
    {
        _layoutHeight = layoutHeight;
    }

    public int getLayoutWidth()
    {
        return _layoutWidth;
    }

    public void setLayoutWidth(int layoutWidth)
    {
        _layoutWidth = layoutWidth;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CellViewDTO that = (CellViewDTO) o;

        // True when both ids are null or both are equal; the double negation only flips the
        // mismatch test.
        return !(_id != null ? !_id.equals(that._id) : that._id != null);

    }

    @Override
    public int hashCode()
    {
        return _id != null ? _id.hashCode() : 0;
    }
}
