package com.ralvavan.storekit.entity.enums;

/**
 * Defines all render types integer values of a store element.
 */
public enum StoreElementRender {

    /** The StoreElement will render {@link StoreElementCardView} */
    Card(0),
    /** The StoreElement will render {@link MediaBannerView} */
    Banner(1),
    /** The StoreElement will render {@link StoreElementListView} */
    List(2),
    /** The StoreElement will render {@link StoreElementFeaturedItemView} */
    Pager(3),
    /** The StoreElement will render {@link StoreElementGridView} */
    Grid(4),
    /** The StoreElement will render a native view */
    Native(5),
    /** The StoreElement will render {@link StoreElementSubscriptionView} */
    Container(6);

    /**
     * Type in Integer
     */
    private final int _type;

    /**
     * The code is fixed per constant and is what the view factory compares against.
     */
    private StoreElementRender(int type) {
        _type = type;
    }

    /**
     * Returns the type in Integer
     *
     * @return the type in int
     */
    public int getTypeCode() {
        return _type;
    }

    /**
     * Convert an int type to a StoreElementRender, {@link #Banner} if unknown.
     */
    public static StoreElementRender valueOf(int type) {
        // Linear scan over the seven constants; the first match wins, so type codes must stay
        // unique.
        for (StoreElementRender each : values()) {
            if (each._type == type) {
                return each;
            }
        }
        // An unknown code never throws; it falls back to Banner, so a new render sent before it is
        // added here shows as a banner.
        return Banner;
    }
}
