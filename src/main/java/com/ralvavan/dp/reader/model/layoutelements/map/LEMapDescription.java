/*
 * Describes how a map layout element is set up: its map type, whether panning, zooming and the
 * user's location are enabled, its annotations, start position, a file source, toolbar items and
 * three image buttons. A loader fills it through setters. The annotation and toolbar lists are
 * created in the constructor, and their setters append one element per call instead of replacing
 * the list. The nested enums turn integer codes into constants, and getValue turns a constant back
 * into its code.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout Element Description of a map.
 *
 */
public class LEMapDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setMapType is called; the boolean flags below default to false.
     */
    private LEMapType _mapType;
    private boolean _isPanEnabled;
    private boolean _isZoomEnabled;
    private boolean _isUserLocationShowed;

    private List<MapAnnotationDescription> _annotations;
    private MapStartPosition _startPosition;

    private FileSource _fileSource;

    private List<LEMapItems> _toolBarItems;

    private MapImageButtonDescription _toolBarImageButton;
    private MapImageButtonDescription _imageButtonFullScreen;
    private MapImageButtonDescription _imageButtonQuitFullScreen;

    /**
     * Both lists start empty rather than null, so getAnnotations and getToolBarItems can be
     * iterated before anything is added.
     */
    public LEMapDescription() {
        _annotations = new ArrayList<MapAnnotationDescription>();
        _toolBarItems = new ArrayList<LEMapItems>();
    }

    public LEMapType getMapType() {
        return _mapType;
    }

    public void setMapType(LEMapType mapType) {
        _mapType = mapType;
    }

    public boolean isPanEnabled() {
        return _isPanEnabled;
    }

    public void setPanEnabl(boolean isPanEnabled) {
        _isPanEnabled = isPanEnabled;
    }

    public boolean isUserLocationShowed() {
        return _isUserLocationShowed;
    }

    public void setShowUserLocation(boolean isUserLocationShowed) {
        _isUserLocationShowed = isUserLocationShowed;
    }

    public boolean isZoomEnabled() {
        return _isZoomEnabled;
    }

    public void setZoomEnabl(boolean isZoomEnabled) {
        _isZoomEnabled = isZoomEnabled;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    /**
     * Only the first non-null value sticks: once the field holds a source, later calls are
     * ignored, while a call passing null leaves it open for the next call.
     */
    public void setFileSource(FileSource fileSource) {
        if (_fileSource == null) {
            _fileSource = fileSource;
        }
    }

    public MapStartPosition getStartPosition() {
        return _startPosition;
    }

    public void setStartPosition(MapStartPosition startPosition) {
        _startPosition = startPosition;
    }

    /**
     * Returns the live list, so changes the caller makes to it show up here.
     */
    public List<MapAnnotationDescription> getAnnotations() {
        return _annotations;
    }

    /**
     * Appends rather than replaces; calling it twice with the same annotation stores it twice.
     */
    public void setAnnotations(MapAnnotationDescription annotation) {
        this._annotations.add(annotation);
    }

    public MapImageButtonDescription getToolBarImageButton() {
        return _toolBarImageButton;
    }

    public void setToolBarImageButton(MapImageButtonDescription toolBarImageButton) {
        _toolBarImageButton = toolBarImageButton;
    }

    public List<LEMapItems> getToolBarItems() {
        return _toolBarItems;
    }

    public void setToolBarItems(LEMapItems toolBarItem) {
        this._toolBarItems.add(toolBarItem);
    }

    public MapImageButtonDescription getImageButtonFullScreen() {
        return _imageButtonFullScreen;
    }

    public void setImageButtonFullScreen(MapImageButtonDescription imageButtonFullScreen) {
        _imageButtonFullScreen = imageButtonFullScreen;
    }

    public MapImageButtonDescription getImageButtonQuitFullScreen() {
        return _imageButtonQuitFullScreen;
    }

    public void setImageButtonQuitFullScreen(MapImageButtonDescription imageButtonQuitFullScreen) {
        _imageButtonQuitFullScreen = imageButtonQuitFullScreen;
    }

    public static enum LEMapType {
        STANDARD(2), SATELLITE(3), HYBRID(4), TERRAIN(5);
        private int _value;

        LEMapType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Any code other than 2, 3 or 4 yields TERRAIN, so 5, 0 and 99 all give TERRAIN.
         */
        public static LEMapType getMapType(int value) {
            return value == 2 ? STANDARD : value == 3 ? SATELLITE : value == 4 ? HYBRID : TERRAIN;
        }
    }

    /**
     * Codes 2 to 5 equal those of LEMapType, so LEMapType.getMapType(item.getValue()) returns the
     * constant of the same name for those four items.
     */
    public static enum LEMapItems {
        GEOLOCALISATION(0), GO_TO_ORIGIN(1), STANDARD(2), SATELLITE(3), HYBRID(4), TERRAIN(5);
        private int _value;

        LEMapItems(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Codes outside 0 to 4 fall through to TERRAIN; for example -1 and 5 both give TERRAIN.
         */
        public static LEMapItems getMapItem(int value) {
            return value == 0 ? GEOLOCALISATION : value == 1 ? GO_TO_ORIGIN : value == 2 ? STANDARD : value == 3 ? SATELLITE
                    : value == 4 ? HYBRID : TERRAIN;
        }
    }
}
