/*
 * Mutable annotation record behind IAnnotation, held in plain fields that callers read and write
 * through setters and getters. Beyond that, it builds a ReaderLocation on first request, either
 * from the location id, type and reader id, or else from the stored path. Two annotations count as
 * equal when they are the same object or share an id.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

public class Annotation implements IAnnotation {

    protected AnnotationTypeEnum _type;
    protected String _text;
    protected String _reference;
    /**
     * The getter hands out this same array, not a copy, so changing its points changes the
     * annotation, and setSelectionPoints replaces it by reference with whatever array is given.
     */
    protected PointF[] _selectionPoints = {new PointF(), new PointF()}; // Some default points, just better than to
    // let them null and cause NPE everywhere.
    protected String _metadata;
    protected String _title;
    protected boolean _isDeleted;
    protected String _issueId;
    protected String _userId;
    protected String _id;
    protected Long _creationDate;
    protected Long _modificationDate;
    protected String _note;
    private int _color;
    private String _locationType;
    private String _locationId;
    private String _readerId;
    /**
     * Filled on the first getLocation call and then reused; later changes to the path or location
     * fields do not rebuild it.
     */
    private ReaderLocation _readerLocation;

    public Annotation() {
    }

    public Annotation(AnnotationTypeEnum type) {
        _type = type;
    }

    @Override
    public AnnotationTypeEnum getType() {
        return _type;
    }

    @Override
    public void setType(AnnotationTypeEnum type) {
        _type = type;
    }

    @Override
    public int getColor() {
        return _color;
    }

    @Override
    public void setColor(int color) {
        _color = color;
    }

    @Override
    public PointF[] getSelectionPoints() {
        return _selectionPoints;
    }
    @Override
    public void setSelectionPoints(PointF[] positions) {
        _selectionPoints = positions;
    }

    @Override
    public void setText(String text) {
        _text = text;
    }

    @Override
    public String getText() {
        return _text;
    }

    @Override
    public void setNote(String note) {
        _note = note;
    }

    @Override
    public String getPath() {
        return _reference;
    }

    @Override
    public ReaderLocation getLocation () {
        // Builds the location only once; after a non-null result, later calls return the same
        // object without looking at the fields again.
        if (_readerLocation == null) {
            // All three of location id, location type and reader id must be non-empty for this
            // branch; if any one is missing, the path is tried instead.
            if (!TextUtils.isEmpty(_locationId) && !TextUtils.isEmpty(_locationType) && !TextUtils.isEmpty(_readerId)) {
                _readerLocation = ReaderLocation.createReaderLocationFromInteger(_locationType);
                _readerLocation.setLocation(_locationId);
                _readerLocation.setReaderId(_readerId);
            } else if (!TextUtils.isEmpty(_reference)) {
                // Path-only fallback: type 0, the path as location, and no reader id. With neither
                // source set, the method returns null and tries again on the next call.
                _readerLocation = ReaderLocation.createReaderLocationFromInteger(0);
                _readerLocation.setLocation(_reference);
            }
        }
        return _readerLocation;
    }

    @Override
    public void setPath(String reference) {
        _reference = reference;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public boolean isDeleted() {
        return _isDeleted;
    }

    @Override
    public void setDeleted(boolean isDeleted) {
        _isDeleted = isDeleted;
    }

    @Override
    public void setMetadata(String metadata) {
        _metadata = metadata;
    }

    @Override
    public String getMetadata() {
        return _metadata;
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    @Override
    public void setUserId(String userId) {
        _userId = userId;
    }

    @Override
    public String getIssueId() {
        return _issueId;
    }

    @Override
    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public void setId(String id) {
        _id = id;
    }

    @Override
    public Long getCreationDate() {
        return _creationDate;
    }

    @Override
    public void setCreationDate(Long creationDate) {
        _creationDate = creationDate;
    }

    @Override
    public Long getModificationDate() {
        return _modificationDate;
    }

    @Override
    public void setModificationDate(Long modificationDate) {
        _modificationDate = modificationDate;
    }

    @Override
    public String getNote() {
        return _note;
    }

    @Override
    public String getLocationType() {
        return _locationType;
    }

    @Override
    public void setLocationType(String locationType) {
        _locationType = locationType;
    }

    @Override
    public String getLocationId() {
        return _locationId;
    }

    @Override
    public void setLocationId(String locationId) {
        _locationId = locationId;
    }

    @Override
    public String getReaderId() {
        return _readerId;
    }

    @Override
    public void setReaderId(String readerId) {
        _readerId = readerId;
    }

    @Override
    public boolean equals(Object o) {
        // Object identity first; failing that, any IAnnotation with an equal id matches, so two
        // separate instances loaded for the same id compare equal.
        boolean res = super.equals(o);
        if (!res && o instanceof IAnnotation) {
            res = getId().equals(((IAnnotation) o).getId());
        }
        return res;
    }
}
