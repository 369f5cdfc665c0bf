package com.ralvavan.dp.reader.widget.recyclerview;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.HashcodeUtils;

/**
 * Class used to display data
 */
public class GenericItem<T> {


    /**
     * Listener for model click
     */
    public interface ItemListener<T> {
        void onItemClick(T data);
    }

    /**
     * Not referenced here; getType values become the RecyclerView view type that the adapter
     * factory switches on.
     */
    public static final int READER_NOTE_TYPE = 100;

    /**
     * Object to display
     */
    private T _data;
    /**
     * Item type
     */
    private int _type;
    /**
     * Item unique Id
     */
    private String _id;
    /**
     * Theme attached to this item
     */
    private UserInterfaceService.Theme _theme;
    /**
     * Listener to be added to the current item
     */
    private ItemListener<T> _listener;

    /**
     * Default constructor
     * @param id
     * @param data
     * @param type
     */
    public GenericItem(String id,
                       T data,
                       int type) {
        // Theme and listener both default to null, so views must cope with a null theme.
        this (id, data, type, null);
    }

    /**
     * Constructor with theme
     * @param id
     * @param data
     * @param type
     * @param theme
     */
    public GenericItem(String id,
                       T data,
                       int type,
                       UserInterfaceService.Theme theme) {

        this(id, data, type, theme, null);
    }

    /**
     * Constructor with theme and listener
     * @param id
     * @param data
     * @param type
     * @param theme
     * @param listener
     */
    public GenericItem(String id,
                       T data,
                       int type,
                       UserInterfaceService.Theme theme,
                       ItemListener<T> listener) {
        _id = id;
        _data = data;
        _type = type;
        _theme = theme;
        _listener = listener;
    }

    /**
     * Get internal model
     * @return
     */
    public T getData() {
        return _data;
    }

    /**
     * Set internal model
     * @param _data
     */
    public void setData(T _data) {
        this._data = _data;
    }

    /**
     * Get internal type
     * @return
     */
    public int getType() {
        return _type;
    }

    /**
     * Set internal type
     * @param _type
     */
    public void setType(int _type) {
        this._type = _type;
    }

    /**
     * Get current element id
     * @return
     */
    public String getId() {
        return _id;
    }

    /**
     * Set current id
     * @param _id
     */
    public void setId(String _id) {
        this._id = _id;
    }

    /**
     * Get theme attached to this item
     * @return
     */
    public UserInterfaceService.Theme getCustomViewTheme() {
        // The adapter passes the theme to updateViewColor on every bind.
        return _theme;
    }

    /**
     * Set theme attached to this view
     * @param colorView
     */
    public void setCustomViewTheme(UserInterfaceService.Theme colorView) {
        this._theme = colorView;
    }

    /**
     * Get currentItem listener
     * @return
     */
    public ItemListener<T> getListener() {
        return _listener;
    }

    /**
     * Set a listener on currentItem
     * @param listener
     */
    public void setListener(ItemListener<T> listener) {
        this._listener = listener;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals looks at.
        return HashcodeUtils.hashcode(_type, _id, _data);
    }

    @Override
    public boolean equals(Object o) {
        GenericItem item = (GenericItem) o;
        boolean ret;

        // Ids match when both are null or equal, and types must also match.
        ret = (_id == null ? item.getId() == null : _id.equals(item.getId())) && _type == item.getType();
        // Data is compared only by hash code, and only when both items hold data; if either side
        // is null, id and type alone decide.
        if(_data != null && item.getData() != null) {
            ret &= _data.hashCode() == item.getData().hashCode();
        }

        return ret;
    }
}
