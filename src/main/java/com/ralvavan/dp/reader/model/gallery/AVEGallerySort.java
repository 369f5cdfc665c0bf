/*
 * Describes one named sort option for a gallery with group and sort strings.
 * AVEGallery.getSortNamed finds an instance by an exact, case-sensitive match on its name.
 */
package com.ralvavan.dp.reader.model.gallery;

import java.io.Serializable;

public class AVEGallerySort implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    private String _group;
    private String _sort;


    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getGroup() {
        return _group;
    }

    public void setGroup(String group) {
        this._group = group;
    }

    /**
     * Lists all three fields, printing null for any field that is unset.
     */
    @Override
    public String toString() {
        return "AVEGallerySort [_name=" + _name + ", _group="
                + _group + ", _sort=" + _sort +"]";
    }

    public String getSort() {
        return _sort;
    }

    public void setSort(String sort) {
        this._sort = sort;
    }


}
