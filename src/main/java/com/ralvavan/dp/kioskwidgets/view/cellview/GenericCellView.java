/*
 * Serves as the RelativeLayout base for cell views that take CellViewItem updates typed by their
 * model: each of the four constructors passes its arguments straight to the matching
 * RelativeLayout constructor, and both callbacks do nothing until a subclass overrides them.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.CellViewModel;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.CellViewUpdatedListener;

/**
 * Generic CellView.<br></br>
 * Provide default empty method to be implemented by subclass.
 */
public class GenericCellView<T extends CellViewModel> extends RelativeLayout implements CellViewUpdatedListener<T>
{

    public GenericCellView(Context context)
    {
        super(context);
    }

    public GenericCellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GenericCellView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public GenericCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * With this empty body an update reaching a plain instance is accepted but changes nothing on
     * screen.
     */
    @Override
    public void cellViewUpdated(CellViewItem<T> cellViewItem)
    {

    }

    /**
     * Kept apart from the method above, so a subclass that overrides only cellViewUpdated leaves
     * this one doing nothing unless it forwards the call, as ImageCellView does.
     */
    @Override
    public void cellViewUpdatedTemp(CellViewItem<T> cellViewItem)
    {

    }
}
