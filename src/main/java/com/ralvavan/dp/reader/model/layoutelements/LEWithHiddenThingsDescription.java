/*
 * Describes a sub-layout element that holds hidden things. It keeps a list of items, a map from
 * each item to the spots where it is hidden, actions for finishing and for reset, and a marker
 * file. Items are compared by name alone, so the map and the item list both treat two items with
 * the same name as one. Spots are collected per item with addSpots, which either stores the given
 * list or appends to the one already there.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LEWithHiddenThingsDescription extends LESubLayoutDescription {
    /**
     * Keyed by HiddenThingItem, whose equals and hashCode use only the name.
     */
    private Map<HiddenThingItem, List<HiddenThingSpot>> _hiddenThings;
    private List<HiddenThingItem> _items;
    private List<AveActionDescription> _finishedActions;
    private List<AveActionDescription> _resetActions;
    /**
     * Null until setMarkerFile is called.
     */
    private FileSource _markerFile;

    public LEWithHiddenThingsDescription() {
        _hiddenThings = new HashMap<HiddenThingItem, List<HiddenThingSpot>>();
        _items = new ArrayList<HiddenThingItem>();
        _finishedActions = new ArrayList<AveActionDescription>();
        _resetActions = new ArrayList<AveActionDescription>();
    }

    /**
     * @return the finishedActions
     */
    public List<AveActionDescription> getFinishedActions() {
        return _finishedActions;
    }

    /**
     * @param finishedActions the finishedActions to add
     */
    public void addFinishedActions(List<AveActionDescription> finishedActions) {
        this._finishedActions.addAll(finishedActions);
    }

    /**
     * The first list given for an item is stored as is, so later calls for an equal item append
     * into that same list object, which the first caller still holds.
     */
    public void addSpots(HiddenThingItem hiddenThing, List<HiddenThingSpot> spot) {
        if (_hiddenThings.get(hiddenThing) == null) {
            _hiddenThings.put(hiddenThing, spot);
        } else {
            _hiddenThings.get(hiddenThing).addAll(spot);
        }
    }

    public Map<HiddenThingItem, List<HiddenThingSpot>> getHiddenThings() {
        return _hiddenThings;
    }

    public void addItem(HiddenThingItem item) {
        // The duplicate check uses HiddenThingItem.equals, so a second item with the same name is
        // dropped even if its image or actions differ.
        if (!_items.contains(item)) {
            this._items.add(item);
        }
    }

    public List<HiddenThingItem> getItems() {
        return _items;
    }

    public List<AveActionDescription> getResetActions() {
        return this._resetActions;
    }

    /**
     * Stores the given list itself in place of the current reset actions; nothing is appended.
     */
    public void addResetActions(List<AveActionDescription> aveActions) {
        this._resetActions = aveActions;
    }

    public FileSource getMarker() {
        return _markerFile;
    }

    public void setMarkerFile(FileSource fs) {
        _markerFile = fs;
    }

    public static class HiddenThingSpot {
        String _reference;
        List<AveActionDescription> _tapActions;

        public HiddenThingSpot() {
            this._tapActions = new ArrayList<AveActionDescription>();
        }

        public void setReference(String ref) {
            this._reference = ref;
        }

        public void addActions(List<AveActionDescription> actions) {
            this._tapActions.addAll(actions);
        }

        public String getReference() {
            return this._reference;
        }

        public List<AveActionDescription> getTapActions() {
            return this._tapActions;
        }

        @Override
        public boolean equals(Object oth) {
            if (this == oth) return true;
            if (!(oth instanceof HiddenThingSpot)) return false;
            HiddenThingSpot that = (HiddenThingSpot) oth;

            // Two spots are equal when their reference strings match; tap actions are ignored.
            return that._reference.equals(this._reference);
        }
    }

    public static class HiddenThingItem {
        FileSource _image;
        List<AveActionDescription> _tapActions;
        String _name;

        public HiddenThingItem(String name) {
            this._name = name;
            _tapActions = new ArrayList<AveActionDescription>();
            // A new FileSource rather than null, so getImage returns an object before setImage is
            // called.
            _image = new FileSource();
        }

        public FileSource getImage() {
            return this._image;
        }

        public void setImage(FileSource image) {
            this._image = image;
        }

        public List<AveActionDescription> getTapActions() {
            return this._tapActions;
        }

        public void addActions(List<AveActionDescription> actions) {
            this._tapActions.addAll(actions);
        }

        @Override
        public boolean equals(Object oth) {
            if (this == oth) return true;
            if (!(oth instanceof HiddenThingItem)) return false;
            HiddenThingItem that = (HiddenThingItem) oth;

            return this._name.equals(that._name);
        }

        // consistent with equals, items are used as map keys
        @Override
        public int hashCode() {
            return _name == null ? 0 : _name.hashCode();
        }

        @Override
        public String toString() {
            return _name;
        }
    }
}
