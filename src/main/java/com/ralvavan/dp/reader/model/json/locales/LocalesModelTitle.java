package com.ralvavan.dp.reader.model.json.locales;

import java.io.Serializable;
import java.util.Map;

/**
 * Title locale data. Serializable, so the value types in both maps and the nested class must
 * remain serializable for instances to serialize.
 */
public class LocalesModelTitle implements Serializable {

    /**
     * Issue languages.
     */
    public static final class LocalesTitleIssueLanguages implements Serializable {

        /**
         * Info for the available language
         */
        private LocalesLanguageIssue languages;

        /**
         * paneling version for the issue
         */
        private int version_paneling;


        /**
         * Info for the available language
         */
        public LocalesLanguageIssue getLanguages() {
            return languages;
        }

        /**
         * Info for the available language
         */
        public void setLanguages(LocalesLanguageIssue languages) {
            this.languages = languages;
        }

        /**
         * @return paneling version for the issue
         */
        public int getVersion_paneling() {
            return version_paneling;
        }

        /**
         * set paneling version for the issue
         */
        public void setVersion_paneling(int version_paneling) {
            this.version_paneling = version_paneling;
        }
    }

    /**
     * Title Id.
     */
    private String cloud_title_id;

    /**
     * List of available languages.
     */
    private Map<String, LocalesLanguageTitle> languages;

    /**
     * The name of the TheRedPen team that is in charge of the issue.
     */
    private String team_name;

    /**
     * Issue into this title.
     */
    private Map<String, LocalesTitleIssueLanguages> issues;

    /**
     * Original_language of the title.
     */
    private String original_language;

    /**
     * Number of spread than you would like to have into
     * service request getSpreads
     */
    private int nb_spread_default;


    /**
     * Value of time use to wait TheRedPen server (in millisecond).
     */
    private int time_server;

    /**
     * number of project for a title
     */
    private int nb_project;

    /**
     * number of contributor for a title
     */
    private int nb_contributor;

    /**
     * Title id for TheRedPen services
     */
    public String getCloudTitleId() {
        return cloud_title_id;
    }

    /**
     * Title id for TheRedPen services
     */
    public void setCloudTitleId(String cloud_title_id) {
        this.cloud_title_id = cloud_title_id;
    }

    /**
     * @return number of project for a title
     */
    public int getNb_project() {
        return nb_project;
    }

    public void setNb_project(int nb_project) {
        this.nb_project = nb_project;
    }

    /**
     * @return number of contributor for a title
     */
    public int getNb_contributor() {
        return nb_contributor;
    }

    /**
     * number of contributor for a title
     */
    public void setNb_contributor(int nb_contributor) {
        this.nb_contributor = nb_contributor;
    }

    /**
     * Info for each available language
     */
    public Map<String, LocalesLanguageTitle> getLanguages() {
        return languages;
    }

    /**
     * Info for each available language
     */
    public void setLanguages(Map<String, LocalesLanguageTitle> languages) {
        this.languages = languages;
    }

    /**
     * The name of the TheRedPen team that is in charge of the issue.
     */
    public String getTeamName() {
        return team_name;
    }

    /**
     * The name of the TheRedPen team that is in charge of the issue.
     */
    public void setTeamName(String team_name) {
        this.team_name = team_name;
    }

    /**
     * Issue into this title.
     */
    public Map<String, LocalesTitleIssueLanguages> getIssues() {
        return issues;
    }

    /**
     * Issue into this title.
     */
    public void setIssues(Map<String, LocalesTitleIssueLanguages> issues) {
        this.issues = issues;
    }

    /**
     * Original_language of the title.
     */
    public String getOriginal_language() {
        return original_language;
    }

    /**
     * Original_language of the title.
     */
    public void setOriginal_language(String original_language) {
        this.original_language = original_language;
    }


    /**
     * Number of spread than you would like to have into
     * service request getSpreads
     *
     * @return the nb_spread_default
     */
    public int getNb_spread_default() {
        return nb_spread_default;
    }


    /**
     * Number of spread than you would like to have into
     * service request getSpreads
     *
     * @param nb_spread_default the nb_spread_default to set
     */
    public void setNb_spread_default(int nb_spread_default) {
        this.nb_spread_default = nb_spread_default;
    }

    /**
     * Value of time use to wait TheRedPen server (in millisecond).
     */
    public int getTime_server() {
        return time_server;
    }

    /**
     * Value of time use to wait TheRedPen server (in millisecond).
     */
    public void setTime_server(int time_server) {
        this.time_server = time_server;
    }

    /**
     * Lists only the title languages; issues, team and counters are not printed. A null languages
     * map prints just the header.
     */
    @Override
    public String toString() {
        String desc = "LocalesModel Title" + hashCode();
        desc += ":: cloud_title_id(" + cloud_title_id + ")";
        desc += "\n----- Available languages -----";
        if (languages != null) {
            for (String languageId : languages.keySet()) {
                desc += "\n" + languageId + ":: " + String.valueOf(languages.get(languageId));
            }
        }
        return desc;
    }
}
