/*
 * Represents a keyword match that carries only the page-level data of PageSearchResult. Parsing
 * and map export are the inherited ones, and toString prints issue id, searched text and path.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;

import java.util.Map;

/**
 * A subclass of PageSearchResult.
 * Define the notion of Keyword in Ralvavan.
 * 
 */
public class KeywordSearchResult extends PageSearchResult {

    public KeywordSearchResult(Context context) {
        super(context);
    }

    @Override
    public void processSearchResult(Map<String, String> value) throws Exception {

        // Nothing beyond the superclass fields is read, so a map passes here exactly when it has
        // non-empty path, issue id and searched text.
        super.processSearchResult(value);

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\nISSUE:");
        builder.append(_issueId);
        builder.append("\nSEARCHED-TEXT:");
        builder.append(_searchedText);
        builder.append("\nPATH:");
        builder.append(_path);

        return builder.toString();
    }

}
