/*
 * Shows one article as a vertical pager of pages beside a column of indicator dots. updateModel
 * copies the model's pages into the list behind the pager's adapter, scrolls to the model's
 * current thumbnail and sizes margins and dot padding from the gap. Page changes are written back
 * into the model, so a later update restores the same page. setStackBarController must be called
 * for page clicks to reach the controller and for the pager to be registered with the controller's
 * event well.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PagedArticleItem extends LinearLayout implements AFIGenItem<StackBarArticleModel>, PagedView.OnPagedViewChangeListener,
		PagedView.OnPagedItemClickListener {
	/**
	 * Static, so the value set by setStackBarController on one item becomes the starting offset
	 * for items built afterwards.
	 */
	private static int PAGER_OFFSET = 250;
	private List<StackBarPageModel> _dataPages;
	private AFGenAdapter<StackBarPageModel> _adapterPages;
	private PagedViewEventWell _pager;

	// Model
	private StackBarArticleModel _model;

	private PageIndicator _pagerIndicator;

	private StackBar _controller;

	public PagedArticleItem(Context context) {
		super(context);

		// Build ui
		buildUI();
	}

	protected void buildUI() {
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout v = new LinearLayout(getContext());
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		v.setOrientation(LinearLayout.HORIZONTAL);
		addView(v);

		_dataPages = new ArrayList<StackBarPageModel>();
		_adapterPages = new AFGenAdapter<StackBarPageModel>(getContext(), _dataPages, PagedPageItem.class);

		_pager = new PagedViewEventWell(getContext());
		LayoutParams paramsPager = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// With WRAP_CONTENT width and weight 1, the pager takes all the row width left after the
		// 40-pixel indicator.
		paramsPager.weight = 1;
		_pager.setLayoutParams(paramsPager);
		_pager.setOrientation(LinearLayout.VERTICAL);
		_pager.offsetForPage(PAGER_OFFSET);
		_pager.setAdapter(_adapterPages);
		_pager.setOnPageChangeListener(this);
		_pager.setOnPagedItemClickListener(this);

		_pagerIndicator = new PageIndicator(getContext());
		LayoutParams paramsPagerIndicator = new LinearLayout.LayoutParams(40, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsPagerIndicator.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		_pagerIndicator.setLayoutParams(paramsPagerIndicator);
		_pagerIndicator.setActiveDot(0);
		_pagerIndicator.setDotCount(_adapterPages.getCount());
		_pagerIndicator.setOrientation(LinearLayout.VERTICAL);
		_pagerIndicator.setGravity(Gravity.TOP);
		_pagerIndicator.setDotDrawable(getContext().getResources().getDrawable(R.drawable.afdpreader_paged_indicator));

		v.addView(_pager);
		v.addView(_pagerIndicator);
	}

	public void setStackBarController(StackBar controller) {
		_controller = controller;

		// The offset per page is the article height plus the page gap, e.g. 200 + 20 gives 220;
		// the adapter is set again after the new offset is applied.
		PAGER_OFFSET = _controller.getStackBarDescription().getArticleHeight() + _controller.getStackBarDescription().getPageGap();
		_pager.offsetForPage(PAGER_OFFSET);
		_pager.setAdapter(_adapterPages);

		// addViewToReceiveEvents inserts at index 0, so this pager is asked before views
		// registered earlier; each call adds it again.
		_controller._eventWell.addViewToReceiveEvents(_pager);
	}

	/**
	 * Scrolls the pager to the given page index.
	 * 
	 * @param index
	 */
	public void setPosition(int index) {
		_pager.scrollToPage(index);
	}

	@Override
	public void updateModel(StackBarArticleModel model) {
		_model = model;
		((LinearLayout.LayoutParams) getLayoutParams()).leftMargin = (int) (_model.getGap() / 2f);
		((LinearLayout.LayoutParams) getLayoutParams()).rightMargin = (int) (_model.getGap() / 2f);

		// The adapter was built on _dataPages, so the list is refilled in place and then notified
		// rather than reassigned.
		_dataPages.clear();
		_dataPages.addAll(_model.getPagesModel());
		_adapterPages.notifyDataSetChanged();

		_pager.scrollToPage(_model.getCurrentIndexThumbnail());

		// Paged indicator
		int paddingTop = (int) (_model.getGap() / 2f);
		_pagerIndicator.setPadding(0, paddingTop, 0, 0);
		_pagerIndicator.setActiveDot(_model.getCurrentIndexThumbnail());
		_pagerIndicator.setDotCount(_adapterPages.getCount());

		// INVISIBLE rather than GONE keeps the indicator's 40-pixel width for single-page
		// articles, so the pager width does not change.
		if (_adapterPages.getCount() > 1) {
			_pagerIndicator.setVisibility(View.VISIBLE);
		}
		else {
			_pagerIndicator.setVisibility(View.INVISIBLE);
		}

		requestLayout();
	}

	/**
	 * Requires an earlier updateModel call, since it re-applies _model.
	 */
	public void invalidateModel() {
		updateModel(_model);
	}

	public StackBarArticleModel getModel() {
		return _model;
	}

	public PagedViewEventWell getPager() {
		return _pager;
	}

	@Override
	public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
		_pagerIndicator.setActiveDot(newPage);
		// Storing the new page in the model lets updateModel scroll back to it later.
		_model.setCurrentIndexThumbnail(newPage);
	}

	@Override
	public void onStartTracking(PagedView pagedView) {
		_pagerIndicator.setActiveDot(pagedView.getCurrentPageWithScroll());
	}

	@Override
	public void onStopTracking(PagedView pagedView) {

	}

	@Override
	public void onPagedItemClick(View view, int position) {
		// The clicked view is treated as a PagedPageItem, since the page adapter is built with
		// that class.
		StackBarPageModel pageModel = ((PagedPageItem) view).getModel();
		_controller.performOnClick(view, pageModel.getArticleIndex(), pageModel.getPageIndex());
	}

}
