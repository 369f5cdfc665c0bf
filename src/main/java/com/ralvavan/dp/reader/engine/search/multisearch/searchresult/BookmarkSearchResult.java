/*
 * Turns a result map into a bookmark result and back again. processSearchResult first lets
 * PageSearchResult validate and store path, issue id and searched text. It then copies the
 * annotation fields and the bookmark preview path and page name. getInformations builds a fresh
 * map of only the annotation and bookmark keys. toString prints a debug summary.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A subclass of AnnotationSearchResult.
 * Define the notion of Bookmark in Ralvavan.
 * 
 */
public class BookmarkSearchResult extends AnnotationSearchResult {

    /**
     * Keys read by processSearchResult and written by getInformations, alongside the three
     * annotation keys inherited from AnnotationSearchResult.
     */
    public static final String BOOKMARK_PREVIEW = "ralvavan.Bookmark_Preview_SearchResult";
    public static final String BOOKMARK_PAGE_NAME = "ralvavan.Bookmark_Page_SearchResult";
    public static final String BOOKMARK_PDF_PATH = "ralvavan.Bookmark_Pdf_Path_SearchResult";
    
    private String _previewPath;
    private String _pageName;
    
    public BookmarkSearchResult(Context context) {
        super(context);
    }
    
    @Override
    public void processSearchResult(Map<String, String> value) throws Exception {
    
        // The superclass throws when path, issue id or searched text is missing or empty, so
        // nothing below runs and no bookmark field changes for such a map.
        super.processSearchResult(value);
        
        String metadata = value.get(ANNOTATION_METADATA);
        String creationDate = value.get(ANNOTATION_CREATION_DATE);
        String modificationDate = value.get(ANNOTATION_MODIFICATION_DATE);
        String previewPath = value.get(BOOKMARK_PREVIEW);
        String pageName = value.get(BOOKMARK_PAGE_NAME);
        
        // A missing or empty value keeps the field's current value instead of clearing it, so
        // calling this again with a partial map only overwrites what the map actually supplies.
        if (!TextUtils.isEmpty(metadata)) {
            _metadata = metadata;
        }
        if (!TextUtils.isEmpty(creationDate)) {
            // Long.parseLong throws NumberFormatException on non-numeric text, which leaves the
            // method through its throws clause with metadata already assigned but the later fields
            // not.
            _creationDate = Long.parseLong(creationDate);
        }
        if (!TextUtils.isEmpty(modificationDate)) {
            _modificationDate = Long.parseLong(modificationDate);
        }
        if (!TextUtils.isEmpty(previewPath)) {
            _previewPath = previewPath;
        }
        if (!TextUtils.isEmpty(pageName)) {
            _pageName = pageName;
        }
    }

    @Override
    public Map<String, String> getInformations() {
        // The map is built from scratch without calling the superclass, so it holds exactly the
        // five annotation and bookmark keys and none of the page keys.
        Map<String, String> value = new HashMap<String, String>();
        value.put(ANNOTATION_METADATA, _metadata);
        // A null Long date is stored as null rather than "null", so Long.parseLong is skipped if the
        // map is fed back.
        value.put(ANNOTATION_CREATION_DATE, _creationDate == null ? null : String.valueOf(_creationDate));
        value.put(ANNOTATION_MODIFICATION_DATE, _modificationDate == null ? null : String.valueOf(_modificationDate));
        value.put(BOOKMARK_PREVIEW, _previewPath);
        value.put(BOOKMARK_PAGE_NAME, _pageName);
        return value;
    }
    
    @Override
    public String toString() {
        // The preview path and page name are not included in this summary.
        StringBuilder builder = new StringBuilder();
        builder.append("\nISSUE:");
        builder.append(_issueId);
        builder.append("\nSEARCHED-TEXT:");
        builder.append(_searchedText);
        builder.append("\nPATH:");
        builder.append(_path);
        builder.append("\nMETADATA:");
        builder.append(_metadata);
        builder.append("\n(CREA:");
        builder.append(_creationDate);
        builder.append(", MODIF:");
        builder.append(_modificationDate);
        builder.append(")");
        
        return builder.toString();
    }
}
