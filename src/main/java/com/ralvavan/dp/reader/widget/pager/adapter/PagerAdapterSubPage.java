package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

/**
 * Adapter of the pager of a sub layout element: one {@link SubLayoutPagerPage} per page of the
 * list given, which is kept, not copied, so pages added to it later are shown.
 */
public class PagerAdapterSubPage extends PagerAdapter {

    private final Context _context;

    private final List<Page> _pages;

    /**
     * The event well of the sub layout element, that passes the gestures on to its pages.
     */
    private final ITouchEventWell _parentEventWell;

    public PagerAdapterSubPage(Context context, List<Page> pages, ITouchEventWell parentEventWell) {
        _context = context;
        _pages = pages;
        _parentEventWell = parentEventWell;
    }

    @Override
    public int getCount() {
        // Read from the shared list each time, so the count follows pages added to it.
        return _pages.size();
    }

    @Override
    public Page getItem(int position) {
        return _pages.get(position);
    }

    @Override
    public Page getPage(Context context, int pageIndex) {
        // The context is unused: pages come straight from the list.
        return getItem(pageIndex);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubLayoutPagerPage page;
        if (convertView instanceof SubLayoutPagerPage) {
            page = (SubLayoutPagerPage) convertView;
        } else {
            // Only a new view is given the event well; a reused one keeps the event well it was
            // built with.
            page = new SubLayoutPagerPage(_context, _parentEventWell);
        }
        page.updateModel(getItem(position));
        return page;
    }
}
