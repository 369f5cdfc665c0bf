/*
 * Stored fields shared by annotations: id, owning user and issue, path, location, note, metadata,
 * title, reader id, dates and the delete flag. The manager sets the dates in epoch milliseconds
 * and builds bookmark ids from the location. It loads only rows that match the issue, user and
 * reader and are not flagged deleted.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

public interface IItems {
    String ID = "id";
    String PARENT = "parent";
    String MODIFICATION_DATE = "modification_date";


    String getId();

    void setId(String id);

    String getUserId();

    void setUserId(String userId);

    String getIssueId();

    void setIssueId(String issueId);

    String getPath();

    String getNote();

    void setNote(String note);

    String getMetadata();

    void setMetadata(String metadata);

    void setPath(String path);

    Long getModificationDate();

    void setModificationDate(Long modificationDate);

    Long getCreationDate();

    void setCreationDate(Long creationDate);

    void setTitle(String title);

    String getTitle();

    ReaderLocation getLocation();

    String getLocationId();

    void setLocationId(String locationId);

    String getLocationType();

    void setLocationType(String locationType);

    void setReaderId(String readerId);

    String getReaderId();

    /**
     * Sets the deleted flag that persistence and loading filter on.
     */
    void setDeleted(boolean deleted);

    boolean isDeleted();

    public boolean equals(Object object);
}
