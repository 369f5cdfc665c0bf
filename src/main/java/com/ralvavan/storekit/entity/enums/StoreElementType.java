package com.ralvavan.storekit.entity.enums;

/**
 * Defines all linkables resources types integer values that can be linked to a store element.
 *
 */
public enum StoreElementType {
    /**
     * Codes must stay unique and stable because valueOf matches on them.
     */
    UNKNOWN(0),
    STORE_MODEL(1),
    CATEGORY(2),
    FEATURED_ITEM(3),
    VIEW(4),
    VIDEO(5),
    HTML_WEB(6),
    TITLE(7),
    ISSUE(8),
    SUBSCRIPTION(9);

    /** Type in Integer */
    private final int _type;

    /**
     * Constructor
     * @param type : Type in Integer
     */
    private StoreElementType(int type) {
        _type = type;
    }

    /**
     * Returns the type in Integer
     * @return the type in int
     */
    public int getTypeCode() {
        return _type;
    }

    /**
     * Convert an int type to a StoreElementType.
     *
     * @param type integer value
     * @return StoreElementType
     */
    public static StoreElementType valueOf(int type) {
        // Same lookup as the render enum, but unknown codes map to UNKNOWN rather than a real
        // type.
        for (StoreElementType each : values()) {
            if (each._type == type) {
                return each;
            }
        }
        // Callers should check for UNKNOWN instead of null; this method never returns null.
        return UNKNOWN;
    }

}
