/*
 * Carries the data of one highlight view (id, title, description, height, and the id lists of its
 * back and front images), all set through the constructor or setters without any checks.
 */
package com.ralvavan.storekit.data.highlightDTO;

import java.util.List;

public class HighlightViewDTO {

    protected String _id;
    protected String _title;
    protected String _description;
    /**
     * Neither image id list takes part in equals or hashCode.
     */
    protected List<String> _backImageIdsList;
    protected List<String> _frontImageIdsList;
    protected int _height;


    public HighlightViewDTO(String ID){
        this._id = ID;
    }

    public String getId() {
        return _id;
    }

    public void setId(String ID) {
        this._id = ID;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public List<String> getBackImageIdsList() {
        return _backImageIdsList;
    }

    public void setBackImageIdsList(List<String> backImageIdsList) {
        this._backImageIdsList = backImageIdsList;
    }

    public List<String> getFrontImageIdsList() {
        return _frontImageIdsList;
    }

    public void setFrontImageIdsList(List<String> frontImageIdsList) {
        this._frontImageIdsList = frontImageIdsList;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        _height = height;
    }

    /**
     * Equality needs the same runtime class and matching height, id, title and description. Two
     * highlights that differ only in their image lists are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HighlightViewDTO that = (HighlightViewDTO) o;
        if(_height != that._height) return false;
        if (_id != null ? !_id.equals(that._id) : that._id != null) return false;
        if (_title != null ? !_title.equals(that._title) : that._title != null) return false;
        if (_description != null ? !_description.equals(that._description) : that._description != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, with nulls counting as 0, so equal
        // objects hash alike. For example, with all strings null and height 5, the result goes 0,
        // 0, 0, then 31*0+5 = 5.
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + (_title != null ? _title.hashCode() : 0);
        result = 31 * result + (_description != null ? _description.hashCode() : 0);
        result = 31 * result + _height;
        return result;
    }

}
