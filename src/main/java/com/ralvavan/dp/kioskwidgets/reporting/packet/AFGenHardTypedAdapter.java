/*
 * Adds type checking to AFGenAdapter: the row class must be an AFIGenItem of the same item type as
 * the list, so a mismatched row class will not compile.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;

import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.AFIGenItem;

import java.util.List;

public class AFGenHardTypedAdapter<T> extends AFGenAdapter<T> {
    public <C extends AFIGenItem<T>> AFGenHardTypedAdapter(Context c, List<T> dataItems, Class<C> classItem) {
        super(c, dataItems, classItem);
    }
}
