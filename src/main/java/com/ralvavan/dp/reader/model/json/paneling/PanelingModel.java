/*
 * Represents parsed paneling data for an issue: a paneling version, a cloud issue id, default
 * bubble, spread and text styles, and a list of spreads that each hold their panels.
 * JSONPanelingParser fills it through Gson, which matches JSON keys to field names such as
 * version_paneling and defaultBubbleStyle, so keys missing from the JSON leave the field null or
 * 0. Code can also build one through the constructor and adjust it with the setters.
 */
package com.ralvavan.dp.reader.model.json.paneling;

import com.ralvavan.dp.reader.model.json.global.JSONBubbleStyle;
import com.ralvavan.dp.reader.model.json.global.JSONSpreadStyle;
import com.ralvavan.dp.reader.model.json.global.JSONTextStyle;

import java.util.List;

public class PanelingModel {

    private final static String LOG_TAG = "PanelingModel";

    /**
     * The Cloud id.
     */
    private String cloud_issue_id;

    /**
     * Version of file {@code paneling.json}. if not set or 0 ,the version is
     * not handled
     */
    private int version_paneling = 0;

    /**
     * Default JSONBubbleStyle instance.
     */
    private JSONBubbleStyle defaultBubbleStyle;

    /**
     * Default JSONSpreadStyle instance.
     */
    private JSONSpreadStyle defaultSpreadStyle;

    /**
     * Default JSONTextStyle instance.
     */
    private JSONTextStyle defaultTextStyle;

    /**
     * One entry per spread, in the order of the JSON array; getSpreads returns this same list, not
     * a copy.
     */
    private List<PanelingSpread> spreads;

    /**
     * Sets every field except cloud_issue_id, which stays null until setCloud_issue_id is called;
     * the list is stored as given, so later changes to it show through getSpreads.
     */
    public PanelingModel(int version_paneling, JSONBubbleStyle defaultBubbleStyle, JSONSpreadStyle defaultSpreadStyle,
                         JSONTextStyle defaultTextStyle, List<PanelingSpread> spreads) {
        this.version_paneling = version_paneling;
        this.defaultBubbleStyle = defaultBubbleStyle;
        this.defaultSpreadStyle = defaultSpreadStyle;
        this.defaultTextStyle = defaultTextStyle;
        this.spreads = spreads;
    }

    public String getCloud_issue_id() {
        return cloud_issue_id;
    }

    public void setCloud_issue_id(String cloud_issue_id) {
        this.cloud_issue_id = cloud_issue_id;
    }

    public int getVersionPaneling() {
        return version_paneling;
    }

    public void setVersionPaneling(int newVersion) {
        version_paneling = newVersion;
    }

    public JSONBubbleStyle getDefaultBubbleStyle() {
        return defaultBubbleStyle;
    }

    public void setDefaultBubbleStyle(JSONBubbleStyle defaultBubbleStyle) {
        this.defaultBubbleStyle = defaultBubbleStyle;
    }

    public JSONSpreadStyle getDefaultSpreadStyle() {
        return defaultSpreadStyle;
    }

    public void setDefaultSpreadStyle(JSONSpreadStyle defaultSpreadStyle) {
        this.defaultSpreadStyle = defaultSpreadStyle;
    }

    public JSONTextStyle getDefaultTextStyle() {
        return defaultTextStyle;
    }

    public void setDefaultTextStyle(JSONTextStyle defaultTextStyle) {
        this.defaultTextStyle = defaultTextStyle;
    }

    public List<PanelingSpread> getSpreads() {
        return spreads;
    }

    public void setSpreads(List<PanelingSpread> spreads) {
        this.spreads = spreads;
    }

    /**
     * Summarises identity, id, version and the three default styles, one per line after
     * "PanelingModel<hash>"; the spreads are not included.
     */
    @Override
    public String toString() {
        String desc = "PanelingModel" + hashCode();
        desc += "\nCloud issue id " + cloud_issue_id;
        desc += "\nPaneling version " + version_paneling;
        desc += "\nDefault JSONBubbleStyle " + defaultBubbleStyle;
        desc += "\nDefault JSONSpreadStyle " + defaultSpreadStyle;
        desc += "\nDefault JSONTextStyle " + defaultTextStyle;
        return desc;
    }

}
