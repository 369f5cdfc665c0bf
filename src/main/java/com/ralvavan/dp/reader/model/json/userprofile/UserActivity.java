/*
 * Read-only record of one user activity, filled by Gson inside the activity list parser. None of
 * its fields has a setter, and each JSON key must match a field name exactly.
 */
package com.ralvavan.dp.reader.model.json.userprofile;

public class UserActivity {

    /**
     * Public string constants. The type field holds whatever string the JSON had and is not
     * checked against them here.
     */
    public static final String TRANSLATION_TYPE = "translation";
    public static final String PANEL_TYPE = "panel";
    public static final String BUBBLE_TYPE = "bubble";


    /**
     * The timestamp and the id and count fields are plain ints, so a missing key leaves 0, which
     * cannot be told apart from a real zero.
     */
    private int created_at_timestamp;
    private String activity_uuid;
    private String cloud_issue_id;
    private String cloud_title_id;
    private int serie_id;
    private String serie_name;
    private int num_project;
    private int user_id;
    private String username;
    private int project_id;
    private String type;
    private String translation;
    private String language;

    public int getCreated_at_timestamp() {
        return created_at_timestamp;
    }

    public String getActivity_uuid() {
        return activity_uuid;
    }

    public String getCloud_issue_id() {
        return cloud_issue_id;
    }

    public String getCloud_title_id() {
        return cloud_title_id;
    }

    public int getSerie_id() {
        return serie_id;
    }

    public String getSerie_name() {
        return serie_name;
    }

    public int getNum_project() {
        return num_project;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public int getProject_id() {
        return project_id;
    }

    public String getType() {
        return type;
    }

    public String getTranslation() {
        return translation;
    }

    public String getLanguage() {
        return language;
    }
}
