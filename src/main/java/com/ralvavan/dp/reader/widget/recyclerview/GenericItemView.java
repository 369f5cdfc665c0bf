/*
 * Base row view for the generic recycler adapter: on every bind, the adapter's onBind calls
 * updateViewColor with the item's theme and then updateView with the item's data. Subclasses draw
 * the row from those two calls, and the theme hook does nothing unless it is overridden.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;

public abstract class GenericItemView<T> extends FrameLayout {

    /**
     * Returned by getData, but nothing in this class assigns it, so it stays null until a subclass
     * does.
     */
    protected T _data;

    public GenericItemView(Context context) {
        // -1 is passed on as defStyleAttr through the three-argument constructor to FrameLayout.
        this(context, null, -1);
    }

    public GenericItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GenericItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GenericItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Get data currently in this item view
     * @return
     */
    public T getData() {
        return _data;
    }

    /**
     * Refresh the view with the given data
     * @param data
     */
    public abstract void updateView(T data);

    public void updateViewColor(UserInterfaceService.Theme color) {

    }
}
