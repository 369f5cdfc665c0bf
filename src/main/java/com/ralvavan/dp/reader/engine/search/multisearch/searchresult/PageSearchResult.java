/*
 * Holds the fields every page-based result needs: path, issue id and, from the base class, the
 * searched text. processSearchResult requires all three in the map before storing any of them, and
 * getInformations writes them back under the same keys. getLocation builds a ReaderLocation from
 * the path on its first successful call and caches it in _readerLocation for later calls.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.HashMap;
import java.util.Map;

public abstract class PageSearchResult extends MultiSearchResult {

    /**
     * Keys for the page path and issue id, used both when parsing a result map and when exporting
     * one.
     */
    public static final String PAGE_PATH = "ralvavan.Page_Path_SearchResult";
    public static final String PAGE_ISSUE_ID = "ralvavan.Page_IssueId_SearchResult";

    /**
     * Built lazily by getLocation and reused afterwards.
     */
    protected ReaderLocation _readerLocation;
    protected String _path;
    protected String _issueId;

    public PageSearchResult(Context context) {
        super(context);
    }

    @Override
    public void processSearchResult(Map<String, String> value) throws Exception {

        String path = value.get(PAGE_PATH);
        String issueId = value.get(PAGE_ISSUE_ID);
        String searchedText = value.get(SEARCHED_TEXT);

        // All three values are required; if any one is null or empty, an exception is thrown and
        // none of the three fields is changed.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(issueId)
                || TextUtils.isEmpty(searchedText)) {
            throw new Exception("Error : No path and/or cover and/or issueId defined");
        }

        _path = path;
        _issueId = issueId;
        _searchedText = searchedText;
    }

    @Override
    public Map<String, String> getInformations() {
        Map<String, String> value = new HashMap<String, String>();
        // Exports exactly the three page-level keys, which is enough for processSearchResult to
        // accept the map again once the values are non-empty.
        value.put(PAGE_PATH, _path);
        value.put(PAGE_ISSUE_ID, _issueId);
        value.put(SEARCHED_TEXT, _searchedText);
        return value;
    }

    @Override
    public Object getLocation() {

        // The location is created only once a non-empty path exists. After that the cached object
        // is returned even if setPath later changes _path, and with no path yet this returns null.
        if (_readerLocation == null && !TextUtils.isEmpty(_path)) {
            // Created from the integer -1 and then given the path string as its location.
            _readerLocation = ReaderLocation.createReaderLocationFromInteger(-1);
            _readerLocation.setLocation(_path);
        }

        return _readerLocation;
    }

    @Override
    public String getPath() {
        return _path;
    }

    public void setPath(String _path) {
        this._path = _path;
    }

    @Override
    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(String _issueId) {
        this._issueId = _issueId;
    }

}
