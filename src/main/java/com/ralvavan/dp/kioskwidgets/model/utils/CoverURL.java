package com.ralvavan.dp.kioskwidgets.model.utils;

/**
 * Pairs the URL asked for with the one the cache gave back, so a result can be matched to its
 * request.
 */
public class CoverURL {

    //URL of the cover returned by the cache
    String cachedURL;

    //URL of the cover specified in the request to the cache
    String requestedURL;

    public CoverURL(String cachedURL, String requestedURL) {
        this.cachedURL = cachedURL;
        this.requestedURL = requestedURL;
    }

    public String getCachedURL() {
        return cachedURL;
    }

    public void setCachedURL(String cachedURL) {
        this.cachedURL = cachedURL;
    }

    public String getRequestedURL() {
        return requestedURL;
    }

    public void setRequestedURL(String requestedURL) {
        this.requestedURL = requestedURL;
    }
}
