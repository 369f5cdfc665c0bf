package com.ralvavan.dp.connection.model.search;

/**
 * Constants for search
 *
 */
public class SearchConstants {

    /**
     * Tokens field.
     */
    public static final String TOKENS = "tokens";

    /**
     * Issue field.
     */
    public static final String ISSUE = "issue";

    /**
     * Issues field.
     */
    public static final String ISSUES = "issues";

    /**
     * Title field.
     */
    public static final String TITLE = "title";

    /**
     * Titles field.
     */
    public static final String TITLES = "titles";

    /**
     * Entities field.
     */
    public static final String ENTITIES = "entities";

    /**
     * Category field.
     */
    public static final String CATEGORY = "category";

    /**
     * Categories field.
     */
    public static final String CATEGORIES = "categories";

    /**
     * Terms separator (";")
     */
    public static final String CC_TERMS_SEPARATOR = ";";

    /**
     * Terms separator (" ")
     */
    public static final String APP_TERMS_SEPARATOR = " ";
}
