/*
 * Cell view data for a store model, keeping its display name next to the inherited id. It is built
 * either from a StoreModel or from a bare id, and in the second case the display name stays null.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.storekit.entity.StoreModel;

public class StoreModelCellViewDTO extends StoreKitCellViewDTO
{
    private String _displayName;

    public StoreModelCellViewDTO(String storeModelId)
    {
        super(storeModelId);
    }

    /**
     * A null store model throws NullPointerException at getId; the title, subtitle and cover
     * params inherited from the parent stay unset.
     */
    public StoreModelCellViewDTO(StoreModel storeModel)
    {
        super(storeModel.getId());
        _displayName = storeModel.getDisplayName();
    }

    public String getDisplayName()
    {
        return _displayName;
    }

    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreModelCellViewDTO that = (StoreModelCellViewDTO) o;

        // Reached only after all the parent checks pass, and two null display names count as
        // equal.
        return _displayName != null ? _displayName.equals(that._displayName) : that._displayName == null;

    }

    @Override
    public int hashCode()
    {
        // Extends the parent hash with the display name, so a hash from the parent alone would not
        // match.
        int result = super.hashCode();
        result = 31 * result + (_displayName != null ? _displayName.hashCode() : 0);
        return result;
    }
}
