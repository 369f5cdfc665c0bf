/*
 * Lets callers build one overlay per page without depending on a concrete overlay class.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

public interface ILayoutPagerPageOverlayFactory
{
    public AbsLayoutPagerPageOverlay createLayoutPagerPageOverlay(Context context, Page model);
}
