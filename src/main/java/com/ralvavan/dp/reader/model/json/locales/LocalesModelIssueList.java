/*
 * Gson target for a list of issues: issues maps each issue key to an object whose own map gives a
 * LocalesLanguageIssue per language key, alongside a server time value.
 */
package com.ralvavan.dp.reader.model.json.locales;

import java.util.Map;

public class LocalesModelIssueList {

    public static final class LocalesModelIssueListIssueLanguage {

        /**
         * List of available languages.
         */
        private Map<String, LocalesLanguageIssue> languages;

        public Map<String, LocalesLanguageIssue> getLanguages() {
            return languages;
        }

        public void setLanguages(Map<String, LocalesLanguageIssue> languages) {
            this.languages = languages;
        }

    }

    private Map<String, LocalesModelIssueListIssueLanguage> issues;

    /**
     * Read as a long here, while LocalesModelIssue stores its time_server as an int.
     */
    private long time_server;

    public Map<String, LocalesModelIssueListIssueLanguage> getIssues() {
        return issues;
    }

    public long getTimeServer() {
        return time_server;
    }

}
