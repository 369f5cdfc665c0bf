/*
 * Exposes the container activity's readers to SDK callers as lightweight Reader snapshots and
 * translates locations between readers. Reader maps are rebuilt from the container on each call
 * through ReaderUtils, so they reflect the container's current readers rather than a cached copy.
 * adaptLocationForReader either re-tags a location or, when the location belongs to another
 * reader, follows that reader's links via getTargetLocations. Reader-switch listeners live in a
 * plain list that dispatchReaderSwitch walks in registration order and onReaderContextFinish
 * empties.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.util.ReaderNextgenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReaderManagerServiceImpl implements ReaderManagerService {

    protected ReaderActivity _container;
    protected ReaderView _engine;
    protected NavigatorService _navigatorService;

    /**
     * Captures the container's view and its service at index 0, cast to NavigatorService; the cast
     * throws ClassCastException if that slot holds another service type.
     */
    ReaderManagerServiceImpl(ReaderActivity container) {
        _container = container;
        _engine = container.getReaderView();
        _navigatorService = (NavigatorService) container.getReaderService(0);
    }

    protected List<ReaderSwitchListener> _listeners = new ArrayList<>();

    /**
     * Mutable value holder that ReaderUtils.fromReader fills with an id, an orientation code and a
     * type code; it keeps no reference to the model reader, so later model changes are not
     * reflected in it.
     */
    public static class ReaderNextgen implements Reader {

        private String _id;
        private int _orientation;
        private int _type;

        public void setId(String id) {
            this._id = id;
        }

        public void setOrientation(int orientation) {
            this._orientation = orientation;
        }

        public void setType(int type) {
            this._type = type;
        }

        @NonNull
        @Override
        public String getID() {
            return _id;
        }

        @Override
        public int getType() {
            return _type;
        }

        @Override
        public int getOrientation() {
            return _orientation;
        }
    }

    @NonNull
    @Override
    public Map<String, Reader> getReaders() {
        // Keyed by reader id; if two model readers share an id, the later one in the container's
        // order replaces the earlier one.
        Map<String, Reader> readers = new HashMap<>();
        for (com.ralvavan.dp.reader.model.Reader reader : _container.getReaders()) {
            readers.put(reader.getId(), ReaderUtils.fromReader(reader));
        }
        return readers;
    }

    @NonNull
    @Override
    public Map<String, Reader> getReadersByTypes(int[] types) {
        // Each integer code expands through ReaderUtils.getReaderTypes to type strings; codes
        // other than 0, 1 and 2 add nothing, so {1, 7} matches only readers whose type string is
        // that of ReaderTypeMag, and an empty array gives an empty map.
        List<String> readerTypes = new ArrayList<>();
        for (int type : types) {
            List<Constants.ReaderType> readerTypeEnums = ReaderUtils.getReaderTypes(type);
            for (Constants.ReaderType readerTypeEnum : readerTypeEnums) {
                readerTypes.add(readerTypeEnum.getReaderType());
            }
        }
        Map<String, Reader> readers = new HashMap<>();
        for (com.ralvavan.dp.reader.model.Reader reader : _container.getReaders()) {
            // Compares the model reader's raw type string with the collected strings, so a reader
            // whose type string equals none of them is left out.
            if (readerTypes.contains(reader.getType())) {
                readers.put(reader.getId(), ReaderUtils.fromReader(reader));
            }
        }
        return readers;
    }

    @NonNull
    @Override
    public Reader getCurrentReader() {
        // Builds a fresh snapshot on each call, so two calls return distinct objects even for the
        // same reader.
        return ReaderUtils.fromReader(_container.getCurrentReader());
    }

    @NonNull
    @Override
    public List<File> getNestedReadersStack() {
        return null;
    }

    @Override
    public void quitAVEReader() {

    }

    @Override
    public void closeCurrentAVEReader() {

    }

    @Override
    public void closeNestedAVEReaders() {

    }

    @NonNull
    @Override
    public List<Location> generifyLocation(Location specific) {
        return null;
    }

    @NonNull
    @Override
    public List<Location> adaptLocationForReader(String readerID, Location generic) {
        List<Location> result;
        // Three cases: an untagged location is cloned and tagged with readerID; a location from
        // another reader is mapped through that reader's links; otherwise (same reader, or
        // readerID null) it is cloned unchanged. For example a location tagged "A" asked for
        // reader "B" goes through getTargetLocations, while one asked for "A" comes back as a
        // single clone.
        if (generic.getReaderID() == null) {
            result = new ArrayList<>();
            result.add(LocationUtils.cloneLocation(generic, readerID));
        } else if (readerID != null && !generic.getReaderID().equals(readerID)) {
            List<Location> sourceLocation = new ArrayList<>();
            sourceLocation.add(generic);
            // Empty when no link maps this location to the target reader.
            result = getTargetLocations(sourceLocation, readerID).get(generic);
            // The lookup uses generic as the key, so it finds an entry only when the Location
            // built by LocationUtils.fromReaderLocation equals the caller's instance.
            if (result == null) {
                result = new ArrayList<>();
            }
        } else {
            result = new ArrayList<>();
            result.add(LocationUtils.cloneLocation(generic));
        }
        return result;
    }

    @Override
    public void addReaderSwitchListener(@NonNull ReaderSwitchListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeReaderSwitchListener(@NonNull ReaderSwitchListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public void dispatchReaderSwitch(Location oldLocation, Location newLocation) {
        // Listeners run synchronously in registration order; a listener must not add or remove
        // listeners from inside onReaderSwitch, since the list is being iterated.
        for (ReaderSwitchListener listener : _listeners) {
            listener.onReaderSwitch(oldLocation, newLocation);
        }
    }

    /**
     * Passes the current reader's id, or null when there is none, to
     * LocationUtils.mapLocationsByReaderId, then for each group asks that source reader for its
     * links to targetReaderId and keeps only links whose source is in the group. The result maps
     * each converted source location to its converted targets; sources with no link get no key.
     */
    @NonNull
    private Map<Location, List<Location>> getTargetLocations(List<Location> sourceLocations, String targetReaderId) {
        Map<Location, List<Location>> targetLocations = new HashMap<>();

        Map<String, List<ReaderLocation>> sourceLocationsByReaderId = LocationUtils.mapLocationsByReaderId(sourceLocations, (_container.getCurrentReader() != null ? _container.getCurrentReader().getId() : null));

        for (Map.Entry<String, List<ReaderLocation>> sourceLocationsByReaderIdEntry : sourceLocationsByReaderId.entrySet()) {
            com.ralvavan.dp.reader.model.Reader sourceReader = ReaderNextgenUtil.getReader(_container.getReaders(), sourceLocationsByReaderIdEntry.getKey());
            Map<ReaderLocation, List<ReaderLocation>> targetReaderLocations = sourceReader.getLinks(targetReaderId);
            for (Map.Entry<ReaderLocation, List<ReaderLocation>> entry : targetReaderLocations.entrySet()) {
                if (sourceLocationsByReaderIdEntry.getValue().contains(entry.getKey())) {
                    targetLocations.put(LocationUtils.fromReaderLocation(entry.getKey()), LocationUtils.fromReaderLocations(entry.getValue()));
                }
            }
        }

        return targetLocations;
    }

    @Override
    public void onReaderContextFinish() {
        // Drops every reader-switch listener so none outlives the reader context.
        _listeners.clear();
    }
}
