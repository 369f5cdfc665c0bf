/*
 * Shows one tab per page of a ViewPager and slides an indicator under the current page.
 * setViewPager builds the tabs from the adapter's page titles and registers _pageListener. The
 * listener passes the pager's position and scroll fraction to TabStrip, which stores them and
 * redraws the indicator, and calls scrollToTab so the tab stays in view. Tab clicks go back to the
 * pager through the shared _viewPager field. Colours come from the strip's TabColorizer, and
 * _tabTextColor is applied both to existing tabs and to tabs created later.
 */
package com.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a {@link ViewPager} titled by its adapter's page titles, with an
 * indicator under the current page that follows the pager's scrolling. Touching a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of the strip. Text colour 0 keeps the one set by {@link #setCustomTabTextColor(int)}.
     */
    public interface TabColorizer {
        /**
         * Called for the selected tab, and during a scroll also for the next one, whose colour is
         * blended in by the scroll fraction.
         */
        int getIndicatorColor(int position);

        int getDividerColor(int position);

        default int getTextColor() {
            return 0;
        }

        /**
         * The ARGB colour of the line drawn along the whole bottom of the strip.
         */
        default int getBottomBorderColor() {
            return 0x26000000;
        }
    }

    /**
     * Subtracted from the scroll position of every tab except an unscrolled first tab, so the
     * current title sits this far in from the left edge instead of flush against it.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    /**
     * Given in sp, so tab text follows the user's font scale.
     */
    private static final int TAB_TEXT_SIZE_SP = 12;

    /**
     * The scroll view's only child, holding one TextView per page; setCustomTabTextColor casts
     * every child to TextView.
     */
    private final TabStrip _tabStrip;
    private final int _titleOffset;
    /**
     * Null until setViewPager runs; tab click listeners read it when the click happens.
     */
    private ViewPager _viewPager;
    /**
     * 0 means no colour was set, so new tabs keep TextView's default.
     */
    private int _tabTextColor;

    private final ViewPager.OnPageChangeListener _pageListener = new ViewPager.SimpleOnPageChangeListener() {
        // Starts at 0, which is SCROLL_STATE_IDLE.
        private int _scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager can report a page that has no tab, for example when the adapter's count
            // changed without setViewPager being called again.
            if (position < _tabStrip.getChildCount()) {
                _tabStrip.onPagerScrolled(position, positionOffset);
                View tab = _tabStrip.getChildAt(position);
                // Example: halfway to the next page (offset 0.5) with a 200 px tab, the strip
                // scrolls 100 px past this tab's position.
                scrollToTab(position, tab != null ? (int) (positionOffset * tab.getWidth()) : 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            _scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A page chosen without scrolling (a tab touched, setCurrentItem) moves the indicator at once.
            if (_scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // Offset 0 puts the indicator exactly under the selected tab.
                _tabStrip.onPagerScrolled(position, 0f);
                scrollToTab(position, 0);
            }
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width of this view when the tabs together are narrower.
        setFillViewport(true);
        _titleOffset = dips(TITLE_OFFSET_DIPS);
        _tabStrip = new TabStrip(context);
        addView(_tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        _tabStrip._colorizer = colorizer;
        // Only a non-zero text colour replaces the one already set.
        if (colorizer.getTextColor() != 0) {
            setCustomTabTextColor(colorizer.getTextColor());
        }
        // Redraws the indicator, dividers and border in the new colours.
        _tabStrip.invalidate();
    }

    public void setCustomTabTextColor(int color) {
        _tabTextColor = color;
        // Only existing tabs are changed here; tabs built later get the colour in createTabView.
        for (int i = 0; i < _tabStrip.getChildCount(); i++) {
            ((TextView) _tabStrip.getChildAt(i)).setTextColor(color);
        }
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager. Calling it again rebuilds
     * the tabs, for example after page titles changed.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the old pager so its scrolling no longer moves this strip.
        if (_viewPager != null) {
            _viewPager.removeOnPageChangeListener(_pageListener);
        }
        // Old tabs are removed even when the new pager is null, which leaves an empty strip.
        _tabStrip.removeAllViews();
        _viewPager = viewPager;
        // A pager without an adapter gets no tabs and no listener.
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.addOnPageChangeListener(_pageListener);
            PagerAdapter adapter = viewPager.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                _tabStrip.addView(createTabView(adapter.getPageTitle(i), i));
            }
            // Places the indicator under the current page at once, without waiting for a scroll
            // event.
            _tabStrip.onPagerScrolled(viewPager.getCurrentItem(), 0f);
        }
    }

    private TextView createTabView(CharSequence title, final int position) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        tab.setPadding(dips(TAB_PADDING_DIPS), dips(TAB_PADDING_DIPS), dips(TAB_PADDING_DIPS), dips(TAB_PADDING_DIPS));
        if (_tabTextColor != 0) {
            tab.setTextColor(_tabTextColor);
        }
        tab.setText(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the pager change the page; its scroll and selection callbacks then move the
                // indicator.
                _viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_viewPager != null) {
            // No scroll events are received while detached, so the strip catches up with the
            // pager's page here.
            scrollToTab(_viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab, moved by offset pixels, shows a title offset from the left edge.
     */
    private void scrollToTab(int position, int offset) {
        View tab = _tabStrip.getChildAt(position);
        if (tab != null) {
            // Example: at density 2 the title offset is 48 px, so a third tab whose left edge is
            // at 300 px scrolls the strip to 252; the first tab at offset 0 scrolls to its own
            // left edge.
            int x = tab.getLeft() + offset;
            if (position > 0 || offset > 0) {
                x -= _titleOffset;
            }
            scrollTo(x, 0);
        }
    }

    private int dips(int value) {
        // Truncates toward zero: 16 dips at density 1.5 give 24 px, and 3 dips at density 0.75
        // give 2 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * The row of tabs; draws the bottom border, the dividers between tabs and the selection indicator.
     */
    private class TabStrip extends LinearLayout {
        private final Paint _paint = new Paint();
        private final int _indicatorHeight = dips(3);
        /**
         * Also used as the width of each divider.
         */
        private final int _borderHeight = dips(1);
        /**
         * Default colours, replaced by setCustomTabColorizer; the border colour comes from the
         * interface's default method.
         */
        private TabColorizer _colorizer = new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return 0xFF33B5E5;
            }

            @Override
            public int getDividerColor(int position) {
                return 0x20000000;
            }
        };
        private int _selected;
        /**
         * Fraction of the way from the tab at _selected towards the next one, from 0 up to 1.
         */
        private float _offset;

        TabStrip(Context context) {
            super(context);
            // Without this, LinearLayout skips onDraw and the strip would draw nothing.
            setWillNotDraw(false);
        }

        void onPagerScrolled(int position, float offset) {
            _selected = position;
            _offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int count = getChildCount();

            // _selected can be past the last tab after the tabs were rebuilt with fewer pages.
            if (count > 0 && _selected < count) {
                View tab = getChildAt(_selected);
                float left = tab.getLeft();
                float right = tab.getRight();
                int color = _colorizer.getIndicatorColor(_selected);
                // Between two pages the indicator slides and blends towards the next tab.
                if (_offset > 0f && _selected < count - 1) {
                    View next = getChildAt(_selected + 1);
                    // Example: a tab spanning 0 to 100, a next tab spanning 100 to 250 and offset
                    // 0.4 give an indicator from 40 to 160.
                    left += _offset * (next.getLeft() - left);
                    right += _offset * (next.getRight() - right);
                    color = blend(_colorizer.getIndicatorColor(_selected + 1), color, _offset);
                }
                _paint.setColor(color);
                canvas.drawRect(left, height - _indicatorHeight, right, height, _paint);
            }

            _paint.setColor(_colorizer.getBottomBorderColor());
            // Drawn after the indicator, so it is painted over the indicator's lowest rows.
            canvas.drawRect(0, height - _borderHeight, getWidth(), height, _paint);

            // Dividers take the middle half of the height.
            for (int i = 0; i < count - 1; i++) {
                View tab = getChildAt(i);
                _paint.setColor(_colorizer.getDividerColor(i));
                // Example: at a height of 48 px each divider runs from y 12 to y 36, just right of
                // its tab.
                canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + _borderHeight, height * 3 / 4, _paint);
            }
        }

        private int blend(int color1, int color2, float ratio) {
            final float inverse = 1f - ratio;
            // Interpolates each channel separately and truncates the result: ratio 0 returns
            // color2, ratio 1 returns color1, and red channels of 200 and 100 at ratio 0.25 give
            // 125.
            return Color.argb((int) (Color.alpha(color1) * ratio + Color.alpha(color2) * inverse),
                    (int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                    (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                    (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
        }
    }
}
