package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerArticle;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * Adapter of the reader's pager of articles: one {@link LayoutPagerArticle} per article of the
 * document. The listeners given here are handed to each article's own pager of pages.
 */
public class PagerAdapterArticle extends PagerAdapter {

    private final AVEDocument _document;

    private OnPagerChangeListener _pagerChangeListener;

    private PagerLayout.OnScreenSwitchListener _screenSwitchListener;

    public PagerAdapterArticle(AVEDocument document) {
        _document = document;
    }

    public void setPagerChangeListener(OnPagerChangeListener pagerChangeListener) {
        _pagerChangeListener = pagerChangeListener;
    }

    public void setScreenSwitchListener(PagerLayout.OnScreenSwitchListener screenSwitchListener) {
        _screenSwitchListener = screenSwitchListener;
    }

    @Override
    public int getCount() {
        return _document.getArticles().size();
    }

    @Override
    public Article getItem(int position) {
        return _document.getArticles().get(position);
    }

    /**
     * The article's current page.
     */
    @Override
    public Page getPage(Context context, int pageIndex) {
        // The article's current page, not its first, gives the transition between two articles.
        return getItem(pageIndex).getCurrentPage(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutPagerArticle article;
        // A reused view keeps the listeners it was built with; only new views take the ones set
        // now, so set them before the pager builds its views.
        if (convertView instanceof LayoutPagerArticle) {
            article = (LayoutPagerArticle) convertView;
        } else {
            article = new LayoutPagerArticle(parent.getContext(), _document, _pagerChangeListener, _screenSwitchListener);
        }
        // The pager builds the neighbours of its current screen: the article before it is
        // reached going back, so it opens on its last page.
        boolean forward = !(parent instanceof PagerLayout) || position >= ((PagerLayout) parent).getCurrentScreen();
        // The navigation position is given before the article, so it is in place when updateModel
        // runs.
        article.updateModelNavigationPosition(forward);
        article.updateModel(getItem(position));
        return article;
    }
}
