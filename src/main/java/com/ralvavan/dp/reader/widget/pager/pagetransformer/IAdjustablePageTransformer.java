/*
 * Extends ViewPager.PageTransformer with an orientation getter and setter, so one transformer can
 * serve horizontal or vertical paging.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public interface IAdjustablePageTransformer extends ViewPager.PageTransformer {

    public int getOrientation();

    public void setOrientation(int orientation);

    @Override
    public void transformPage(View page, float position);

}
