package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import java.util.Map;

/**
 * Interface which define all mandatory method which a 'SearchResult' has to contain.
 *
 */
public interface ISearchResult {

    /**
     * Fills the result from a key/value map; implementations throw when required keys are missing.
     */
    public void processSearchResult(Map<String, String> value) throws Exception;
    public Map<String, String> getInformations();
    public String getSearchedText();
    public String getPath();
    public String getIssueId();
    /**
     * Returned as Object so each result type may pick its own location class.
     */
    public Object getLocation();
}
