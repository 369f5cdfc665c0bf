/*
 * Maps annotations to and from rows of the annotations table. convert reads each column by name
 * from a cursor produced by Repository, which requests every described column, and fills a fresh
 * Annotation; createSaveValues does the reverse for save. getId gives an annotation without an id
 * a random UUID and writes it back, so the object keeps that id for later saves and deletes.
 * getInternalId joins that id with the issue and user ids into the primary key.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

public class SqlAnnotationMapper implements ISqlMapper<IAnnotation> {

    @Override
    public IAnnotation convert(Cursor cursor) {
        //reading model
        int startXIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_START_X);
        int startYIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_START_Y);
        int endXIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_END_X);
        int endYIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_END_Y);

        // Coordinates are stored as SQLite reals and read as doubles, then narrowed to float for
        // PointF.
        double startX = cursor.getDouble(startXIndex);
        double startY = cursor.getDouble(startYIndex);
        double endX = cursor.getDouble(endXIndex);
        double endY = cursor.getDouble(endYIndex);

        // The two points become the selection's start and end, in that order, matching the start_*
        // and end_* columns written by createSaveValues.
        PointF firstCharPDFRatio = new PointF((float) startX, (float) startY);
        PointF lastCharPDFRatio = new PointF((float) endX, (float) endY);

        IAnnotation fa = create();

        int modeIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_SELECTION_MODE);
        // selection_mode holds the integer that createSaveValues takes from getType().getValue(),
        // turned back into the type here.
        fa.setType(AnnotationTypeEnum.fromInt(cursor.getInt(modeIndex)));

        fa.setSelectionPoints(new PointF[]{firstCharPDFRatio, lastCharPDFRatio});

        int colorIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_COLOR);
        fa.setColor(cursor.getInt(colorIndex));

        int idIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_ID);
        String id = cursor.getString(idIndex);
        fa.setId(id);

        int modificationDateIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_MODIF_DATE);
        fa.setModificationDate(cursor.getLong(modificationDateIndex));

        int creationDateIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_CREATION_DATE);
        fa.setCreationDate(cursor.getLong(creationDateIndex));

        int userIdIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_USER_ID);
        String userId = cursor.getString(userIdIndex);
        fa.setUserId(userId);

        int refIdIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_REF_ID);
        String refId = cursor.getString(refIdIndex);
        // The ref_id column holds the issue id, mirroring createSaveValues.
        fa.setIssueId(refId);

        int deletedIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_DELETED);
        int deleted = cursor.getInt(deletedIndex);
        // Any stored value other than 1, including 0, reads as not deleted.
        fa.setDeleted(deleted == 1);

        int pathIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_PATH);
        fa.setPath(cursor.getString(pathIndex));

        int locationType = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_LOCATION_TYPE);
        fa.setLocationType(cursor.getString(locationType));

        int locationID = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_LOCATION_ID);
        fa.setLocationId(cursor.getString(locationID));

        int readerId = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_READER_ID);
        fa.setReaderId(cursor.getString(readerId));

        int textIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_TEXT);
        fa.setText(cursor.getString(textIndex));

        int metadataIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_METADATA);
        fa.setMetadata(cursor.getString(metadataIndex));

        int selectedTextIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_TEXT);
        fa.setText(cursor.getString(selectedTextIndex));

        int noteIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_NOTE);
        fa.setNote(cursor.getString(noteIndex));

        int titleIndex = cursor.getColumnIndex(Repository.AnnotationTableDescription.COLUMN_TITLE);
        fa.setTitle(cursor.getString(titleIndex));

        return fa;
    }

    @Override
    public ContentValues createSaveValues(IAnnotation fta) {
        ContentValues cv = new ContentValues();
        PointF[] pdfPositionsRatio = fta.getSelectionPoints();

        cv.put(Repository.AnnotationTableDescription.COLUMN_ID,
                getId(fta));
        // Both key columns carry the same id, because getId stores a generated UUID on the object
        // before getInternalId reads it again.
        cv.put(Repository.AnnotationTableDescription.COLUMN_INTERNAL_ID,
                getInternalId(fta));

        //user id
        cv.put(Repository.AnnotationTableDescription.COLUMN_USER_ID,
                fta.getUserId());

        //ref id
        cv.put(Repository.AnnotationTableDescription.COLUMN_REF_ID,
                fta.getIssueId());

        // Coordinates are written only when there are exactly two points; with any other count, or
        // none, the not-null coordinate columns are absent, the insert fails and Repository.save
        // returns false.
        if (pdfPositionsRatio != null && pdfPositionsRatio.length == 2) {
            cv.put(Repository.AnnotationTableDescription.COLUMN_START_X, pdfPositionsRatio[0].x);
            cv.put(Repository.AnnotationTableDescription.COLUMN_START_Y, pdfPositionsRatio[0].y);
            cv.put(Repository.AnnotationTableDescription.COLUMN_END_X, pdfPositionsRatio[1].x);
            cv.put(Repository.AnnotationTableDescription.COLUMN_END_Y, pdfPositionsRatio[1].y);
        }

        cv.put(Repository.AnnotationTableDescription.COLUMN_CREATION_DATE,
                fta.getCreationDate());
        cv.put(Repository.AnnotationTableDescription.COLUMN_MODIF_DATE,
                fta.getModificationDate());

        // A Boolean value is bound by SQLite as 1 or 0, which convert reads back through its
        // deleted == 1 test.
        cv.put(Repository.AnnotationTableDescription.COLUMN_DELETED,
                fta.isDeleted());

        cv.put(Repository.AnnotationTableDescription.COLUMN_PATH,
                fta.getPath());

        cv.put(Repository.AnnotationTableDescription.COLUMN_LOCATION_TYPE,
                fta.getLocationType());
        cv.put(Repository.AnnotationTableDescription.COLUMN_LOCATION_ID,
                fta.getLocationId());
        cv.put(Repository.AnnotationTableDescription.COLUMN_READER_ID,
                fta.getReaderId());
        cv.put(Repository.AnnotationTableDescription.COLUMN_TITLE,
                fta.getTitle());
        cv.put(Repository.AnnotationTableDescription.COLUMN_NOTE,
                fta.getNote());
        cv.put(Repository.AnnotationTableDescription.COLUMN_COLOR,
                fta.getColor());
        cv.put(Repository.AnnotationTableDescription.COLUMN_METADATA,
                fta.getMetadata());
        // Stores the type's integer value, which convert turns back with
        // AnnotationTypeEnum.fromInt.
        cv.put(Repository.AnnotationTableDescription.COLUMN_SELECTION_MODE,
                fta.getType().getValue());

        cv.put(Repository.AnnotationTableDescription.COLUMN_TEXT,
                fta.getText());

        cv.put(Repository.AnnotationTableDescription.COLUMN_TEXT,
                fta.getText());
        return cv;
    }

    @Override
    public String getId(IAnnotation obj) {
        String id = obj.getId();
        // TextUtils.isEmpty treats null and "" alike, so either one gets a new random UUID that is
        // also set on the annotation.
        if (TextUtils.isEmpty(id)) {
            UUID uuid = UUID.randomUUID();
            id = uuid.toString();
            obj.setId(id);
        }
        return id;
    }

    @Override
    public String getInternalId(IAnnotation obj) {
        // Example: id "a1", issue id "42" and user id "u7" give "a1#42#u7"; a null part appears in
        // the key as the text null.
        return getId(obj) + "#" + obj.getIssueId() + "#" + obj.getUserId();
    }

    @Override
    public IAnnotation create() {
        // Every annotation built by convert starts from this new Annotation.
        return new Annotation();
    }
}
