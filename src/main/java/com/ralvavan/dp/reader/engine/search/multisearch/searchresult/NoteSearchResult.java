/*
 * Turns a result map into a note result holding a title, note text and the shared annotation
 * metadata and dates. processSearchResult lets PageSearchResult validate the page fields, then
 * copies the non-empty values and parses the dates as longs. getInformations writes the note and
 * annotation keys into a fresh map. Accessors allow the title and note to be changed afterwards.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A subclass of AnnotationSearchResult.
 * Define the notion of Note in Ralvavan.
 * 
 */
public class NoteSearchResult extends AnnotationSearchResult {

    public static final String NOTE_TITLE = "ralvavan.Note_Title_SearchResult";
    public static final String NOTE_NOTE = "ralvavan.Note_Note_SearchResult";
    
    protected String _title;
    protected String _note;

    public NoteSearchResult(Context context) {
        super(context);

    }

    @Override
    public void processSearchResult(Map<String, String> value) throws Exception {
    
        // Throws before any note field is read when path, issue id or searched text is missing or
        // empty in the map.
        super.processSearchResult(value);
        
        String title = value.get(NOTE_TITLE);
        String note = value.get(NOTE_NOTE);
        String metadata = value.get(ANNOTATION_METADATA);
        String creationDate = value.get(ANNOTATION_CREATION_DATE);
        String modificationDate = value.get(ANNOTATION_MODIFICATION_DATE);
        
        // Each field is overwritten only by a non-empty value, so absent keys keep whatever was
        // set earlier through processSearchResult or the setters.
        if (!TextUtils.isEmpty(title)) {
            _title = title;
        }
        if (!TextUtils.isEmpty(note)) {
            _note = note;
        }
        if (!TextUtils.isEmpty(metadata)) {
            _metadata = metadata;
        }
        if (!TextUtils.isEmpty(creationDate)) {
            // A non-numeric date string makes Long.parseLong throw NumberFormatException. Title,
            // note and metadata are already stored by then, and the modification date is not.
            _creationDate = Long.parseLong(creationDate);
        }
        if (!TextUtils.isEmpty(modificationDate)) {
            _modificationDate = Long.parseLong(modificationDate);
        }
    }

    @Override
    public Map<String, String> getInformations() {
        // Only the note and annotation keys go in; the page path, issue id and searched text
        // written by PageSearchResult.getInformations are not included, since super is not called.
        Map<String, String> value = new HashMap<String, String>();
        value.put(NOTE_TITLE, _title);
        value.put(NOTE_NOTE, _note);
        value.put(ANNOTATION_METADATA, _metadata);
        // A null Long date is stored as null rather than "null", so Long.parseLong is skipped if the
        // map is fed back.
        value.put(ANNOTATION_CREATION_DATE, _creationDate == null ? null : String.valueOf(_creationDate));
        value.put(ANNOTATION_MODIFICATION_DATE, _modificationDate == null ? null : String.valueOf(_modificationDate));
        return value;
    }
    
    @Override
    public String toString() {
        // Debug text of the page fields, title, note and both dates, each on its own line.
        StringBuilder builder = new StringBuilder();
        builder.append("\nISSUE:");
        builder.append(_issueId);
        builder.append("\nSEARCHED-TEXT:");
        builder.append(_searchedText);
        builder.append("\nPATH:");
        builder.append(_path);
        builder.append("\nTITLE:");
        builder.append(_title);
        builder.append("\nNOTE:");
        builder.append(_note);
        builder.append("\n(CREA:");
        builder.append(_creationDate);
        builder.append(", MODIF:");
        builder.append(_modificationDate);
        builder.append(")");
        
        return builder.toString();
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getNote() {
        return _note;
    }

    public void setNote(String note) {
        this._note = note;
    }

}
