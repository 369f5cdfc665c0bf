/*
 * Root of a table-of-contents tree: a class string and a version string sit beside one navigation
 * object, which maps names to TOC data whose entry lists nest recursively through
 * JsonTocNextgenContent.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

public class JsonTocNextgen {

    private String _class;
    private String _version;

    private JsonTocNextgenNavigation navigations;

    public String getTocClass() {
        return _class;
    }

    public void setTocClass(String aClass) {
        this._class = aClass;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        this._version = version;
    }

    public JsonTocNextgenNavigation getNavigations() {
        return navigations;
    }

    public void setNavigations(JsonTocNextgenNavigation navigations) {
        this.navigations = navigations;
    }
}
