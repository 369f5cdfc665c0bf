/*
 * Marks page views that GenPagerAdapter can fill with a data item.
 */
package com.ralvavan.utils.widgets.viewpager;

import com.ralvavan.utils.adapter.AFIGenItem;

public interface PagerItemListener<T> extends AFIGenItem<T> {

}
