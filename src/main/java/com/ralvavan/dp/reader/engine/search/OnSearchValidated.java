package com.ralvavan.dp.reader.engine.search;

public abstract class OnSearchValidated
{
    /**
     * This method will be called when a search result is validated.
     * @param result the result of the validated search
     */
    public abstract void onSearchValidated(SearchResult result);
}
