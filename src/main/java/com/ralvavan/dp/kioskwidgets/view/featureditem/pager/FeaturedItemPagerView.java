/*
 * Shows featured items in a pager, one page per item, with a row of dots at the bottom marking the
 * current page. loadBannerItems replaces the items, brings back the page last shown under the same
 * unique id and starts the timer. When animated, a runnable posted on the view's handler moves to
 * the next page and posts itself again, until a touch or detaching from the window removes it.
 * Cells are built when the pager asks for them: a video cell, a web view pooled per item id, or an
 * image cell for any other type.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.cache.WebViewManager;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.ImageCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.VideoCellView;
import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager of featured items, one cell per item (image, video or web page), with a dot indicator.
 * When animated, it moves on to the next item every delay seconds until the user touches it. The
 * page shown is kept per unique id, so a rebuilt pager of the same element opens where it was.
 */
public class FeaturedItemPagerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Static, so it is shared by every pager in the process; pagers given the same unique id share
     * one saved page.
     */
    private static final Map<String, Integer> _positionsByUniqueId = new HashMap<>();

    private final ViewPager _pager;
    private final PageIndicator _pageIndicator;
    private final Drawable _placeholder;
    private final List<CellViewItem> _items = new ArrayList<>();
    private final Handler _handler = new Handler();
    private final boolean _animated;
    private final int _delayInMs;
    private String _uniqueId;

    /**
     * Wraps back to the first page: with 3 items at page 2 it moves to page 0. With one item or
     * none it only posts itself again.
     */
    private final Runnable _nextPage = new Runnable() {
        @Override
        public void run() {
            if (_items.size() > 1) {
                _pager.setCurrentItem((_pager.getCurrentItem() + 1) % _items.size(), true);
            }
            // Posts itself again on each run, so the loop lasts until the callbacks are removed.
            _handler.postDelayed(this, _delayInMs);
        }
    };

    /**
     * @param animated           whether the pager moves on by itself
     * @param delay              seconds between two moves
     * @param pageIndicatorDrawable the dots' drawable (selected state for the current page)
     * @param placeholder        shown while an item's image loads
     */
    public FeaturedItemPagerView(Context context, boolean animated, int delay, Drawable pageIndicatorDrawable, Drawable placeholder) {
        super(context);
        // A delay of zero or less turns animation off even when it is asked for.
        _animated = animated && delay > 0;
        // Seconds to milliseconds: a delay of 5 gives 5000.
        _delayInMs = delay * 1000;
        _placeholder = placeholder;

        _pager = new ViewPager(context);
        _pager.setAdapter(new ItemsAdapter());
        _pager.addOnPageChangeListener(this);
        addView(_pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _pageIndicator = new PageIndicator(context);
        _pageIndicator.setDotDrawable(pageIndicatorDrawable);
        LayoutParams indicatorLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorLp.bottomMargin = Pixels.convertDipsToPixels(8);
        addView(_pageIndicator, indicatorLp);
        // Hidden until items are loaded and there are more than one.
        _pageIndicator.setVisibility(View.INVISIBLE);
    }

    public void setUniqueId(String uniqueId) {
        _uniqueId = uniqueId;
    }

    public void loadBannerItems(List<CellViewItem> items) {
        _items.clear();
        if (items != null) {
            _items.addAll(items);
        }
        _pager.getAdapter().notifyDataSetChanged();

        _pageIndicator.setVisibility(_items.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        _pageIndicator.setDotCount(_items.size());

        // The unique id must be set before loading for the saved page to be found.
        Integer position = _uniqueId != null ? _positionsByUniqueId.get(_uniqueId) : null;
        // A saved page out of range falls back to the first: page 4 saved, 3 items now, gives page
        // 0.
        int current = position != null && position < _items.size() ? position : 0;
        _pager.setCurrentItem(current, false);
        _pageIndicator.setActiveDot(current);

        // Removed before posting so that loading again never leaves two loops running; it also
        // restarts a loop a touch had stopped.
        _handler.removeCallbacks(_nextPage);
        if (_animated) {
            _handler.postDelayed(_nextPage, _delayInMs);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // The user takes over: no more moves by itself.
        _handler.removeCallbacks(_nextPage);
        // The touch still goes to the pager as usual; only the timer is stopped.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the handler does not keep posting for a view that is no longer shown.
        _handler.removeCallbacks(_nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        _pageIndicator.setActiveDot(position);
        if (_uniqueId != null) {
            // Saved on every page change, by the user or the timer, for the next pager with this
            // unique id.
            _positionsByUniqueId.put(_uniqueId, position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Builds the cell of a featured item from its media type.
     */
    @SuppressWarnings("unchecked")
    protected View createCellView(CellViewItem item) {
        if (item.getMediaType() == FeaturedItemInfo.FeaturedItemMediaType.video) {
            VideoCellView videoCellView = new VideoCellView(getContext(), _placeholder);
            videoCellView.setHasMediaController(true);
            videoCellView.cellViewUpdated(item);
            return videoCellView;
        } else if (item.getMediaType() == FeaturedItemInfo.FeaturedItemMediaType.web) {
            WebView webView = WebViewManager.getInstance().poolWebView(item.getId());
            // A pooled view made for another context is not reused: a new one is built, loaded and
            // stored in its place.
            if (webView == null || webView.getContext() != getContext()) {
                webView = new AQWebView(getContext());
                webView.loadUrl(((WebCellViewModel) item.getData()).getMediaSrc());
                WebViewManager.getInstance().cacheWebView(item.getId(), webView);
            }
            return webView;
        }
        ImageCellView imageCellView = new ImageCellView(getContext(), _placeholder);
        imageCellView.cellViewUpdated(item);
        return imageCellView;
    }

    private class ItemsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return _items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View cell = createCellView(_items.get(position));
            // A pooled web view may still be attached to another parent, and a view can have only
            // one, so it is detached first.
            if (cell.getParent() != null) {
                ((ViewGroup) cell.getParent()).removeView(cell);
            }
            container.addView(cell);
            return cell;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as changed, so notifyDataSetChanged in loadBannerItems
            // rebuilds all the cells.
            return POSITION_NONE;
        }
    }
}
