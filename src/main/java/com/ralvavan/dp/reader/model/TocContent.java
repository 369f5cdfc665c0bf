/*
 * Models one node of a table-of-contents tree. Each node holds display text, its own reader
 * location and a list of child nodes, which is never null. Lookups walk the tree depth-first,
 * checking the node itself before its children in list order. The title lookup and the single-id
 * lookup stop at the first match, while the multi-id lookup collects every match. A branch node
 * reports the location of its first leaf descendant, not its own.
 */
package com.ralvavan.dp.reader.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TocContent {

    private String _tocId;
    private String _title;
    private String _subTitle;
    private String _author;
    private String _preview;
    private ReaderLocation _location;
    private List<TocContent> _children = new ArrayList<TocContent>();
    private String _filePath;

    /**
     * A separate list of locations that is only ever set from outside; it is not derived from
     * _location or from the children.
     */
    private List<ReaderLocation> _locations;

    /**
     * The file path is kept as the base directory that setPreview prefixes to preview names.
     */
    public TocContent(String filePath) {
        _filePath = filePath;
    }

    public String getTocId() {
        return _tocId;
    }

    public void setTocId(String tocId) {
        this._tocId = tocId;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getSubTitle() {
        return _subTitle;
    }

    public void setSubTitle(String subTitle) {
        this._subTitle = subTitle;
    }

    public String getAuthor() {
        return _author;
    }

    public void setAuthor(String author) {
        this._author = author;
    }

    public String getPreview() {
        return _preview;
    }

    /**
     * A null or empty preview keeps the previous value. Otherwise, filePath "book" and preview
     * "p.png" give "book" + File.separator + "p.png".
     */
    public void setPreview(String preview) {
        if (!TextUtils.isEmpty(preview))
            _preview = _filePath + File.separator + preview;
    }

    /**
     * The factory builds a location of the given type first, and the string value is then set on
     * that new object.
     */
    public void setReaderLocation(String readerLocation, String locationType) {
        this._location = ReaderLocation.createReaderLocationFromInteger(locationType);
        this._location.setLocation(readerLocation);
    }

    public void setReaderLocation(ReaderLocation loc) {
        this._location = loc;

    }

    public List<ReaderLocation> getLocations() {
        return _locations;
    }

    public void setLocations(List<ReaderLocation> _locations) {
        this._locations = _locations;
    }

    public void addChildToc(TocContent toc) {

        this._children.add(toc);
    }

    /**
     * Returns the first node in pre-order whose title equals childTitle, or null. The title of
     * each node visited must be set, because equals is called on it.
     */
    public TocContent getChild(String childTitle) {
        TocContent result = null;
        if (getTitle().equals(childTitle)) {
            result = this;
        } else {
            int i = 0;
            while (i < this._children.size() && result == null) {
                result = _children.get(i).getChild(childTitle);
                i++;
            }
        }

        return result;

    }

    /**
     * Depth-first search that returns the first node with a matching id, or null if none matches.
     * A node with a null id is not matched, but its children are still searched.
     */
    public TocContent getChildFromId(@NonNull String id) {
        TocContent result;
        if (this.getTocId() != null && this.getTocId().equals(id)) {
            result = this;
        } else {
            if (this.getChildren() != null && !this.getChildren().isEmpty()) {
                result = null;
                for (TocContent child : this.getChildren()) {
                    result = child.getChildFromId(id);
                    if (result != null) {
                        break;
                    }
                }
            } else {
                result = null;
            }
        }


        return result;
    }

    /**
     * Appends every matching node to the caller's list in pre-order, so duplicate ids all appear.
     * The list is never cleared first.
     */
    public void getChildrenFromId(@NonNull String id, @NonNull List<TocContent> result) {
        if (this.getTocId() != null && this.getTocId().equals(id)) {
            result.add(this);
        }

        if (this.getChildren() != null && !this.getChildren().isEmpty()) {
            for (TocContent child : this.getChildren()) {
                child.getChildrenFromId(id, result);
            }
        }
    }

    public List<TocContent> getChildren() {
        return this._children;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (TocContent t : _children) {
            result.append("\n" + t.toString());
        }
        return "TocContent [title=" + _title + ", _childs=" + "\n" + result + "]";
    }

    /**
     * A leaf returns its own location. Otherwise the call follows the first child down to the
     * first leaf, so a chapter with sections reports its first section's location.
     */
    public ReaderLocation getLocation() {
        if (_children != null && _children.size() == 0)
            return _location;
        else return _children.get(0).getLocation();
    }

    /**
     * Returns this node's own location, even when it has children.
     */
    public ReaderLocation getDefaultLocation() {
        return _location;
    }

    /**
     * True only when all four text fields are empty, the location type is -1 and there are no
     * children. _location must already be set, because it is dereferenced here.
     */
    public boolean isNull() {
        if (TextUtils.isEmpty(_title) && TextUtils.isEmpty(_subTitle) && TextUtils.isEmpty(_author)
                && TextUtils.isEmpty(_preview) && _location.getLocationType() == -1 && _children.size() == 0)
            return true;
        return false;
    }


}
