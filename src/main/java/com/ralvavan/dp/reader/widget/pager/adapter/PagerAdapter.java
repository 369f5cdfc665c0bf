package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.widget.pager.pagetransformer.AdjustablePageTransformer;
import com.ralvavan.dp.reader.widget.pager.pagetransformer.PageTransformerManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Adapter of a {@link com.ralvavan.dp.reader.widget.pager.PagerLayout}: one cell per screen,
 * given by {@link #getView}, and the page a screen shows, whose transition animates the moves
 * between screens.
 */
public abstract class PagerAdapter extends BaseAdapter {

    /**
     * @return the page shown on this screen, or null when the screens don't show pages
     */
    public abstract Page getPage(Context context, int pageIndex);

    /**
     * Screens are identified by their position.
     */
    @Override
    public long getItemId(int position) {
        // Positions are stable ids only while the screens are not reordered.
        return position;
    }

    /**
     * The transformer animating a move from the current screen to the next one: the transition
     * of the page arrived at when moving forward, of the page left when moving back (the same
     * transition played the other way). The current page is also given the parallax of that
     * transition, until {@link #resetExtraPagesParallax}.
     *
     * @return the transformer, or null when the page has no transition with a transformer, and
     *         the pager then moves without one
     */
    public AdjustablePageTransformer getPageTransformer(Context context, int currentIndex, int nextIndex) {
        // The later screen's page gives the transition: a move from 2 to 3 and a move from 3 to 2
        // both use page 3's.
        Page transitionPage = findPage(context, Math.max(currentIndex, nextIndex));
        if (transitionPage == null || transitionPage.getTransition() == null) {
            return null;
        }
        PageTransition transition = transitionPage.getTransition();

        Page currentPage = findPage(context, currentIndex);
        // The parallax is given before the transformer is looked up, so it is set even when no
        // transformer is found.
        if (currentPage != null) {
            Map<Page.ExtraInfo, Object> extra = new EnumMap<Page.ExtraInfo, Object>(Page.ExtraInfo.class);
            extra.put(Page.ExtraInfo.PARALLAX, transition.getParallaxItem());
            currentPage.onPagerLayoutParallaxInitialize(extra);
        }

        AdjustablePageTransformer transformer = PageTransformerManager.getInstance().getRelativePageTransformer(transition.getType());
        if (transformer != null) {
            // Set on each call, as the fade comes from this transition.
            transformer.setUseFade(transition.isUseFade());
        }
        return transformer;
    }

    /**
     * Called when a move between two screens ended: the pages of both screens lose the parallax
     * given by {@link #getPageTransformer}.
     */
    public void resetExtraPagesParallax(Context context, int currentIndex, int nextIndex) {
        resetParallax(context, currentIndex);
        // Both pages, since either one may have been current when the parallax was given.
        resetParallax(context, nextIndex);
    }

    private void resetParallax(Context context, int index) {
        Page page = findPage(context, index);
        if (page != null) {
            page.setNextPageParallax(null);
        }
    }

    /**
     * @return the page of the screen, null for an index out of the screens
     */
    private Page findPage(Context context, int index) {
        // Covers neighbours past either end, such as -1 or getCount().
        return index >= 0 && index < getCount() ? getPage(context, index) : null;
    }
}
