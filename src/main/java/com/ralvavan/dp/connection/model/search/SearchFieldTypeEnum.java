package com.ralvavan.dp.connection.model.search;

/**
 * List of available search field types.
 */
public enum SearchFieldTypeEnum {
    /**
     * Values are the JSON keys of each field type; fromString maps them back.
     */
    ISSUE_FIELD("issueFields"),
    TITLE_FIELD("titleFields"),
    CATEGORY_FIELD("categoryFields");

    private String value;

    SearchFieldTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the {@link SearchFieldTypeEnum} for the given value.
     *
     * @param value A {@link SearchFieldTypeEnum} value.
     * @return The corresponding {@link SearchFieldTypeEnum}.
     */
    public static SearchFieldTypeEnum fromString(String value) {
        SearchFieldTypeEnum ret = null;

        // A null value throws NullPointerException from the string switch; an unknown value
        // returns null.
        switch (value) {
            case "issueFields":
                ret = SearchFieldTypeEnum.ISSUE_FIELD;
                break;
            case "titleFields":
                ret = SearchFieldTypeEnum.TITLE_FIELD;
                break;
            case "categoryFields":
                // The last case falls out of the switch, so no break is needed.
                ret = SearchFieldTypeEnum.CATEGORY_FIELD;
        }

        return ret;
    }
}
