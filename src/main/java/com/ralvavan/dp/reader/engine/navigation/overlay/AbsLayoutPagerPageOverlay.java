/*
 * Base view for an overlay laid over one page in a layout pager: a frame layout that keeps the
 * page it was built for and leaves subclasses to define how a new page is shown and how the
 * overlay is torn down.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Page;

public abstract class AbsLayoutPagerPageOverlay extends FrameLayout
{

    protected Page _model;

    public AbsLayoutPagerPageOverlay(Context context)
    {
        super(context);
    }

    public AbsLayoutPagerPageOverlay(Context context, Page model)
    {
        super(context);
        _model = model;
    }

    public AbsLayoutPagerPageOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AbsLayoutPagerPageOverlay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public Page getModel()
    {
        return _model;
    }

    abstract public void setModel(Page model);


    abstract public void destroy();
}
