/*
 * Holds one kiosk issue as an ORMLite row of the Issue table. The row is filled from the server's
 * IssueInfo by getIssueFromIssueInfo, then completed with state kept on the device: the price, the
 * buying and read flags, and the linked Title. List- and map-valued data (metadata, cover,
 * thumbnail, preview and summary ids) is stored as FastSerializer byte arrays in BYTE_ARRAY
 * columns. Those bytes are turned back into collections on demand, and the metadata map is cached
 * until its bytes are replaced. Sources come either from the ORMLite foreign collection of a
 * loaded row or from an in-memory list given by the web service, and getSources prefers the first.
 * Identity, hashing and equality rest on the id alone.
 */
package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.framework.utils.HashcodeUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Listing Issue object for Kiosk: what the server tells of an issue, with the state kept on the
 * device (read, buying, price from the store).
 */
@DatabaseTable(tableName = Issue.DB_TABLE_NAME)
public class Issue implements Serializable {

    /**
     * Fixed so that Java serialization does not derive an id from the shape of the class. Changing
     * it makes Issue objects serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** Issue DB table name */
    public static final String DB_TABLE_NAME = "Issue";

    /**
     * Field names in DB. read, readDate and id are also named by KeepOldReadValuesTrigger, and
     * buuyingState by the callers that reset the buying flags.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String NAME_FIELD_NAME = "name";
    public static final String DESCRIPTION_FIELD_NAME = "description";
    public static final String HTML_DESCRIPTION_FIELD_NAME = "htmlDescription";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String NUMBER_FIELD_NAME = "number";
    public static final String SKU_FIELD_NAME = "sku";
    public static final String PRICE_FIELD_NAME = "price";
    public static final String MANIFEST_FIELD_NAME = "manifest";
    public static final String VERSION_FIELD_NAME = "version";
    public static final String PUBLICATION_DATE_FIELD_NAME = "publicationDate";
    public static final String END_PUBLICATION_DATE_FIELD_NAME = "endPublicationDate";
    public static final String AVAILABILITY_FIELD_NAME = "availability";
    public static final String ACQUIRED_FIELD_NAME = "acquired";
    public static final String ACQUIRABLE_VIA_SUBSCRIPTION_FIELD_NAME = "acquirableViaSubscription";
    public static final String RESTRICTED_ACCESS_FIELD_NAME = "restrictedAccess";
    public static final String IN_LIBRARY_FIELD_NAME = "inLibrary";
    public static final String BUYING_FIELD_NAME = "buuyingState";
    public static final String READ_FIELD_NAME = "read";
    public static final String READ_DATE_FIELD_NAME = "readDate";
    public static final String TEST_FIELD_NAME = "test";
    /**
     * Column of the foreign key: because _title is declared foreign, only the id of the Title row
     * is written here, not the title itself.
     */
    public static final String TITLE_ID_FIELD_NAME = "title_id";
    public static final String TITLE_BUNDLE_ID_FIELD_NAME = "titleBundleId";
    public static final String TITLE_NAME_FIELD_NAME = "titleName";
    public static final String METADATA_FIELD_NAME = "metadata";
    public static final String SOURCES_FIELD_NAME = "sources";
    public static final String COVER_ID_FIELD_NAME = "coverId";
    public static final String COVER_IDS_FIELD_NAME = "coverIds";
    public static final String THUMBNAIL_ID_FIELD_NAME = "thumbnailId";
    public static final String THUMBNAIL_IDS_FIELD_NAME = "thumbnailIds";
    public static final String PREVIEW_ID_FIELD_NAME = "previewId";
    public static final String PREVIEW_IDS_FIELD_NAME = "previewIds";
    public static final String SUMMARY_ID_FIELD_NAME = "summaryId";
    public static final String SUMMARY_IDS_FIELD_NAME = "summaryIds";

    /**
     * Primary key. With id = true, ORMLite creates, updates and looks up rows by this value, so
     * two Issue objects with the same id write to the same row. equals and hashCode rest on it
     * too.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;

    @DatabaseField(columnName = NAME_FIELD_NAME)
    private String _name;

    @DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
    private String _description;

    @DatabaseField(columnName = HTML_DESCRIPTION_FIELD_NAME)
    private String _htmlDescription;

    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private String _type;

    @DatabaseField(columnName = NUMBER_FIELD_NAME)
    private String _number;

    /**
     * Indexed so that lookups of an issue by its store product do not scan the whole table.
     */
    @DatabaseField(columnName = SKU_FIELD_NAME, index = true)
    private String _sku;

    /** Price as the store shows it; the server doesn't send it. */
    @DatabaseField(columnName = PRICE_FIELD_NAME)
    private String _price;

    @DatabaseField(columnName = MANIFEST_FIELD_NAME)
    private String _manifest;

    /**
     * Kept as a primitive int, so a row or IssueInfo without a version reads as 0, not null.
     */
    @DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER)
    private int _version;

    /**
     * DATE_LONG stores the Date as a millisecond count in a long column.
     */
    @DatabaseField(columnName = PUBLICATION_DATE_FIELD_NAME, dataType = DataType.DATE_LONG)
    private Date _publicationDate;

    @DatabaseField(columnName = END_PUBLICATION_DATE_FIELD_NAME, dataType = DataType.DATE_LONG)
    private Date _endPublicationDate;

    /**
     * ENUM_STRING stores the constant's name, so renaming a constant of IssueAvailability leaves
     * older rows with a name that no longer matches.
     */
    @DatabaseField(columnName = AVAILABILITY_FIELD_NAME, dataType = DataType.ENUM_STRING)
    private ConnectionGlobals.IssueAvailability _availability;

    @DatabaseField(columnName = ACQUIRED_FIELD_NAME)
    private boolean _acquired;

    @DatabaseField(columnName = ACQUIRABLE_VIA_SUBSCRIPTION_FIELD_NAME)
    private boolean _acquirableViaSubscription;

    @DatabaseField(columnName = RESTRICTED_ACCESS_FIELD_NAME)
    private boolean _restrictedAccess;

    @DatabaseField(columnName = IN_LIBRARY_FIELD_NAME)
    private boolean _inLibrary;

    /** True while a purchase of the issue is under way. */
    @DatabaseField(columnName = BUYING_FIELD_NAME)
    private boolean _buying;

    @DatabaseField(columnName = READ_FIELD_NAME)
    private boolean _read;

    @DatabaseField(columnName = READ_DATE_FIELD_NAME, dataType = DataType.DATE_LONG)
    private Date _readDate;

    @DatabaseField(columnName = TEST_FIELD_NAME)
    private boolean _test;

    /**
     * foreignAutoRefresh makes ORMLite load the whole Title row when the issue is read, not just
     * an object holding the id. index = true speeds up the queries for the issues of one title.
     */
    @DatabaseField(columnName = TITLE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
    private Title _title;

    @DatabaseField(columnName = TITLE_BUNDLE_ID_FIELD_NAME)
    private String _titleBundleId;

    @DatabaseField(columnName = TITLE_NAME_FIELD_NAME)
    private String _titleName;

    /**
     * Bytes written by FastSerializer from a HashMap<String, Object>; read back through
     * getMetaDatas.
     */
    @DatabaseField(columnName = METADATA_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    private byte[] _metadata;

    /** Map form of _metadata, deserialized once. */
    private HashMap<String, Object> _metadatas;

    /**
     * The sources stored in the database (Source rows pointing at this issue), filled by ORMLite
     * when the issue is loaded, and null on an Issue built in memory.
     */
    @ForeignCollectionField(columnName = SOURCES_FIELD_NAME, eager = true)
    private ForeignCollection<Source> _foreignSources;

    /** The sources the web service gave with the issue, kept in memory only. */
    private List<Source> _sourcesList;

    /**
     * Single main cover id. getCoverIdList falls back to it when no list of cover ids is stored.
     */
    @DatabaseField(columnName = COVER_ID_FIELD_NAME)
    private String _coverId;

    /**
     * Serialized List<String> of cover ids, decoded by idList each time it is asked for. The
     * thumbnail, preview and summary byte fields below follow the same scheme.
     */
    @DatabaseField(columnName = COVER_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    private byte[] _coverIdsBin;

    @DatabaseField(columnName = THUMBNAIL_ID_FIELD_NAME)
    private String _thumbnailId;

    @DatabaseField(columnName = THUMBNAIL_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    private byte[] _thumbnailIdsBin;

    @DatabaseField(columnName = PREVIEW_ID_FIELD_NAME)
    private String _previewId;

    @DatabaseField(columnName = PREVIEW_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    private byte[] _previewIdsBin;

    @DatabaseField(columnName = SUMMARY_ID_FIELD_NAME)
    private String _summaryId;

    @DatabaseField(columnName = SUMMARY_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    private byte[] _summaryIdsBin;

    /**
     * Default constructor, used by ORMLite.
     */
    public Issue() {
        // A new Issue starts as Unknown, which is neither RemoveFromSale nor SoldOut, so
        // isAvailable is true until availability is set otherwise.
        _availability = ConnectionGlobals.IssueAvailability.Unknown;
    }

    /**
     * Build an Issue from the server's IssueInfo. The title is left unset; the caller links it.
     */
    public static Issue getIssueFromIssueInfo(IssueInfo issueInfo) {
        // Price, manifest, buying, read, readDate, sources and title are not set here. They keep
        // the defaults of the constructor (null or false) until the caller fills them in.
        Issue issue = new Issue();
        issue.setId(issueInfo.getId());
        issue.setName(issueInfo.getName());
        issue.setDescription(issueInfo.getDescription());
        issue.setHtmlDescription(issueInfo.getHtmlDescription());
        issue.setType(issueInfo.getType());
        issue.setNumber(issueInfo.getNumber());
        issue.setSku(issueInfo.getSku());
        issue.setVersion(issueInfo.getVersion());
        issue.setPublicationDate(issueInfo.getPublicationDate());
        issue.setEndPublicationDate(issueInfo.getEndPublicationDate());
        issue.setAvailability(issueInfo.getAvailability());
        issue.setAcquired(issueInfo.isAcquired());
        issue.setAcquirableViaSubscription(issueInfo.isAcquirableViaSubscription());
        issue.setRestrictedAccess(issueInfo.isRestrictedAccess());
        issue.setInLibrary(issueInfo.isInLibrary());
        issue.setTest(issueInfo.isTest());
        // The title's bundle id is its id in this kiosk; the server may leave it out.
        issue.setTitleBundleId(!TextUtils.isEmpty(issueInfo.getTitleBundleId()) ? issueInfo.getTitleBundleId() : issueInfo.getTitleId());
        issue.setTitleName(issueInfo.getTitleName());
        // Without metadata from the server, _metadata stays null and getMetaDatas later returns an
        // empty map.
        if (issueInfo.getMetadata() != null) {
            // The map is copied into a HashMap before serialization because getMetaDatas casts the
            // decoded object to HashMap. Any other Map type coming from IssueInfo would fail that
            // cast.
            issue.setMetadatas(FastSerializer.toByteArray(new HashMap<String, Object>(issueInfo.getMetadata())));
        }
        issue.setCoverId(issueInfo.getCoverId());
        // The id lists go through FastSerializer without a null check, unlike the metadata above.
        issue.setCoverIds(FastSerializer.toByteArray(issueInfo.getCoverIds()));
        issue.setThumbnailId(issueInfo.getThumbnailId());
        issue.setThumbnailIds(FastSerializer.toByteArray(issueInfo.getThumbnailIds()));
        issue.setPreviewId(issueInfo.getPreviewId());
        issue.setPreviewIds(FastSerializer.toByteArray(issueInfo.getPreviewIds()));
        issue.setSummaryId(issueInfo.getSummaryId());
        issue.setSummaryIds(FastSerializer.toByteArray(issueInfo.getSummaryIds()));
        return issue;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getHtmlDescription() {
        return _htmlDescription;
    }

    public void setHtmlDescription(String htmlDescription) {
        _htmlDescription = htmlDescription;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String number) {
        _number = number;
    }

    /**
     * The store product of the issue; empty for a free issue.
     */
    public String getSku() {
        return _sku;
    }

    public void setSku(String sku) {
        _sku = sku;
    }

    public String getPrice() {
        return _price;
    }

    public void setPrice(String price) {
        _price = price;
    }

    public String getManifest() {
        return _manifest;
    }

    public void setManifest(String manifest) {
        _manifest = manifest;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        _version = version;
    }

    public Date getPublicationDate() {
        return _publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        _publicationDate = publicationDate;
    }

    public Date getEndPublicationDate() {
        return _endPublicationDate;
    }

    public void setEndPublicationDate(Date endPublicationDate) {
        _endPublicationDate = endPublicationDate;
    }

    public ConnectionGlobals.IssueAvailability getAvailability() {
        return _availability;
    }

    public void setAvailability(ConnectionGlobals.IssueAvailability availability) {
        _availability = availability;
    }

    /**
     * An acquired issue is always available; any other is unless removed from sale or sold out.
     */
    public boolean isAvailable() {
        // For example, a SoldOut issue that is not acquired gives false, and the same issue once
        // acquired gives true. A null availability matches neither constant, so it counts as
        // available.
        return _acquired || (!isRemoveFromSale() && !isSoldOut());
    }

    public boolean isRemoveFromSale() {
        // Compares enum constants by identity, which is sufficient because each constant has a
        // single instance.
        return _availability == ConnectionGlobals.IssueAvailability.RemoveFromSale;
    }

    public boolean isSoldOut() {
        return _availability == ConnectionGlobals.IssueAvailability.SoldOut;
    }

    public boolean isAcquired() {
        return _acquired;
    }

    public void setAcquired(boolean acquired) {
        _acquired = acquired;
    }

    public boolean isAcquirableViaSubscription() {
        return _acquirableViaSubscription;
    }

    public void setAcquirableViaSubscription(boolean acquirableViaSubscription) {
        _acquirableViaSubscription = acquirableViaSubscription;
    }

    public boolean isRestrictedAccess() {
        return _restrictedAccess;
    }

    public void setRestrictedAccess(boolean restrictedAccess) {
        _restrictedAccess = restrictedAccess;
    }

    public boolean isInLibrary() {
        return _inLibrary;
    }

    public void setInLibrary(boolean inLibrary) {
        _inLibrary = inLibrary;
    }

    public boolean isBuying() {
        return _buying;
    }

    /**
     * Only changes the object; the buuyingState column keeps its old value until the issue is
     * saved.
     */
    public void setBuying(boolean buying) {
        _buying = buying;
    }

    public boolean isRead() {
        return _read;
    }

    /**
     * Does not touch _readDate; a caller marking the issue read sets the date separately.
     */
    public void setRead(boolean read) {
        _read = read;
    }

    public Date getReadDate() {
        return _readDate;
    }

    public void setReadDate(Date readDate) {
        _readDate = readDate;
    }

    public boolean isTest() {
        return _test;
    }

    public void setTest(boolean test) {
        _test = test;
    }

    public Title getTitle() {
        return _title;
    }

    /**
     * On save, only the title's id is written to the title_id column. The Title row itself must be
     * stored on its own.
     */
    public void setTitle(Title title) {
        _title = title;
    }

    public String getTitleBundleId() {
        return _titleBundleId;
    }

    public void setTitleBundleId(String titleBundleId) {
        _titleBundleId = titleBundleId;
    }

    public String getTitleName() {
        return _titleName;
    }

    public void setTitleName(String titleName) {
        _titleName = titleName;
    }

    /**
     * Returns the stored array itself. Changing its contents changes what is saved, but not a map
     * already cached by getMetaDatas.
     */
    public byte[] getMetaData() {
        return _metadata;
    }

    /**
     * Replaces the bytes; a map already read by getMetaDatas is dropped.
     */
    public void setMetadatas(byte[] metadata) {
        // New bytes replace the old ones; the cached map is dropped below.
        _metadata = metadata;
        // Clearing the cache makes the next getMetaDatas decode the new bytes instead of returning
        // the map of the old ones.
        _metadatas = null;
    }

    /**
     * Deserializes once and caches the map. Never null: no bytes give an empty map.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getMetaDatas() {
        if (_metadatas == null) {
            // The unchecked cast throws ClassCastException if the bytes decode to something other
            // than a HashMap.
            _metadatas = (HashMap<String, Object>) FastSerializer.fromByteArray(_metadata);
            if (_metadatas == null) {
                // The empty map is cached but never serialized back into _metadata. Entries put
                // into it are lost on save unless the caller serializes the map and passes it to
                // setMetadatas.
                _metadatas = new HashMap<String, Object>();
            }
        }
        return _metadatas;
    }

    /**
     * The sources stored with the issue in the database; null on an issue not loaded from it.
     */
    public ForeignCollection<Source> getForeignSources() {
        return _foreignSources;
    }

    /**
     * Despite its name, this replaces the ORMLite foreign collection read by getForeignSources,
     * not the list read by getSourcesList.
     */
    public void setSources(ForeignCollection<Source> sources) {
        _foreignSources = sources;
    }

    public List<Source> getSourcesList() {
        return _sourcesList;
    }

    /**
     * Memory only: this list has no column and is not written to the database.
     */
    public void setSourcesList(List<Source> sourcesList) {
        _sourcesList = sourcesList;
    }

    /**
     * The sources of the issue: those stored in the database, or else those the web service gave.
     * Never null.
     */
    public Collection<Source> getSources() {
        // A new list on every call, so a caller adding to or removing from it does not change the
        // issue's own collections.
        List<Source> sources = new ArrayList<Source>();
        if (_foreignSources != null) {
            // The collection is eager, so ORMLite has already read its rows and this copies them
            // from memory.
            sources.addAll(_foreignSources);
        }
        // The two origins are never merged. With 2 stored sources and 3 from the web service, the
        // result holds the 2 stored ones; the service list counts only when the database gives
        // none.
        if (sources.isEmpty() && _sourcesList != null) {
            sources.addAll(_sourcesList);
        }
        return sources;
    }

    public String getCoverId() {
        return _coverId;
    }

    public void setCoverId(String coverId) {
        _coverId = coverId;
    }

    public byte[] getCoverIdsDatas() {
        return _coverIdsBin;
    }

    public void setCoverIds(byte[] coverIds) {
        _coverIdsBin = coverIds;
    }

    /**
     * The cover image ids; the main cover id alone when no list is stored. Never null.
     */
    public List<String> getCoverIdList() {
        // idList returns a new mutable list, so adding the fallback id below does not change the
        // stored bytes.
        List<String> ids = idList(_coverIdsBin);
        // For example, with no stored list and a cover id "c1", the result is ["c1"]. With
        // neither, it is an empty list.
        if (ids.isEmpty() && !TextUtils.isEmpty(_coverId)) {
            ids.add(_coverId);
        }
        return ids;
    }

    public String getThumbnailId() {
        return _thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        _thumbnailId = thumbnailId;
    }

    public byte[] getThumbnailIdsDatas() {
        return _thumbnailIdsBin;
    }

    public void setThumbnailIds(byte[] thumbnailIds) {
        _thumbnailIdsBin = thumbnailIds;
    }

    public String getPreviewId() {
        return _previewId;
    }

    public void setPreviewId(String previewId) {
        _previewId = previewId;
    }

    public byte[] getPreviewIdsDatas() {
        return _previewIdsBin;
    }

    public void setPreviewIds(byte[] previewIds) {
        _previewIdsBin = previewIds;
    }

    /**
     * The preview image ids; never null.
     */
    public List<String> getPreviewIds() {
        // Unlike getCoverIdList, there is no fallback to _previewId when no list is stored.
        return idList(_previewIdsBin);
    }

    public String getSummaryId() {
        return _summaryId;
    }

    public void setSummaryId(String summaryId) {
        _summaryId = summaryId;
    }

    public byte[] getSummaryIdsDatas() {
        return _summaryIdsBin;
    }

    public void setSummaryIds(byte[] summaryIds) {
        _summaryIdsBin = summaryIds;
    }

    @SuppressWarnings("unchecked")
    private static List<String> idList(byte[] bin) {
        // Null input bytes, or bytes that decode to null, give null here, which the next line
        // turns into an empty list.
        List<String> ids = (List<String>) FastSerializer.fromByteArray(bin);
        // Copying into an ArrayList guarantees a mutable list of a known type, whatever list type
        // FastSerializer rebuilt.
        return ids != null ? new ArrayList<String>(ids) : new ArrayList<String>();
    }

    @Override
    public String toString() {
        // Shows only the id and name, so printing an issue never triggers decoding of its byte
        // fields.
        return "{Issue id:" + _id + " name:" + _name + "}";
    }

    /**
     * Hash depends only on the class and _id, as for Title.
     */
    @Override
    public int hashCode() {
        // Mixing in the class's hash gives a subclass with the same id a different hash, which
        // matches the getClass test in equals.
        return HashcodeUtils.hashcode(getClass().hashCode(), _id);
    }

    /**
     * Two issues are equal when of the same class and with the same _id, as the hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof: an instance of a subclass never equals a plain Issue,
        // even with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // TextUtils.equals treats two null ids as equal, so two unsaved issues without ids compare
        // equal.
        return TextUtils.equals(_id, ((Issue) o)._id);
    }
}
