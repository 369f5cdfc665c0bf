/*
 * Wraps one entry of a store list: a payload of any type, an int type code from the constants
 * below, its own id and a parent id, plus an optional click listener and connection error. Section
 * entries get ids built by getSectionId from their parent's id. Equality uses the type, the id and
 * the payload's hash code, while the listener, error and parent id play no part in it.
 */
package com.ralvavan.storekit.data;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.io.Serializable;

public class StoreKitItem<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int SECTION_TYPE = 1;
    public static final int ITEM_TYPE = 2;
    public static final int ITEM_LIST_TYPE = 3;
    public static final int HIGHLIGHT_TYPE = 0;
    public static final int NO_CONTENT_TYPE = 4;

    /**
     * Codes from 50 upward name payload kinds and are kept apart from the codes 0 to 4 above.
     */
    public static final int ITEM_TITLE_TYPE = 50;
    public static final int ITEM_CATEGORY_TYPE = 51;
    public static final int ITEM_ISSUE_TYPE = 52;
    public static final int ITEM_STOREMODEL_TYPE = 53;

    /**
     * A prefix for section StoreKitItem ids, use getSectionId(id) to generate uniform id for section
     */
    public static final String SECTION_TYPE_STRING = "SECTION_";

    private T _data;
    private int _type;
    private String _parentId;
    private String _id;

    /**
     * The listener and error are extra state only; changing them never alters equals or hashCode.
     */
    private ItemListener<T> _listener;
    private ConnectionError _error;

    /**
     * Use to generate uniform id for section StoreKitItem
     * @param parentId the parent id, may be null
     * @return a uniform id for the section item
     */
    public static String getSectionId(String parentId)
    {
        // A null parent gives just the prefix: null yields SECTION_ and "42" yields SECTION_42, so
        // every section without a parent gets the same id.
        return SECTION_TYPE_STRING + (parentId != null ? parentId : "");
    }

    /**
     * Each shorter constructor passes on to the six-argument one, leaving the parent id, listener
     * and error null when they are left out.
     */
    public StoreKitItem(String id, T data, int type)
    {
        this(id, data, type, null, null);
    }

    public StoreKitItem(String id, T data, int type, String parentId)
    {
        this(id, data, type, parentId, null);
    }

    public StoreKitItem(String id, T data, int type, String parentId, ItemListener<T> listener)
    {
        this(id, data, type, parentId, listener, null);
    }

    public StoreKitItem(String id, T data, int type, String parentId, ItemListener<T> listener, ConnectionError error)
    {
        _id = id;
        _data = data;
        _type = type;
        _parentId = parentId;
        _listener = listener;
        _error = error;
    }

    public T getData()
    {
        return _data;
    }

    public void setData(T data)
    {
        _data = data;
    }

    public int getType()
    {
        return _type;
    }

    public void setType(int type)
    {
        _type = type;
    }

    public String getParentId()
    {
        return _parentId;
    }

    public void setParentId(String parentId)
    {
        _parentId = parentId;
    }

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        _id = id;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoreKitItem<?> that = (StoreKitItem<?>) o;

        // Type and id must match exactly, with two null ids counting as equal. Payloads are
        // compared only by hashCode, never by equals, and a null payload on either side matches
        // any payload.
        return _type == that._type && (_id != null ? _id.equals(that._id) : that._id == null)
                && (_data == null || that.getData() == null || _data.hashCode() == that.getData().hashCode());

    }

    @Override
    public int hashCode()
    {
        // Combines type, payload hash and id hash with the 31 multiplier; for example, type 2 with
        // null data and null id gives 31 * (31 * 2) = 1922.
        int result = _type;
        result = 31 * result + (_data != null ? _data.hashCode() : 0);
        result = 31 * result + (_id != null ? _id.hashCode() : 0);
        return result;
    }

    public ItemListener<T> getListener()
    {
        return _listener;
    }

    public void setListener(ItemListener<T> listener)
    {
        this._listener = listener;
    }

    public ConnectionError getError()
    {
        return _error;
    }

    public void setError(ConnectionError error)
    {
        _error = error;
    }

    /**
     * Receives the payload of type T, not the StoreKitItem that wraps it.
     */
    public interface ItemListener<T>
    {
        void onItemClick(T item);
    }
}
