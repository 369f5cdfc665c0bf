/*
 * Shows kiosk issues as a horizontally paged grid. updateModel splits the incoming issues into
 * pages of up to four, stores them in the _issues list that was given to the adapter, and asks the
 * adapter to redraw. A PageIndicator follows the ViewPager page through onPageSelected. Styling is
 * read from XML styled attributes into an IssuePagerViewAttributesSet before the adapter is
 * created, because the adapter receives that set at construction: the text colors, which labels
 * show, and the cover and dot drawables. Root action listeners are kept here, and the full list is
 * handed to the adapter on each change. Until updateModel is called, the pager shows a single
 * empty page.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssuePagerView extends LinearLayout implements
        ViewPager.OnPageChangeListener {

    /**
     * Pages shown by the pager. updateCells fills this list in place rather than replacing it, so
     * the object passed to the adapter in instantiateIssuesAdapter is the one that changes.
     */
    protected List<FourIssuesItem> _issues;
    protected IssuePagerViewAttributesSet _attributes;

    private IssuePagerAdapter _issuesAdapter;
    private ViewPager _pager;
    private PageIndicator _pagerIndicator;
    /**
     * addRootActionListener and removeRootActionListener keep duplicates out of this list.
     */
    private CopyOnWriteArrayList<IssuePagerListener> _rootActionListeners;

    public IssuePagerView(Context context) {
        this(context, null, 0);
    }

    public IssuePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    @TargetApi(11)
    public IssuePagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    /**
     * Order matters here: _attributes and _issues must exist before instantiateIssuesAdapter
     * receives them, and the adapter must exist before buildUI attaches it to the pager.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        _attributes = new IssuePagerViewAttributesSet(context);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.issue_pager, defStyle, 0);

        // With no XML attributes, the defaults set by the IssuePagerViewAttributesSet constructor
        // stay in place: black text, every label hidden, and the bundled drawables.
        if (attrs != null) {
            try {
                _attributes.setNameColor(a.getColor(
                        R.styleable.issue_pager_issue_name_color,
                        Color.BLACK));
                _attributes.setTitleColor(a.getColor(
                        R.styleable.issue_pager_issue_title_color,
                        Color.BLACK));
                _attributes.setDateColor(a.getColor(
                        R.styleable.issue_pager_issue_date_color,
                        Color.BLACK));

                // Each label stays hidden unless its display flag is set to true in XML.
                _attributes.setIsDateVisible(a.getBoolean(R.styleable.issue_pager_display_issue_date, false));
                _attributes.setIsNameVisible(a.getBoolean(R.styleable.issue_pager_display_issue_name, false));
                _attributes.setIsTitleVisible(a.getBoolean(R.styleable.issue_pager_display_issue_title, false));

                // A drawable attribute left out of the XML keeps the default from the attribute
                // set.
                if (a.hasValue(R.styleable.issue_pager_default_image_resource)) {
                    _attributes.setDefaultCoverDrawable(a.getDrawable(R.styleable.issue_pager_default_image_resource));
                }
                if (a.hasValue(R.styleable.issue_pager_pager_indicator_resource)) {
                    _attributes.setPagerIndicatorDrawable(a.getDrawable(R.styleable.issue_pager_pager_indicator_resource));
                }

            } finally {
                a.recycle();
            }
        }

        _rootActionListeners = new CopyOnWriteArrayList<IssuePagerListener>();
        _issues = new ArrayList<FourIssuesItem>();
        // This runs during construction, so a subclass override of instantiateIssuesAdapter runs
        // before that subclass's own field initializers.
        _issuesAdapter = instantiateIssuesAdapter();

        buildUI();
    }

    private void buildUI() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate and attach the child layout to this ViewGroup
        inflater.inflate(R.layout.issue_pager, this);

        _pager = (ViewPager) this.findViewById(R.id.issue_pager_viewpager);
        _pagerIndicator = (PageIndicator) this.findViewById(R.id.issue_pager_pageindicator);

        // Page changes reach onPageSelected, which moves the active indicator dot.
        _pager.setOnPageChangeListener(this);

        _pager.setCurrentItem(0);
        _pager.setAdapter(_issuesAdapter);
        _pager.setPageMargin(Pixels.convertDipsToPixels(IssuePagerCellView.MARGIN_BETWEEN_CELLS_IN_DP));
        _pagerIndicator.setDotDrawable(_attributes.getPagerIndicatorDrawable());
        // The indicator stays hidden until updateCells finds more than one page.
        _pagerIndicator.setVisibility(View.INVISIBLE);

        // Starting with one empty page gives the pager an item before any data arrives.
        updateCells(createEmptyIssuesItemList());
    }

    /**
     * The whole listener list, not just the new listener, is passed to the adapter. Adding a
     * listener that is already present does nothing.
     */
    public void addRootActionListener(IssuePagerListener issuesListener) {
        if (!_rootActionListeners.contains(issuesListener)) {
            _rootActionListeners.add(issuesListener);
            _issuesAdapter.addRootActionListeners(_rootActionListeners);
        }
    }

    /**
     * After a removal, the adapter again receives the whole remaining list.
     */
    public void removeRootActionListener(IssuePagerListener issuesListener) {
        if (_rootActionListeners.contains(issuesListener)) {
            _rootActionListeners.remove(issuesListener);
            _issuesAdapter.addRootActionListeners(_rootActionListeners);
        }
    }

    protected IssuePagerAdapter instantiateIssuesAdapter() {
        return new IssuePagerAdapter(getContext(), _issues, _attributes);
    }

    public void notifyDataSetChanged() {
        _issuesAdapter.notifyDataSetChanged();
    }

    /**
     * Null or empty input shows one empty page rather than no page at all.
     */
    public void updateModel(List<IssueKiosk> issues) {
        if (issues != null && !issues.isEmpty()) {
            updateCells(createFourIssuesItemList(issues));
        } else {
            updateCells(createEmptyIssuesItemList());
        }

    }

    /**
     * Example: 10 issues make 3 pages, so the indicator becomes visible with 3 dots and the active
     * dot set to the pager's current item. A single page hides the indicator.
     */
    private void updateCells(List<FourIssuesItem> fourIssuesItem) {
        _issues.clear();
        _issues.addAll(fourIssuesItem);

        if (_issues.size() > 1) {
            _pagerIndicator.setVisibility(View.VISIBLE);
            _pagerIndicator.setDotCount(_issues.size());
            _pagerIndicator.setActiveDot(_pager.getCurrentItem());
        } else {
            _pagerIndicator.setVisibility(View.INVISIBLE);
        }

        _issuesAdapter.notifyDataSetChanged();
    }

    private List<FourIssuesItem> createEmptyIssuesItemList() {
        List<FourIssuesItem> res = new ArrayList<FourIssuesItem>();
        List<IssueKiosk> tempList = new ArrayList<IssueKiosk>();
        res.add(new FourIssuesItem(tempList));
        return res;
    }

    /**
     * Groups issues in order into pages of at most four, with the remainder on the last page.
     * Example: 10 issues give pages of 4, 4 and 2; the inner hasNext check keeps a short tail from
     * throwing.
     */
    private List<FourIssuesItem> createFourIssuesItemList(List<IssueKiosk> issues) {
        List<FourIssuesItem> res = new ArrayList<FourIssuesItem>();

        Iterator<IssueKiosk> iterator = issues.iterator();
        while (iterator.hasNext()) {
            List<IssueKiosk> tempList = new ArrayList<IssueKiosk>();
            for (int i = 0; i < 4 ; i++) {
                if (iterator.hasNext()) {
                    tempList.add(iterator.next());
                }
            }
            res.add(new FourIssuesItem(tempList));
        }

        return res;
    }

    private List<FourIssuesItem> createMockupList(List<IssueKiosk> issues) {
        List<FourIssuesItem> res = new ArrayList<FourIssuesItem>();

        for (int i = 0 ; i < 15 ; i+=4) {

            List<IssueKiosk> tempList = new ArrayList<IssueKiosk>();
            for (int j = 0 ; j < 4; j++) {
                tempList.add(issues.get((i+j)%issues.size()));
            }
            res.add(new FourIssuesItem(tempList));
        }

        return res;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        _pagerIndicator.setActiveDot(position);
    }
}
