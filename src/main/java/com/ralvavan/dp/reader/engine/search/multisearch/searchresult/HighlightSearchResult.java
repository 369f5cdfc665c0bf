/*
 * Turns a result map into a highlight result holding text, an integer colour and the shared
 * annotation metadata and dates, and turns it back into a map. processSearchResult lets
 * PageSearchResult validate and store the page fields first. It then copies each non-empty value,
 * parsing the colour and dates as numbers. getInformations writes these fields out under the same
 * keys, and the accessors let callers change text and colour directly.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A subclass of AnnotationSearchResult.
 * Define the notion of Highlight in Ralvavan.
 * 
 */
public class HighlightSearchResult extends AnnotationSearchResult {

    public static final String HIGHLIGHT_TEXT = "ralvavan.Highlight_Text_SearchResult";
    public static final String HIGHLIGHT_COLOR = "ralvavan.Highlight_Color_SearchResult";
    
    protected String _text;
    /**
     * Stays 0 when no colour key has ever been parsed, since an int field cannot be null.
     */
    protected int _color;

    public HighlightSearchResult(Context context) {
        super(context);
    }

    @Override
    public void processSearchResult(Map<String, String> value) throws Exception {
    
        // Runs the page-level check first; a map missing path, issue id or searched text throws
        // before any highlight field is touched.
        super.processSearchResult(value);
        
        String text = value.get(HIGHLIGHT_TEXT);
        String color = value.get(HIGHLIGHT_COLOR);
        String metadata = value.get(ANNOTATION_METADATA);
        String creationDate = value.get(ANNOTATION_CREATION_DATE);
        String modificationDate = value.get(ANNOTATION_MODIFICATION_DATE);
        
        // Empty or absent values leave the existing field as it is rather than resetting it.
        if (!TextUtils.isEmpty(text)) {
            _text = text;
        }
        if (!TextUtils.isEmpty(color)) {
            // Integer.parseInt accepts only decimal text with an optional sign and throws
            // NumberFormatException otherwise; text has already been assigned when that happens.
            _color = Integer.parseInt(color);
        }
        if (!TextUtils.isEmpty(metadata)) {
            _metadata = metadata;
        }
        if (!TextUtils.isEmpty(creationDate)) {
            _creationDate = Long.parseLong(creationDate);
        }
        if (!TextUtils.isEmpty(modificationDate)) {
            _modificationDate = Long.parseLong(modificationDate);
        }
    }

    @Override
    public Map<String, String> getInformations() {
        Map<String, String> value = new HashMap<String, String>();
        value.put(HIGHLIGHT_TEXT, _text);
        // The colour is always written, so an unset colour appears as "0" and reading the map back
        // sets _color to 0 again.
        value.put(HIGHLIGHT_COLOR, Integer.toString(_color));
        value.put(ANNOTATION_METADATA, _metadata);
        // Null dates are stored as null rather than the text "null", so processSearchResult skips
        // them instead of failing in Long.parseLong.
        value.put(ANNOTATION_CREATION_DATE, _creationDate == null ? null : String.valueOf(_creationDate));
        value.put(ANNOTATION_MODIFICATION_DATE, _modificationDate == null ? null : String.valueOf(_modificationDate));
        return value;
    }
    
    @Override
    public String toString() {
        // Concatenates the inherited page fields with text, colour and both dates; null fields
        // print as "null".
        StringBuilder builder = new StringBuilder();
        builder.append("\nISSUE:");
        builder.append(_issueId);
        builder.append("\nSEARCHED-TEXT:");
        builder.append(_searchedText);
        builder.append("\nPATH:");
        builder.append(_path);
        builder.append("\nTEXT:");
        builder.append(_text);
        builder.append("\nCOLOR:");
        builder.append(_color);
        builder.append("\n(CREA:");
        builder.append(_creationDate);
        builder.append(", MODIF:");
        builder.append(_modificationDate);
        builder.append(")");
        
        return builder.toString();
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
    }

    public int getColor() {
        return _color;
    }

    public void setColor(int color) {
        this._color = color;
    }
    
    
}
