/*
 * Groups fixed view settings: a resource URI prefix for the Fresco image loader, three transition
 * toggles, and the keys and values used for overlay category entries.
 */
package com.ralvavan.storekit.data;

public interface StoreKitViewConstants
{
    public static String ANDROID_RESOURCE_FOR_FRESCO = "res://";
    /**
     * Interface fields are implicitly final, so these toggles can only be changed by editing the
     * source.
     */
    public static boolean CATEGORY_TRANSITIONS_ENABLED = true;
    public static boolean ISSUE_TRANSITIONS_ENABLED = true;
    public static boolean PREVIEW_TRANSITIONS_ENABLED = true;
    public static String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE = "type";
    public static String OVERLAY_STORE_ELEMENT_CATEGORY_VALUE = "value";
    public static String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE_IMAGE = "image";
    public static String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE_HTML = "text/html";
}
