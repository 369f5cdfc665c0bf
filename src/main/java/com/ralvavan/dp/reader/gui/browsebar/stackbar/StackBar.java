/*
 * A black frame layout bar that shows articles as pages in a horizontal PagedViewEventWell, with
 * an EventWellLayout overlay that forwards gestures to the pager and a PagedArticleIndicator along
 * the bottom. setStackBarDescription turns a layout description and its articles into
 * StackBarArticleModel entries and pushes them into the list shared with the adapter. The bar
 * moves between collapsed, expanded and full-screen states through height animations: each
 * animated value is written into the layout-param height, and the flag for a state is set only
 * when the animation that reaches it ends. The indicator is rebuilt from the pager's child
 * positions after page changes and after each finished animation.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator.IndicatorModel;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator.PagedArticleIndicator;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

public class StackBar extends FrameLayout implements AnimationMultiple.AnimationMultipleListener, PagedView.OnPagedViewChangeListener, View.OnClickListener
{
	/**
	 * Description currently shown; a new one is detected by reference, so passing the same object
	 * again does not rebuild the data.
	 */
	private StackBarDescription _stackBarDescription;
	private PagedViewEventWell _pager;
	private PagedGenAdapter<StackBarArticleModel> _adapterArticles;
	private PagedArticleIndicator _pagerIndicator;
	public EventWellLayout _eventWell;
	
	private AnimationMultiple _animIn, _animOut,
	 						  _animFullScreenIn;
	
	/**
	 * The same list instance is handed to the adapter, so setData edits it in place rather than
	 * replacing it.
	 */
	private List<StackBarArticleModel> _dataArticles;
	
	/**
	 * While an animation runs, _isExpanded and _isFullScreenExpanded are false and _isCollapsed is
	 * false too, so all three can be false at once. The backup flag records that the bar was full
	 * screen when collapsed, so the next expand returns to full screen.
	 */
	private boolean	_isExpanded, _isFullScreenExpanded, _isFullScreenExpandedBackup, _isCollapsed;
	
	/**
	 * Duration passed to each height animation.
	 */
	private static final int ANIMATION_TIME = 350;

	public interface OnClickStackBarListener
	{
		/**
		 * Listener for the item. This listener is called whenever an item is clicked
		 * @param view the view where the click occurred
		 * @param articleIndex the index of the article that has been clicked
		 * @param pageIndex the index of the page that has been clicked
		 */
		public void onPagedItemClick(View view, int articleIndex, int pageIndex);
	}
	
	/* To handle on the StackBar click event*/
	private OnClickStackBarListener _onClickStackBarListener;
	
	public StackBar(Context context) 
	{
		super(context);
		
		buildAnimations();
		buildUI();
	}
	
	protected void buildUI()
	{
		_isExpanded = false;
		_isFullScreenExpanded = false;
		_isFullScreenExpandedBackup = false;
		// The bar starts collapsed, so the first toggleDisplay expands it.
		_isCollapsed = true;
		setBackgroundColor(Color.BLACK);
		
		//set the data (no item yet)
		_dataArticles = new ArrayList<StackBarArticleModel>();
		
		//set the Adapter	
		_adapterArticles = new PagedGenAdapter<StackBarArticleModel>(getContext(), _dataArticles, PagedArticleItem.class, this);
		
		//set the pagedArticleIndicator
		_pagerIndicator = new PagedArticleIndicator(getContext(), this);
		LayoutParams paramsArticleIndicator = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		_pagerIndicator.setLayoutParams(paramsArticleIndicator);
		
		//set the pagedView
		_pager = new PagedViewEventWell(this.getContext());
		_pager.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_pager.setOnPageChangeListener(this);
		_pager.setAdapter(_adapterArticles);		
		_pager.setGravity(Gravity.CENTER);
		// 0 is the horizontal orientation
		_pager.setOrientation(0);
		
		_eventWell = new EventWellLayout(this.getContext());
		_eventWell.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The overlay is added after the pager, so it sits above it and passes gestures on; the
		// indicator is added last, above both.
		_eventWell.addViewToReceiveEvents(_pager);
		addView(_pager);
		addView(_eventWell);
		addView(_pagerIndicator);
	}
	
	protected void buildAnimations()
	{
		_animIn = new AnimationMultiple();
		_animIn.addAnimationMultipleListener(this);
		
		_animOut = new AnimationMultiple();
		_animOut.addAnimationMultipleListener(this);
		
		_animFullScreenIn = new AnimationMultiple();
		_animFullScreenIn.addAnimationMultipleListener(this);
	}
	
	//getter and setter
	public void setStackBarDescription(LayoutDescription layoutDesc, List<Article> articles, int pagingMode)
	{
		StackBarDescription stackBarDescription = (StackBarDescription) layoutDesc.getBrowseBar();
		if(_stackBarDescription == null ||  _stackBarDescription != stackBarDescription)
		{
			_stackBarDescription = stackBarDescription;
			// Page step is article width plus article gap plus an extra 40.
			_pager.offsetForPage(_stackBarDescription.getArticleWidth() + _stackBarDescription.getArticleGap() + 40);
			
			//Create thumbnail list (PagePreviews)
			List<StackBarArticleModel> dataStackBar = new ArrayList<StackBarArticleModel>();
			
			// paging mode 1: page by page
			if(articles.size() == 1 && pagingMode == AVEDocument.PAGING_MODE_LINEAR)
			{
				for(Page page : articles.get(0).getLayout(layoutDesc).getPages())
				{
					StackBarArticleModel articleModel = new StackBarArticleModel();
					List<StackBarPageModel> pagesModel = new ArrayList<StackBarPageModel>();
					StackBarPageModel pageModel = new StackBarPageModel(page);
					pageModel.setThumbnailPath(page.getPreviewFilePath());
					pageModel.setArticleIndex(page.getArticleIndex());
					pageModel.setPageIndex(page.getIndexInArticle());
					pageModel.setGap(_stackBarDescription.getPageGap());
					pagesModel.add(pageModel);
					articleModel.setPagesModel(pagesModel);
					articleModel.setArticleTitle(page.getName());
					articleModel.setGap(_stackBarDescription.getArticleGap());
					dataStackBar.add(articleModel);
				}
			}
			else
			{
				for(Article article : articles)
				{
					StackBarArticleModel articleModel = new StackBarArticleModel();
					List<StackBarPageModel> pagesModel = new ArrayList<StackBarPageModel>();
					for(Page page : article.getLayout(layoutDesc).getPages())
					{
						// In linear mode only the first page of each article is kept, so each
						// entry holds one thumbnail.
						if(pagingMode == AVEDocument.PAGING_MODE_LINEAR && page.getIndexInArticle() != 0)
							continue;
						
						StackBarPageModel pageModel = new StackBarPageModel(page);
						pageModel.setThumbnailPath(page.getPreviewFilePath());
						pageModel.setArticleIndex(page.getArticleIndex());
						pageModel.setPageIndex(page.getIndexInArticle());
						pageModel.setGap(_stackBarDescription.getPageGap());
						pagesModel.add(pageModel);
					}
					articleModel.setPagesModel(pagesModel);
					articleModel.setArticleTitle(article.getTitle());
					articleModel.setGap(_stackBarDescription.getArticleGap());
					dataStackBar.add(articleModel);
				}
			}
			
			setData(dataStackBar);
		}
	}
	
	public StackBarDescription getStackBarDescription()
	{
		return _stackBarDescription;
	}
	
	private void setData(List<StackBarArticleModel> dataArticles)
	{
		// The overlay's targets are reset to just the pager before the data is swapped.
		_eventWell.clearViewsToReceiveEvents();
		_eventWell.addViewToReceiveEvents(_pager);
		_dataArticles.clear();
		_dataArticles.addAll(dataArticles);
		_adapterArticles.notifyDataSetChanged();
	}
	
	protected void runAnimationIn(int finalHeight)
	{
		if (_animIn.isAnimationRunning())
			_animIn.stopAnimation();
		
		// Both animated values run from the current height to the target; only values[0] is used,
		// in onAnimationMultipleChanged.
		_animIn.startAnimation(getHeight(), finalHeight, getHeight(), finalHeight, ANIMATION_TIME);		
	}
	
	protected void runAnimationFullScreenIn(int finalHeight)
	{
		if (_animFullScreenIn.isAnimationRunning())
			_animFullScreenIn.stopAnimation();
		
		_animFullScreenIn.startAnimation(getHeight(), finalHeight, getHeight(), finalHeight, ANIMATION_TIME);		
	}
	
	protected void runAnimationOut(int currentHeight)
	{
		if (_animOut.isAnimationRunning())
			_animOut.stopAnimation();
		
		_animOut.startAnimation(currentHeight, 0.0f, currentHeight, 0.0f, ANIMATION_TIME);
	}
	
	public void setTopMargin(int height)
	{
		// Top padding is included in the expanded height, since expand adds getPaddingTop to its
		// target.
		setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
	}
	
	public void setPosition(int indexArticle,int indexPage)
	{
		// Pager pages are articles, so the article index picks the page; the page index is passed
		// to the item only if its view exists and is a PagedArticleItem.
		_pager.scrollToPage(indexArticle);
		
		View v = _pager.getViewByIndex(indexArticle);
		
		if(null != v  && v instanceof PagedArticleItem)
			((PagedArticleItem)v).setPosition(indexPage);
	}
	
	public boolean isFullScreenExpanded() {
		return _isFullScreenExpanded;
	}
	
	public boolean isExpanded()
	{
		return _isExpanded || _isFullScreenExpanded;
	}
	
	public boolean isCollapsed()
	{
		return _isCollapsed;
	}
	
	public void toggleDisplay()
	{
		// Mid-animation all flags are false, so a toggle then does nothing.
		if (_isExpanded || _isFullScreenExpanded)
			collapse();
		else if(_isCollapsed)
			expand();
	}
	
	public void toggleFullScreenDisplay() {
		// Acts only in a settled expanded or full-screen state.
		if (_isExpanded) 
			expandToFullScreen();
		else if (_isFullScreenExpanded)
			expand();
	}
	
	public void expand()
	{
		// After collapsing from full screen, expand goes back to full screen once and clears the
		// record.
		if (_isFullScreenExpandedBackup) {
			_isFullScreenExpandedBackup = false;
			
			expandToFullScreen();
		}
		else {
			if (this.getLayoutParams() != null) {
				
				// Starts only from collapsed or full screen, with no expand animation running;
				// layout params are required because updateHeight writes into them.
				if ((_isCollapsed || _isFullScreenExpanded) && 
						(_animIn == null || !_animIn.isAnimationRunning())) {
					_isCollapsed = false;
					_isFullScreenExpanded = false;
					_pagerIndicator.displayButtonSize(true);
					
					// Target height is top padding + article height + indicator fixed height +
					// page gap, e.g. 20 + 200 + 40 + 10 = 270.
					runAnimationIn(getPaddingTop() + _stackBarDescription.getArticleHeight()+_pagerIndicator.getHeightFixed()+_stackBarDescription.getPageGap());
				}
			}
		}
	}
	
	public void expandToFullScreen() {
		if (this.getLayoutParams() != null) {
			if ((_isCollapsed || _isExpanded) && 
					(_animFullScreenIn == null || !_animFullScreenIn.isAnimationRunning())) {
				
				_isExpanded = false;
				_isCollapsed = false;
				_pagerIndicator.displayButtonSize(false);
				
				Rect rect = new Rect();
				// The context is cast to Activity; full-screen height is the bottom of the
				// window's visible frame plus one.
				Window window = ((Activity)getContext()).getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				
				runAnimationFullScreenIn(rect.bottom + 1);
			}
		}
	}
	
	public void collapse()
	{
		if (this.getLayoutParams() != null && (_isExpanded || _isFullScreenExpanded))
		{
			if (_animOut == null || !_animOut.isAnimationRunning() ) 
			{
				if (_isFullScreenExpanded)
					_isFullScreenExpandedBackup = true;
				
				_isExpanded = false;
				_isFullScreenExpanded = false;
				
				// Shrinks from the current layout-param height down to 0.
				runAnimationOut(getLayoutParams().height);
			}
		}
	}
	
	public void invalidateChildModel() 
	{
		for (int i = 0; i < _pager.getChildCount(); i++) {
			// Every pager child is cast to PagedArticleItem; any other child type throws
			// ClassCastException.
			PagedArticleItem articleItem = (PagedArticleItem)_pager.getChildAt(i);
			articleItem.invalidateModel();
		}
	}
	
	private void updateHeight(int height)
	{
		ViewGroup.LayoutParams params = this.getLayoutParams();
		// Each animation step changes the height and requests a new layout.
		params.height = height;
		requestLayout();
	}
	
	protected void updateIndicator()
	{
		//Update the pagerIndicator
		List<IndicatorModel> dataIndicator = new ArrayList<IndicatorModel>();
		for (int i = 0; i < _pager.getChildCount(); i++) {
			
			PagedArticleItem item = (PagedArticleItem)_pager.getChildAt(i);
			
			//Calculate positionX
			int x = item.getLeft() + item.getPager().getLeft() + item.getPaddingLeft();
			int width = item.getPager().getWidth();
			
			IndicatorModel model = new IndicatorModel();
			model.setArticleTitle(item.getModel().getArticleTitle());
			model.setX(x);
			model.setWidth(width);
			model.setArticleModel(item.getModel());
			
			dataIndicator.add(model);
		}
		
		_pagerIndicator.update(dataIndicator);
	}
	
	/**
	 * @param listener set the OnClickStackBarListener on the StackBar click listener
	 */
	public void setOnClickStackBarListener(OnClickStackBarListener listener)
	{
		_onClickStackBarListener = listener;
	}
	
	/**
	 * @return the OnClickStackBarListener on the StackBar click listener
	 */
	public final OnClickStackBarListener getOnClickStackBarListener()
	{
		return _onClickStackBarListener;
	}
	
	protected void performOnClick(final View view, final int articleIndex, final int pageIndex)
	{
		if(_onClickStackBarListener != null)
		{
			// The listener is called later from the view's message queue, not during the click
			// handling that triggered it.
			this.post(new Runnable() {
				
				@Override
				public void run() {
					_onClickStackBarListener.onPagedItemClick(view, articleIndex, pageIndex);
				}
			});
		}
	}
	
	//------------------------------------------------------------------------------------------
	// OnPagedViewChangeListener methods
	//------------------------------------------------------------------------------------------

	@Override
	public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
		
		updateIndicator();
		
	}	

	@Override
	public void onStartTracking(PagedView pagedView) {
		
	}
	
	@Override
	public void onStopTracking(PagedView pagedView) {
		
	}
	
	//------------------------------------------------------------------------------------------
	// OnClickListener method
	//------------------------------------------------------------------------------------------
	
	@Override
	public void onClick(View v) 
	{
		// An article-model tag scrolls to the article index of its first page, so that model needs
		// at least one page; any other tag is compared with the full-screen action string.
		if(v.getTag() instanceof StackBarArticleModel)
			_pager.smoothScrollToPage(((StackBarArticleModel)v.getTag()).getPagesModel().get(0).getArticleIndex());
		else if (v.getTag().equals("ActionFullScreenExpand"))
			toggleFullScreenDisplay();
	}

	
	//------------------------------------------------------------------------------------------
	// AnimationMultipleListener methods
	//------------------------------------------------------------------------------------------
	
	@Override
	public void onAnimationMultipleStarted(Object sender)
	{
	}
	
	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values)
	{
		// values[0] carries the animated height.
		updateHeight((int)values[0]);
	}
	
	@Override
	public void onAnimationMultipleEnded(Object sender)
	{
		// The sender tells which animation finished, and only then is its target state flag set.
		if (sender == _animIn)
			_isExpanded = true;
		else if (sender == _animOut)
			_isCollapsed = true;
		else if (sender == _animFullScreenIn)
			_isFullScreenExpanded = true;
		
		updateIndicator();
	}
	
	@Override
	public void onAnimationMultipleStopped(Object sender)
	{
	}
}
