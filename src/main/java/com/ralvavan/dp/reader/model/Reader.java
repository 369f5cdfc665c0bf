package com.ralvavan.dp.reader.model;

import android.util.SparseArray;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reader {

    /**
     * -1 marks a dimension that was not declared.
     */
    public static final int DEFAULT_HEIGHT = -1;
    public static final int DEFAULT_WIDTH = -1;

    /**
     * READER_REFLOW Engine
     */
    public static final int READER_REFLOW_ENGINE = 0;

    /**
     * zAve engine
     */
    public static final int ZAVE_AMBDED_REFLOW_ENGINE = 1;

    private String _type;
    private String _id;
    private Constants.Size _size = new Constants.Size(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    private String _orientation;
    private String _documentFileName;
    private String _searchDatabaseFileName;
    private String _searchDatabaseUnicode61FileName;

    private String _linksRelativeFilePath;
    private boolean _isStartReader;

    private SparseArray<String> _profiles;
    /**
     * Keyed by links map target; each map sends a source location to its target locations.
     */
    private Map<String, Map<ReaderLocation, List<ReaderLocation>>> _links;
    private Map<ReaderLocation, List<String>> _itemIds;

    private String _templateName;
    private String _engineName;
    private String _galleryPath;
    /**
     * reflow engine type
     */
    private int _engineType;

    private String _toc;

    /**
     * Collections start empty, not null, and the engine type defaults to
     * ZAVE_AMBDED_REFLOW_ENGINE.
     */
    public Reader() {
        _profiles = new SparseArray<String>();
        _links = new HashMap<String, Map<ReaderLocation, List<ReaderLocation>>>();
        _itemIds = new HashMap<ReaderLocation, List<String>>();
        _engineType = ZAVE_AMBDED_REFLOW_ENGINE;
    }

    /**
     * Gets the reader type.
     * 
     * @return type of reader.
     */
    public String getType() {
        return _type;
    }

    /**
     * Sets the reader type.
     * 
     * @param type
     *            type of reader.
     */
    public void setType(String type) {
        this._type = type;
    }

    /**
     * Id of the reader.
     * 
     * @return Id of the reader
     */
    public String getId() {
        return _id;
    }

    /**
     * Sets the id of the reader
     * 
     * @param id
     *            id of the reader
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * Gets the orientation
     * 
     * @return orientation
     */
    public String getOrientation() {
        return _orientation;
    }

    /**
     * Sets the orientation
     * 
     * @param orientation
     *            orientation
     */
    public void setOrientation(String orientation) {
        this._orientation = orientation;
    }

    /**
     * Gets the dimensions
     * 
     * @return a {@link Constants.Size} as dimensions.
     */
    public Constants.Size getSize() {
        return _size;
    }

    /**
     * Set the dimensions.
     * 
     * @param size
     *            dimensions.
     */
    public void setSize(Constants.Size size) {
        this._size = size;
    }

    /**
     * Gets the name of the file that contains reader document.
     * 
     * @return the name of the file that contains reader document.
     */
    public String getDocumentFileName() {
        return _documentFileName;
    }

    /**
     * Sets the name of the file that contains reader document.
     * 
     * @param documentFileName
     *            the name of the file that contains reader document.
     */
    public void setDocumentFileName(String documentFileName) {
        this._documentFileName = documentFileName;
    }

    /**
     * Gets isStartReader declaration from XML.
     * 
     * @return isStartReader.
     */
    public boolean isStartReader() {
        return _isStartReader;
    }

    /**
     * Sets isStartReader declaration from XML.
     * 
     * @param isStartReader
     *            isStartReader.
     */
    public void setStartReader(boolean isStartReader) {
        this._isStartReader = isStartReader;
    }

    /**
     * @return the _searchDatabaseFileName, name of the searchDatabaseFile
     */
    public String getSearchDatabaseFileName() {
        return _searchDatabaseFileName;
    }

    /**
     * Sets name of searchDatabaseFile
     * 
     * @param searchDatabaseFileName
     */
    public void setSearchDatabaseFileName(String searchDatabaseFileName) {
        this._searchDatabaseFileName = searchDatabaseFileName;
    }

    /**
     * @return the _searchDatabaseUnicode61FileName, name of the searchDatabaseFile
     */
    public String getSearchDatabaseUnicode61FileName() {
        return _searchDatabaseUnicode61FileName;
    }

    /**
     * Set name of searchDatabaseUnicode61FileName
     * 
     * @param searchDatabaseUnicode61FileName
     */
    public void setSearchDatabaseUnicode61FileName(String searchDatabaseUnicode61FileName) {
        this._searchDatabaseUnicode61FileName = searchDatabaseUnicode61FileName;
    }

    /**
     * Gets link mappings with all targets of the reader
     * 
     * @return Gets a map of the mappping from the XML
     */
    public Map<String, Map<ReaderLocation, List<ReaderLocation>>> getLinks() {
        return _links;
    }

    /**
     * Gets all mappings for a given target.
     * 
     * @param linksMapTarget
     * @return Map of mapping for one target
     */
    public Map<ReaderLocation, List<ReaderLocation>> getLinks(String linksMapTarget) {
        // Returns null when no links map was added for this target.
        return _links.get(linksMapTarget);
    }

    /**
     * Add a links map for the target provided
     * 
     * @param linksMapTarget
     *            target
     * @param linksMap
     *            map corresponding to the target
     */
    public void addLinks(String linksMapTarget, Map<ReaderLocation, List<ReaderLocation>> linksMap) {
        // A second map for the same target replaces the first rather than merging.
        _links.put(linksMapTarget, linksMap);
    }

    /**
     * @param searchElement
     *            the searchElement we want items
     * @return if the searchElement exists return, a List of the String ID found, else return null.
     */
    public List<String> getItemIds(ReaderLocation searchElement) {
        // Returns null when the location has no entry; lookup relies on ReaderLocation equality
        // and hash code.
        return _itemIds.get(searchElement);
    }

    /**
     * Gets the item ids declared in the reader, by location
     * 
     * @return a Map of the element found
     */
    public Map<ReaderLocation, List<String>> getItemIds() {
        return _itemIds;
    }

    /**
     * Set the item ids, by location
     * 
     * @param map
     */
    public void setItemIds(Map<ReaderLocation, List<String>> map) {
        // Replaces the whole map by reference; passing null makes getItemIds(ReaderLocation)
        // throw.
        _itemIds = map;
    }

    /**
     * Add profile
     * 
     * @param profileID
     *            profile ID
     * @param profileName
     *            profile name
     * 
     */
    public void addProfile(int profileID, String profileName) {
        // A repeated profile ID overwrites the earlier name.
        _profiles.put(profileID, profileName);
    }

    /**
     * Gets the current value of the links map relative file path property.
     * 
     * @return The relative file path of the links map of the document.
     */
    public String getLinksRelativeFilePath() {
        return _linksRelativeFilePath;
    }

    /**
     * Sets the current value of the links map relative file path property.
     * 
     * @param linksRelativeFilePath
     *            The new relative file path of the links map of the document.
     */
    public void setLinksRelativeFilePath(String linksRelativeFilePath) {
        this._linksRelativeFilePath = linksRelativeFilePath;
    }

    /**
     * Gets the current value of the template name
     * 
     * 
     */
    public String getTemplateName() {
        return _templateName;
    }

    /**
     * Sets the current value of the template name
     * 
     * @param _templateName
     *            template name
     */
    public void setTemplateName(String _templateName) {
        this._templateName = _templateName;
    }

    /**
     * Gets the current value of the engine nme
     * 
     * 
     */
    public String getEngineName() {
        return _engineName;
    }

    /**
     * Sets the current value of the engine name
     * 
     * @param engine
     *            engine name
     */
    public void setEngineName(String engine) {
        this._engineName = engine;
    }

    /**
     * @return the _engineType
     */
    public int getEngineType() {
        return _engineType;
    }

    /**
     * @param _engineType
     *            the _engineType to set
     */
    public void setEngineType(int _engineType) {
        this._engineType = _engineType;
    }

    public void setToc(String attributeValue) {
        this._toc = attributeValue;
    }

    public String getToc() {
        return _toc;
    }

    public void setGallery(String attributeValue) {
        _galleryPath = attributeValue;
    }

    public String getGallery() {
        return _galleryPath;
    }
}
