package com.ralvavan.afdptemplatenextgen.data;

import com.ralvavan.storekit.data.StoreKitItem;

/**
 * The nextgen item is composed of a object(probably a dto)
 * and an id to know the id of the object inside the data set
 */
public class NextGenItem extends StoreKitItem
{
    /**
     * View types for items; kept at 10 and above so they can be told apart from other item types
     * given to the same constructor.
     */
    public static final int ITEM_TYPE_LEFT = 10;
    public static final int ITEM_TYPE_RIGHT = 11;
    public static final int ITEM_TYPE_ISSUE_DESC = 12;
    public static final int ITEM_TYPE_ISSUE_PREVIEW_LIST = 13;
    public static final int ITEM_TYPE_ISSUE_PREVIEW = 14;


    /**
     * The type argument selects which view is used for the item, such as one of the constants
     * above.
     */
    public NextGenItem(String id, Object object, int type)
    {
        super(id, object, type);
    }

}
