/*
 * Base of every search result, holding the Android Context passed at construction and the text
 * that was searched for. It also declares the key under which that text travels in result maps.
 * Subclasses fill _searchedText while parsing a map, and the setter allows direct assignment.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;

/**
 * This class define data which are common between all class which implements "ISearchResult"
 * 
 */
public abstract class MultiSearchResult implements ISearchResult {

    /**
     * Map key read and written by PageSearchResult for the searched text.
     */
    public static final String SEARCHED_TEXT = "ralvavan.Multi_SearchedText_SearchResult";
    
    protected Context _context;
    protected String _searchedText;
    
    public MultiSearchResult(Context context) {
        _context = context;
    }

    public Context getContext() {
        return _context;
    }

    public void setContext(Context _context) {
        this._context = _context;
    }
    
    
    @Override
    public String getSearchedText() {
        return _searchedText;
    }
    
    /**
     * The lowercase "t" in the name differs from the getter; callers must use this exact spelling.
     */
    public void setSearchedtext(String searchedText) {
        _searchedText = searchedText;
    }

}
