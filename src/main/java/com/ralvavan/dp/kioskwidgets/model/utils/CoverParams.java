/*
 * Pairs a list of cover ids with a version number and defines value equality and a matching hash
 * code over both fields.
 */
package com.ralvavan.dp.kioskwidgets.model.utils;

import java.util.ArrayList;
import java.util.List;

public class CoverParams {
    private List<String> _coverIdList;
    private int _version;

    /**
     * Builds a new one-element list. The list constructors keep the caller's list instead, and the
     * version stays 0 unless it is given.
     */
    public CoverParams(String id) {
        _coverIdList = new ArrayList<>();
        _coverIdList.add(id);
    }

    public CoverParams(List<String> coverIdList) {
        _coverIdList = coverIdList;
    }

    public CoverParams(List<String> coverIdList, int version) {
        _coverIdList = coverIdList;
        _version = version;
    }

    public List<String> getCoverIdList() {
        return _coverIdList;
    }

    public void setCoverIdList(List<String> coverIdList) {
        _coverIdList = coverIdList;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        _version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CoverParams that = (CoverParams) o;

        if (_version != that._version) return false;
        // Two instances with null lists and the same version compare equal.
        return _coverIdList != null ? _coverIdList.equals(that._coverIdList) : that._coverIdList == null;

    }

    @Override
    public int hashCode() {
        // For example, list ["a"] with version 2 hashes to 31 * ["a"].hashCode() + 2, and a null
        // list contributes 0. Because the list is held by reference, changing it after the object
        // is used as a hash key changes this value.
        int result = _coverIdList != null ? _coverIdList.hashCode() : 0;
        result = 31 * result + _version;
        return result;
    }
}
