/*
 * Creates a new DefaultLayoutPagerPageOverlay on each call, and that overlay starts showing the
 * given page's loading state as soon as it is built.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

public class DefaultLayoutPagerPageOverlayFactory implements ILayoutPagerPageOverlayFactory
{
    @Override
    public AbsLayoutPagerPageOverlay createLayoutPagerPageOverlay(Context context, Page model)
    {
        return new DefaultLayoutPagerPageOverlay(context, model);
    }
}
