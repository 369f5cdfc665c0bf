/*
 * Turns one issue's decoded JSON map into typed fields in a single constructor pass. Plain values
 * are read with defaults, epoch-second dates become Date objects, and the nested resources and
 * sources blocks go to parseResources and parseSources. After that the object is read through
 * getters, and only the title identifiers and the availability can be changed through setters.
 * Top-level strings that are missing stay null. Resource ids default to empty strings and resource
 * lists to empty lists, so callers can use those without null checks.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IssueInfo {

    private String _id;
    private String _name;
    private String _description;
    private String _htmlDescription;
    private String _type;
    private String _number;
    private Date _publicationDate;
    private Date _endPublicationDate;
    private int _version;
    private String _sku;
    private String _titleBundleId;
    private String _titleId;
    private String _titleName;
    private List<SourceInfo> _sourceInfos;
    private TitleInfo _titleInfo;
    private boolean _test;
    /**
     * Set from the availability key at construction, but setAvailability can replace it later.
     */
    private ConnectionGlobals.IssueAvailability _availability;
    private List<String> _headlines;
    private boolean _acquired;
    private boolean _inLibrary;
    private boolean _acquirableViaSubscription;
    private boolean _restrictedAccess;

    // Resources
    private String _coverId;
    /**
     * Each resource kind has a primary id and a list of ids, and parseResources keeps the two
     * consistent with each other.
     */
    private List<String> _coverIds;

    private String _thumbnailId;
    private List<String> _thumbnailIds;

    private String _summaryId;
    private List<String> _summaryIds;

    private String _previewId;
    private List<String> _previewIds;

    // Metadatas
    private Map<String, Object> _metadata;

    /**
     * jsonData itself must not be null, since metadata is read with a direct get. Every individual
     * key is optional.
     */
    public IssueInfo(Map<String, Object> jsonData) {

        _id = CollectionsUtils.optStringFromMap(jsonData, "id", null);
        _name = CollectionsUtils.optStringFromMap(jsonData, "name", null);
        _description = CollectionsUtils.optStringFromMap(jsonData, "description", null);
        _htmlDescription = CollectionsUtils.optStringFromMap(jsonData, "htmlDescription", null);
        _version = CollectionsUtils.optIntFromMap(jsonData, "version", 0);
        _type = CollectionsUtils.optStringFromMap(jsonData, "typeId", null);
        _sku = CollectionsUtils.optStringFromMap(jsonData, "sku", null);

        _titleBundleId = CollectionsUtils.optStringFromMap(jsonData, "titleBundleId", null);
        _titleId = CollectionsUtils.optStringFromMap(jsonData, "titleId", null);
        _titleName = CollectionsUtils.optStringFromMap(jsonData, "titleName", null);

        _number = CollectionsUtils.optStringFromMap(jsonData, "number", null);
        _test = CollectionsUtils.optBooleanFromMap(jsonData, "test", false);

        _acquired = CollectionsUtils.optBooleanFromMap(jsonData, "acquired", false);
        _inLibrary = CollectionsUtils.optBooleanFromMap(jsonData, "inAppLibrary", false);
        // Spelled as Issue.ACQUIRABLE_VIA_SUBSCRIPTION_FIELD_NAME and PurchasedIssueFilter's request.
        _acquirableViaSubscription = CollectionsUtils.optBooleanFromMap(jsonData, "acquirableViaSubscription", false);
        _restrictedAccess = CollectionsUtils.optBooleanFromMap(jsonData, "restrictedAccess", false);

        _availability = ConnectionGlobals.IssueAvailability
                .getIssueAvailability(CollectionsUtils.optStringFromMap(jsonData, "availability", ""));

        // Dates arrive as whole seconds since the epoch and are multiplied by 1000 for Date, so
        // 1500000000 becomes 1500000000000 ms. With no value, the -1 default still yields a Date
        // object at -1000 ms rather than null.
        long pDate = CollectionsUtils.optLongFromMap(jsonData, "publicationDate", -1);

        // pDate == -1 means there is no date filled.
        _publicationDate = new Date(pDate * 1000);

        long endPublicationDate = CollectionsUtils.optLongFromMap(jsonData, "endDate", 0);
        // Here the default is 0, and any value not above zero gives null. Callers must therefore
        // null-check getEndPublicationDate, unlike getPublicationDate.
        _endPublicationDate = endPublicationDate > 0 ? new Date(endPublicationDate * 1000) : null;
        
        _headlines = CollectionsUtils.optStringListFromMap(jsonData, "headlines", new ArrayList<String>());

        // Stored as is, with no copy and no default, so it is null when the key is absent. The
        // cast requires any value present to be a HashMap.
        _metadata = (HashMap<String, Object>) jsonData.get("metadata");

        // Ids
        _coverId = "";
        _thumbnailId = "";
        _summaryId = "";
        _previewId = "";

        _coverIds = new ArrayList<String>();
        _thumbnailIds = new ArrayList<String>();
        _summaryIds = new ArrayList<String>();
        _previewIds = new ArrayList<String>();
        parseResources(CollectionsUtils.optHashMapFromMap(jsonData, "resources", null));

        // Sources are parsed last because parseSources reads _id, which must already be set above.
        parseSources(CollectionsUtils.optHashMapListFromMap(jsonData, "sources", null));
    }

    @SuppressWarnings("unchecked")
    private void parseResources(Map<String, Object> resourcesMap) {

        // Ids
        if (resourcesMap != null && resourcesMap.size() > 0) {
            _coverId = CollectionsUtils.optStringFromMap(resourcesMap, "coverId", "");
            _thumbnailId = CollectionsUtils.optStringFromMap(resourcesMap, "thumbnailId", "");
            _summaryId = CollectionsUtils.optStringFromMap(resourcesMap, "summaryId", "");
            _previewId = CollectionsUtils.optStringFromMap(resourcesMap, "previewId", "");

            _coverIds = CollectionsUtils.optStringListFromMap(resourcesMap, "coverIds", new ArrayList<String>());
            _thumbnailIds = CollectionsUtils.optStringListFromMap(resourcesMap, "thumbnailIds", new ArrayList<String>());
            _summaryIds = CollectionsUtils.optStringListFromMap(resourcesMap, "summaryIds", new ArrayList<String>());
            _previewIds = CollectionsUtils.optStringListFromMap(resourcesMap, "previewIds", new ArrayList<String>());

            // If we don't have the main Resources Id
            if (TextUtils.isEmpty(_coverId) && _coverIds.size() > 0) {
                _coverId = _coverIds.get(0);
            }

            if (TextUtils.isEmpty(_thumbnailId) && _thumbnailIds.size() > 0) {
                _thumbnailId = _thumbnailIds.get(0);
            }

            if (TextUtils.isEmpty(_summaryId) && _summaryIds.size() > 0) {
                _summaryId = _summaryIds.get(0);
            }

            if (TextUtils.isEmpty(_previewId) && _previewIds.size() > 0) {
                _previewId = _previewIds.get(0);
            }

            // If we don't have resources Ids
            if (!TextUtils.isEmpty(_coverId) && _coverIds.size() == 0) {
                _coverIds.add(_coverId);
            }

            if (!TextUtils.isEmpty(_thumbnailId) && _thumbnailIds.size() == 0) {
                _thumbnailIds.add(_thumbnailId);
            }

            if (!TextUtils.isEmpty(_summaryId) && _summaryIds.size() == 0) {
                _summaryIds.add(_summaryId);
            }

            if (!TextUtils.isEmpty(_previewId) && _previewIds.size() == 0) {
                _previewIds.add(_previewId);
            }
        }
    }

    /**
     * Always replaces _sourceInfos with a new list, so getSourceInfos never returns null, and a
     * null or empty input leaves it empty. Each SourceInfo is built from one source map together
     * with the key name appId and this issue's id.
     */
    private void parseSources(List<HashMap<String, Object>> sourcesList) {
        _sourceInfos = new ArrayList<>();
        String appId = _id;

        if (sourcesList != null && !sourcesList.isEmpty()) {
            for (HashMap<String, Object> map : sourcesList) {
                _sourceInfos.add(new SourceInfo(map, "appId", appId));
            }
        }
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    public String getHtmlDescription() {
        return _htmlDescription;
    }

    public Date getPublicationDate() {
        return _publicationDate;
    }

    public Date getEndPublicationDate() {
        return _endPublicationDate;
    }

    public int getVersion() {
        return _version;
    }

    public String getType() {
        return _type;
    }

    public String getSku() {
        return _sku;
    }

    public String getTitleBundleId() {
        return _titleBundleId;
    }

    public void setTitleBundleId(String titleBundleId) {
        _titleBundleId = titleBundleId;
    }

    public String getTitleId() {
        return _titleId;
    }

    public void setTitleId(String titleId) {
        _titleId = titleId;
    }

    public String getTitleName() {
        return _titleName;
    }

    public void setTitleName(String titleName) {
        _titleName = titleName;
    }

    public TitleInfo getTitleInfo() {
        return _titleInfo;
    }

    public boolean isTest() {
        return _test;
    }

    public boolean isAcquired() {
        return _acquired;
    }

    public boolean isInLibrary() {
        return _inLibrary;
    }

    public boolean isAcquirableViaSubscription() {
        return _acquirableViaSubscription;
    }

    public boolean isRestrictedAccess() {
        return _restrictedAccess;
    }

    public List<String> getHeadlines() {
        return _headlines;
    }

    public String getNumber() {
        return _number;
    }

    public Map<String, Object> getMetadata() {
        return _metadata;
    }

    /**
     * @return the IssueAvailability value of the current IssueInfo
     */
    public ConnectionGlobals.IssueAvailability getAvailability() {
        return _availability;
    }
    
    public void setAvailability (ConnectionGlobals.IssueAvailability availability) {
        _availability = availability;
    }

    public String getCoverId() {
        return _coverId;
    }

    public List<String> getCoverIds() {
        return _coverIds;
    }

    public String getThumbnailId() {
        return _thumbnailId;
    }

    public List<String> getThumbnailIds() {
        return _thumbnailIds;
    }

    public String getSummaryId() {
        return _summaryId;
    }

    public List<String> getSummaryIds() {
        return _summaryIds;
    }

    public String getPreviewId() {
        return _previewId;
    }

    public List<String> getPreviewIds() {
        return _previewIds;
    }

    public List<SourceInfo> getSourceInfos() {
        return _sourceInfos;
    }

    @Override
    public String toString() {
        // Shows only whether titleInfo and metadata are absent, not their contents. metadatasNull?
        // is true for both a null map and an empty one.
        return "[" + _name + ", type:" + _type + ", sku:" + _sku + ", titleInfoNull?" + (_titleInfo == null) + ", aquired:" + _acquired + ", inLibrary:" + _inLibrary + ", metadatasNull?" + (_metadata == null || _metadata.size() == 0) + "]";
    }
}
