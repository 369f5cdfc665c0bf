/*
 * User profile parsed by Gson: identity, language settings, avatar and social links, an about text
 * and activity counters, each filled from a key named exactly like its field. Only userId has a
 * setter.
 */
package com.ralvavan.dp.reader.model.json.userprofile;

import com.ralvavan.framework.utils.HashcodeUtils;

import java.util.List;

public class UserProfile {

    /**
     * Unlike the snake_case fields, this one expects the key userId, and a missing key leaves 0.
     */
    private int userId;
    private String username;
    private String language;
    private List<String> languages;
    private String avatar_url;
    private String facebook_url;
    private String google_url;
    private String twitter_url;
    private String weibo_url;
    private String about_me;
    private int panel_count;
    private int bubble_count;
    private int translation_count;
    private int time_server;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the languages field, so the JSON key is languages.
     */
    public List<String> getLanguageList() {
        return languages;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public String getGoogle_url() {
        return google_url;
    }

    public String getTwitter_url() {
        return twitter_url;
    }

    public String getWeibo_url() {
        return weibo_url;
    }

    public String getAbout_me() {
        return about_me;
    }

    public int getPanel_count() {
        return panel_count;
    }

    public int getBubble_count() {
        return bubble_count;
    }

    public int getTranslation_count() {
        return translation_count;
    }

    public int getTime_server() {
        return time_server;
    }

    /**
     * Hashes only username and language, so profiles that differ only in id, links or counters
     * hash alike.
     */
    @Override
    public int hashCode() {
        return HashcodeUtils.hashcode(username, language);
    }
}
