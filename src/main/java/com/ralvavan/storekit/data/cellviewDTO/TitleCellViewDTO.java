/*
 * Holds the display data of a title cell, adding name, description, header image ids and creation
 * date to the shared cell DTO. The values are either copied from a Title model at construction or
 * set later through setters, and equality covers those fields plus whatever the base class
 * compares.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Date;
import java.util.List;

public class TitleCellViewDTO extends StoreKitCellViewDTO {

    private String _name;
    private String _description;
    private List<String> _headerImageList;
    private Date _creationDate;

    public TitleCellViewDTO(String itemId) {
        super(itemId);
    }

    /**
     * Passes the title's id to the base class and keeps the header image list reference returned
     * by the title. This constructor makes no copy, so changes to that returned list are seen by
     * this DTO.
     */
    public TitleCellViewDTO(@NonNull Title title) {
        super(title.getId());
        _name = title.getName();
        _description = title.getDescription();
        _headerImageList = title.getHeaderImages();
        _creationDate = title.getCreationDate();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public List<String> getHeaderImageList() {
        return _headerImageList;
    }

    public void setHeaderImageList(List<String> headerImageList) {
        _headerImageList = headerImageList;
    }

    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date creationDate) {
        _creationDate = creationDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // TitleCellViewDTO. The base-class fields must also match before the four own fields are
        // compared null-safely.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TitleCellViewDTO that = (TitleCellViewDTO) o;

        if (_name != null ? !_name.equals(that._name) : that._name != null) return false;
        if (_description != null ? !_description.equals(that._description) : that._description != null) return false;
        if (_creationDate != null ? !_creationDate.equals(that._creationDate) : that._creationDate != null)
            return false;
        return _headerImageList != null ? _headerImageList.equals(that._headerImageList) : that._headerImageList == null;

    }

    @Override
    public int hashCode() {
        // Starts from the base-class hash and folds in the same four fields that equals compares,
        // so equal objects give equal hashes; null fields contribute 0.
        int result = super.hashCode();
        result = 31 * result + (_name != null ? _name.hashCode() : 0);
        result = 31 * result + (_description != null ? _description.hashCode() : 0);
        result = 31 * result + (_creationDate != null ? _creationDate.hashCode() : 0);
        result = 31 * result + (_headerImageList != null ? _headerImageList.hashCode() : 0);
        return result;
    }
}
