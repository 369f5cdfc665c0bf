package com.ralvavan.dp.reader.model.json.locales;

import java.util.Map;

/**
 * Issue locale data built only by Gson; there are no setters, so every value comes from the JSON
 * and unset ints stay 0.
 */
public class LocalesModelIssue {

    /**
     * The TheRedPen id.
     */
    private String cloud_issue_id;

    /**
     * the id of the next issue.
     */
    private String next_cloud_issue_id;

    /**
     * List of available languages.
     */
    private Map<String, LocalesLanguageIssue> languages;

    /**
     * The name of the TheRedPen team that is in charge of the issue.
     */
    private String team_name;

    /**
     * Version of file {@code paneling.json}. if not set or 0 ,
     * the version is not handled
     */
    private int version_paneling;

    /**
     * Value of time use to wait TheRedPen server (in millisecond).
     */
    private int time_server;

    /**
     * Number of spread than you would like to have into
     * service request getSpreads
     */
    private int nb_spread_default;

    public String getCloudIssueId() {
        return cloud_issue_id;
    }

    public String getNextCloudIssueId() {
        return next_cloud_issue_id;
    }

    public Map<String, LocalesLanguageIssue> getLanguages() {
        return languages;
    }

    public String getTeamName() {
        return team_name;
    }

    public int getTimeServer() {
        return time_server;
    }

    /**
     * Returns the key of the first language flagged as original, or null when none is flagged.
     * HashMap order decides which wins if several are flagged. Throws when the languages map was
     * absent from the JSON.
     */
    public String getOriginalLanguageId() {
        String key = null;
        for (Map.Entry<String, LocalesLanguageIssue> e : languages.entrySet()) {
            if (e.getValue().isOriginLanguage()) {
                key = e.getKey();
                break;
            }
        }
        return key;
    }

    /**
     * Null-safe on languages, unlike getOriginalLanguageId; string concatenation in the loop is
     * fine for debug output only.
     */
    @Override
    public String toString() {
        String desc = "LocalesModel" + hashCode();
        desc += ":: cloud_issue_id(" + cloud_issue_id + ")";
        desc += "\n----- Available languages -----";
        if (languages != null) {
            for (String languageId : languages.keySet()) {
                desc += "\n" + languageId + ":: " + String.valueOf(languages.get(languageId));
            }
        }
        return desc;
    }

    public int getVersionPaneling() {
        return version_paneling;
    }

    public int getSpreadNumberDefault() {
        return nb_spread_default;
    }

}
