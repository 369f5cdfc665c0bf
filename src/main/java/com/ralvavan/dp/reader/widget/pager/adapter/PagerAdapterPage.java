package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;

import java.util.Collections;
import java.util.List;

/**
 * Adapter of the pager of pages of one article: one {@link LayoutPagerPage} per page of the
 * article's layout for the current orientation.
 */
public class PagerAdapterPage extends PagerAdapter {

    private final Context _context;

    private final AVEDocument _document;

    private final int _articleIndex;

    public PagerAdapterPage(Context context, AVEDocument document, int articleIndex) {
        _context = context;
        _document = document;
        _articleIndex = articleIndex;
    }

    /**
     * @return the pages of the article in its best layout, none when the article isn't in the
     *         document
     */
    private List<Page> getPages() {
        // Looked up on each call, never kept, so a change of orientation or best layout shows at
        // the next count.
        Article article = _document.getArticle(_articleIndex);
        if (article == null) {
            // A missing article gives no screens: getCount is 0.
            return Collections.emptyList();
        }
        return article.getLayout(_document.getBestLayout(_context)).getPages();
    }

    @Override
    public int getCount() {
        return getPages().size();
    }

    @Override
    public Page getItem(int position) {
        return getPages().get(position);
    }

    @Override
    public Page getPage(Context context, int pageIndex) {
        return getItem(pageIndex);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutPagerPage page;
        if (convertView instanceof LayoutPagerPage) {
            page = (LayoutPagerPage) convertView;
        } else {
            // New views take the adapter's context, not the parent's.
            page = new LayoutPagerPage(_context);
        }
        page.updateModel(getItem(position));
        return page;
    }
}
