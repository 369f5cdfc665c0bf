/*
 * Maps database rows to PDF text annotations and back for the repository. convert reads the two
 * selection points into a ZalteroTextAnnotation, wraps it in an underline, cross-out or highlight
 * decorator chosen by the selection_mode column, then fills the remaining fields on the wrapped
 * original or on the wrapper. createSaveValues does the reverse. It requires exactly two selection
 * points and gets the id through getId, which creates an id when there is none and writes it back
 * onto the annotation.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextCrossOut;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextUnderline;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.DefaultAnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

public class SqlPDFTextAnnotationMapper implements ISqlMapper<PDFTextAnnotation>
{
    @Override
    public PDFTextAnnotation convert(Cursor cursor)
    {
        int startXIndex = cursor.getColumnIndex("start_x");
        int startYIndex = cursor.getColumnIndex("start_y");
        int endXIndex = cursor.getColumnIndex("end_x");
        int endYIndex = cursor.getColumnIndex("end_y");


        double startX = cursor.getDouble(startXIndex);
        double startY = cursor.getDouble(startYIndex);
        double endX = cursor.getDouble(endXIndex);
        double endY = cursor.getDouble(endYIndex);
        // Coordinates are read as doubles but held as floats in PointF, so any precision beyond
        // float is dropped.
        PointF firstCharPDFRatio = new PointF((float) startX, (float) startY);
        PointF lastCharPDFRatio = new PointF((float) endX, (float) endY);


        PDFTextAnnotation fa = new ZalteroTextAnnotation(firstCharPDFRatio,lastCharPDFRatio);

        int colorIndex = cursor.getColumnIndex("color");
        int argb = cursor.getInt(colorIndex);
        // Only the highlight branch uses these options, setting the stored color and a fill style
        // on them. Underline and cross-out take their options from a new
        // DefaultAnnotationDecorator, so the color column affects highlights alone.
        AnnotationDrawOptions fado = new AnnotationDrawOptions(0);
        int modeIndex = cursor.getColumnIndex("selection_mode");
        int mode = cursor.getInt(modeIndex);
        // If no known mode matches, the plain ZalteroTextAnnotation is returned.
        if (mode == AnnotationTypeEnum.UNDERLINE.getValue())
        {
            fa = new ZalteroTextUnderline(fa,null,new DefaultAnnotationDecorator().getUnderlineOptions());

        }
        if (mode == AnnotationTypeEnum.CROSS_OUT.getValue())
        {
            fa = new ZalteroTextCrossOut(fa, null, new DefaultAnnotationDecorator().getCrossOutOptions());
        }
        if (mode == AnnotationTypeEnum.HIGHLIGHT.getValue())
        {
            fado.getPaint().setColor(argb);
            fado.getPaint().setStyle(Paint.Style.FILL);
            fa = new ZalteroTextHighlight(fa,null,fado);
        }

        int idIndex = cursor.getColumnIndex("id");
        String id = cursor.getString(idIndex);
        // Id, user, issue and dates are set on getOriginal(), the innermost annotation beneath any
        // decorator. The fields from deleted onward are set on the outer object.
        fa.getOriginal().setId(id);

        int userIdIndex = cursor.getColumnIndex("user_id");
        String userId = cursor.getString(userIdIndex);
        fa.getOriginal().setUserId(userId);

        int refIdIndex = cursor.getColumnIndex("ref_id");
        String refId = cursor.getString(refIdIndex);
        fa.getOriginal().setIssueId(refId);

        int modificationDateIndex = cursor.getColumnIndex("modification_date");
        fa.getOriginal().setModificationDate(cursor.getLong(modificationDateIndex));

        int cretationDateIndex = cursor.getColumnIndex("creation_date");
        fa.getOriginal().setCreationDate(cursor.getLong(cretationDateIndex));

        int deletedIndex = cursor.getColumnIndex("deleted");
        // Any stored value other than 1 reads as not deleted, matching the 1 or 0 that
        // createSaveValues writes.
        fa.setDeleted(cursor.getInt(deletedIndex) == 1);

        int pathIndex = cursor.getColumnIndex("path");
        fa.setPath(cursor.getString(pathIndex));

        int metadataIndex = cursor.getColumnIndex("metadata");
        fa.setMetadata(cursor.getString(metadataIndex));

        int titleIndex = cursor.getColumnIndex("title");
        fa.setTitle(cursor.getString(titleIndex));

        int noteIndex = cursor.getColumnIndex("note");
        fa.setNote(cursor.getString(noteIndex));

        int textIndex = cursor.getColumnIndex("text");
        fa.setText(cursor.getString(textIndex));

        int locationType = cursor.getColumnIndex("location_type");
        fa.setLocationType(cursor.getString(locationType));

        int locationID = cursor.getColumnIndex("location_id");
        fa.setLocationId(cursor.getString(locationID));

		// convert reads readerId, which createSaveValues does not write, while pdf_path is written
		// there but not read back here.
		int readerId = cursor.getColumnIndex("readerId");
		fa.setReaderId(cursor.getString(readerId));

        return fa;
    }

    @Override
    public ContentValues createSaveValues(PDFTextAnnotation fta)
    {
        ContentValues cv = new ContentValues();
        PointF[] pdfPositionsRatio = fta.getSelectionPoints();
        // Exactly two points are needed: index 0 becomes start_x/start_y and index 1 becomes
        // end_x/end_y, the same columns convert reads back.
        if (pdfPositionsRatio == null || pdfPositionsRatio.length != 2)
            throw new IllegalStateException("Annotation can't be saved without ratios");

        // Calling getId here gives a new annotation a random UUID, stored on its original so later
        // saves reuse the same id.
        cv.put("id", getId(fta));
        cv.put("user_id", fta.getUserId());
        cv.put("ref_id", fta.getIssueId());
        cv.put("start_x", pdfPositionsRatio[0].x);
        cv.put("start_y", pdfPositionsRatio[0].y);
        cv.put("end_x", pdfPositionsRatio[1].x);
        cv.put("end_y", pdfPositionsRatio[1].y);

        cv.put("creation_date", fta.getCreationDate());
        cv.put("modification_date", fta.getModificationDate());
        cv.put("pdf_path", fta.getContext().getPdfPath());
        cv.put("deleted", fta.isDeleted() ? 1 : 0 );

        cv.put("path", fta.getPath());
        cv.put("location_type", fta.getLocationType());
        cv.put("location_id", fta.getLocationId());
        cv.put("location_id", fta.getLocationId());
        cv.put("title", fta.getTitle());
        cv.put("note", fta.getNote());

        cv.put("metadata", fta.getMetadata());
        PDFTextAnnotation of = fta.getOriginal();
        // Text is stored only when the original is a ZalteroTextAnnotation; otherwise the column is
        // left out.
        if (of instanceof ZalteroTextAnnotation)
        {
            ZalteroTextAnnotation fxt = (ZalteroTextAnnotation) of;
            // The text must be non-null, since its length is taken below; a 300-character text is
            // stored as its first 250 characters, and a 40-character text is stored whole.
            String txt = fxt.getText();

            // Stored text is limited to its first 250 characters
            cv.put("text", txt.substring(0, Math.min(250, txt.length())));
        }
        cv.put("color", fta.getColor());
        // The type's numeric value is stored, and convert compares it with UNDERLINE, CROSS_OUT
        // and HIGHLIGHT to rebuild the matching decorator.
        cv.put("selection_mode", fta.getType().getValue());
        return cv;
    }

    @Override
    public PDFTextAnnotation create()
    {
        // No blank instance is produced; this mapper builds annotations only through convert.
        return null;
    }

    @Override
    public String getId(PDFTextAnnotation obj)
    {
        String id = null;
        // With no annotation or no original, null is returned and no id is generated.
        if ((obj == null) || (obj.getOriginal() == null))
            return id;
        id = obj.getOriginal().getId();
        // TextUtils.isEmpty treats both null and the empty string as missing, so either gets a
        // fresh random UUID string.
        if (TextUtils.isEmpty(id))
        {
            UUID uuid = UUID.randomUUID();
            id = uuid.toString();
            obj.getOriginal().setId(id);
        }
        return id;
    }

    @Override
    public String getInternalId(PDFTextAnnotation obj)
    {
        // The key joins id, issue id and user id with '#', for example "abc#42#u1". getId runs
        // first, so an annotation without an id also receives one here.
        return getId(obj) + "#" + obj.getIssueId() + "#" + obj.getUserId();
    }
}
