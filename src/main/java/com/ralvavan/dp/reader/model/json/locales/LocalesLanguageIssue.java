/*
 * Holds the per-language state of one issue as Gson reads it from locales JSON: completion
 * percentage, language code, lock flag, data version, free-window timestamps and whether it is the
 * original language. It is Serializable, so its StartFreeWindow field has to be Serializable too,
 * which it is. Getters and setters use camelCase names while the fields keep the JSON snake_case
 * keys.
 */
package com.ralvavan.dp.reader.model.json.locales;

import java.io.Serializable;

public class LocalesLanguageIssue implements Serializable {

    /**
     * Issue percentage of completion for this language.
     */
    private double percent_complete;

    /**
     * The language code.
     */
    private String language;

    /**
     * Does TheRedPen lock the language.
     */
    private boolean lock;

    /**
     * Version of the language data.
     */
    private int version;

    /**
     * Free window timestamps.
     */
    private StartFreeWindow start_free_window;

    /**
     * Is this language the original language.
     */
    private boolean origin_language;

    public double getPercentComplete() {
        return percent_complete;
    }

    public void setPercentComplete(double percent_complete) {
        this.percent_complete = percent_complete;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public StartFreeWindow getStartFreeWindow() {
        return start_free_window;
    }

    public void setStartFreeWindow(StartFreeWindow start_free_window) {
        this.start_free_window = start_free_window;
    }

    /**
     * LocalesModelIssue.getOriginalLanguageId returns the map key of the first language entry for
     * which this is true.
     */
    public boolean isOriginLanguage() {
        return origin_language;
    }

    public void setOriginLanguage(boolean origin_language) {
        this.origin_language = origin_language;
    }

    /**
     * Uses Object's identity hashCode, which is not overridden here, then shows either the
     * original-language marker or the percentage, e.g. origin_language false and percent_complete
     * 42.5 give "LocalesLanguage<hash>:: Percent_complete(42.5)".
     */
    @Override
    public String toString() {
        String desc = "LocalesLanguage" + hashCode();
        return desc + (origin_language ? ":: Original language." : ":: Percent_complete(" + percent_complete + ")");
    }
}
