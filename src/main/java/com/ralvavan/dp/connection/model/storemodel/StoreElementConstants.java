package com.ralvavan.dp.connection.model.storemodel;

/**
 * A list of String used as Store Element Constants.
 *
 */
public interface StoreElementConstants {

    // -------------------------------------------------------------
    // Store Element Types
    // -------------------------------------------------------------

    /**
     * Unknown type: No value available.
     */
    static final String STORE_ELEMENT_TYPE_UNKNOWN = "UNKNOWN";

    /**
     * Store Model type.
     */
    static final String STORE_ELEMENT_TYPE_STORE_MODEL = "STORE_MODEL";

    /**
     * Category Type.
     */
    static final String STORE_ELEMENT_TYPE_CATEGORY = "CATEGORY";

    /**
     * Featured Item type.
     */
    static final String STORE_ELEMENT_TYPE_FEATURED_ITEM = "FEATURED_ITEM";

    /**
     * HTML web type.
     */
    static final String STORE_ELEMENT_TYPE_HTML_WEB = "HTML_WEB";

    /**
     * Video type.
     */
    static final String STORE_ELEMENT_TYPE_VIDEO = "VIDEO";

    /**
     * Native view type.
     */
    static final String STORE_ELEMENT_TYPE_NATIVE_VIEW = "VIEW";
    
    /**
     * Issue type.
     */
    static final String STORE_ELEMENT_TYPE_ISSUE = "ISSUE";

    /**
     * Title type.
     */
    static final String STORE_ELEMENT_TYPE_TITLE = "TITLE";
    
    /**
     * Subscription type.
     */
    static final String STORE_ELEMENT_TYPE_SUBSCRIPTION = "SUBSCRIPTION";

    // -------------------------------------------------------------
    // Store Element Renders
    // -------------------------------------------------------------

    /**
     * Element Render List.
     */
    static final String STORE_ELEMENT_RENDER_LIST = "List";

    /**
     * Element Render Grid.
     */
    static final String STORE_ELEMENT_RENDER_GRID = "Grid";

    /**
     * Element Render Card
     */

    static final String STORE_ELEMENT_RENDER_CARD = "Card";

    /**
     * Element Render Banner
     */

    static final String STORE_ELEMENT_RENDER_BANNER = "Banner";
    /**
     * Element Render Pager
     */

    static final String STORE_ELEMENT_RENDER_PAGER = "Pager";
    /**
     * Element Render Native
     */

    static final String STORE_ELEMENT_RENDER_NATIVE = "Native";

}
