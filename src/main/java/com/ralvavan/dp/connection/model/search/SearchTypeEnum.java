package com.ralvavan.dp.connection.model.search;

/**
 * List of available search types.
 *
 *
 */
public enum SearchTypeEnum {
    /**
     * Values are the JSON keys of each search type; fromString maps them back.
     */
    ISSUE("issues"),
    TITLE("titles"),
    CATEGORY("categories");

    private String value;

    SearchTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the {@link SearchTypeEnum} for the given value.
     * @param value A {@link SearchTypeEnum} value.
     * @return The corresponding {@link SearchTypeEnum}.
     */
    public static SearchTypeEnum fromString(String value) {
        SearchTypeEnum ret = null;

        // A null value throws NullPointerException from the string switch; an unknown value
        // returns null.
        switch (value) {
            case "issues":
                ret = SearchTypeEnum.ISSUE;
                break;
            case "titles":
                ret = SearchTypeEnum.TITLE;
                break;
            case "categories":
                ret = SearchTypeEnum.CATEGORY;
        }

        return ret;
    }
}
