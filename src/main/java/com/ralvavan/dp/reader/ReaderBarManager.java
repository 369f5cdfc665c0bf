/*
 * Decides which reader bars are attached to or shown in one FrameLayout: the menu bar, a bottom
 * strip holding a download-progress indicator and the browse bar, sliding search, annotation, TOC,
 * side-toolbar and debug panels, and the guided-navigation and detector bars. Requests come from
 * public methods, from the glasspane feature callbacks and from the two guided-navigation
 * adapters, and each one goes to the current BarState object. That object holds the visibility
 * flags and switches to another state through setState, which then runs updateView to attach,
 * detach, show or hide the real views so they match the flags. A delayed HIDE_BAR message hides
 * the menu and browse bars 3000 ms after the last restart of the timer. The constructor must run
 * buildUI before the first setState, because updateView and the state objects use the views that
 * buildUI creates.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.ButtonCode;
import com.ralvavan.dp.reader.glasspane.DebugBar;
import com.ralvavan.dp.reader.gui.browsebar.AnnotationBarOld;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.DebugBarOld;
import com.ralvavan.dp.reader.gui.browsebar.SearchBarOld;
import com.ralvavan.dp.reader.gui.browsebar.SideToolbarBarOld;
import com.ralvavan.dp.reader.gui.browsebar.TocBarOld;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentStatus;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Acts on glasspane feature requests, on reflow menu-bar height queries and on go-to-page
 * notifications. The HIDE_BAR handler is an anonymous inner class, so it holds a reference to this
 * manager.
 */
@Deprecated
@SuppressLint("HandlerLeak")
public class ReaderBarManager implements OnGlasspaneChangeRequest, ReflowButtonMenuBar.BarManager,
		ReaderGlobalListener.OnGoToPageInArticleListener {

	/**
	 * Height in dips. buildUI converts it to pixels for the shared layout params of the navigation
	 * bar and the detector bar.
	 */
	public static final int NAVIGATION_BAR_HEIGHT = 55;
	/**
	 * Created in every buildUI run, but attached to _barLayout only when updateView first shows
	 * it.
	 */
	private AnnotationBarOld _annotationBarOld;
	private BrowseBar _browseBar;
	private FrameLayout _barLayout;
	private AVEDocument _aveDoc;
	private ReaderActivity _controller;
	private RMDetectorBar _rmDetectorBar;
	private MenuBar _menuBar;
	/**
	 * Vertical container docked to the bottom. It holds the progress strip and, when present, the
	 * browse bar. updateView attaches and detaches it as one unit.
	 */
	private RemoveableLinearLayout _bottomLinearLayout;
	private RMNavigationBar _rmNavigationBar;
    /**
     * Created in every buildUI run and added to _barLayout lazily, the first time the search flag
     * is set.
     */
    private SearchBarOld _searchBar;
	/**
	 * Computed once in buildUI. It is true only when the best layout has a browse-bar description
	 * that is not a StackBarDescription. Several checks require it together with a non-null
	 * _browseBar.
	 */
	private boolean _isBrowseBarDisplayed;
	private LinearLayout _linearLayoutProgressBar;
	private ProgressBar _progressiveDownloadProgressBar;
	private TextView _progressTextView;
    /**
     * Exists only when the document has a TOC with at least one child, so every use checks it for
     * null.
     */
    private TocBarOld _tocBar;
    private DebugBarOld _debugBar;
    private SideToolbarBarOld _sideToolbarBar;

    /**
     * Adapters exposed through getRMBarManagerListener and getDetectorBarManagerListener. They let
     * the guided-navigation side drive the navigation bar and the detector bar.
     */
    private RMBarManagerListener _rmBarManagerListener = new RMBarManagerListener();
	private DetectorBarManagerListener _detectorBarManagerListener= new DetectorBarManagerListener();
	/**
	 * The current state. Only setState replaces it, but the slide listeners in buildUI also write
	 * its flags directly.
	 */
	private BarState _state;
	/**
	 * When a HIDE_BAR message arrives and a browse bar exists, it first reports the browse bar's
	 * display state to the browse-bar listener. It then hides the menu and browse bars if the
	 * Hideable allows it. Otherwise it posts a new 3000 ms timeout, so the check repeats until
	 * hiding is allowed. setHideableCondition must be called before the first message fires.
	 * Without a browse bar the message does nothing.
	 */
	private Handler _hideMenuBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == HIDE_BAR && _browseBar != null) {
				_browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(_browseBar.getDisplayStateType());
				if (_hideListener.isHideable()) {
					hideMenuBrowseBar();
				} else {
					sendMenuBrowseBarDisplayTimeout();
				}
			}
		}
	};
	private Hideable _hideListener;
	private Handler _handler;
	/**
	 * Delay in milliseconds, used by sendMenuBrowseBarDisplayTimeout and by the menu-bar touch
	 * listener.
	 */
	private static final int HIDE_BAR_DELAY = 3000;
	private static final int HIDE_BOOKMARK_BAR_DELAY = 2000;// 2sc
	private static final long SHOW_BOOKMARK_BAR_DELAY = 1000;
	/**
	 * The what-code of the auto-hide message. It is removed before each repost, so at most one is
	 * pending.
	 */
	private static final int HIDE_BAR = 0;
	private Runnable _showBookmarkOnPageScrolledRunnable;
	private Runnable _showBookmarkOnPageSelectedRunnable;
	private boolean _isScreenChanged;
	private boolean _isScrolling;

    /**
     * State with every bar hidden. Showing the navigation bar, the detector bar or the menu/browse
     * bars switches state and records this one as previous. Each state object is created once per
     * manager and its flags persist, so a flag set here, such as the search flag, stays set the
     * next time this state is entered.
     */
    private final BarState NoneBarState = new BarState(this) {

		{
			_isMenuBarVisible = false;
			_isBrowseBarVisible = false;
			_isNavBarVisible = false;
			_isDetectorBarVisible = false;
			_isTocBarVisible = false;
			_isSearchBarVisible = false;
			_isSideToolbarVisible = false;
			_isDebugBarVisible = false;
			_isAnnotationBarVisible = false;
		}

		@Override
		public void showNavBar()
		{
			setState(NavigationBarState);

		}

		@Override
		public void showSearch()
		{
			// hideTOC and hideDebug are the inherited no-ops here, because this state never shows
			// those panels.
			hideTOC();
			hideDebug();
			// The state does not change, so search can open while no menu bar is shown. The
			// caller's updateView then slides the panel in.
			_isSearchBarVisible = true;
			removeDisplayTimeout();
		}

		@Override
		public void toggleMenuBrowseBar() {
			showMenuBrowseBar();
		}

		@Override
		public void showMenuBrowseBar() {
			setState(MenuBrowseBarState);
		}

		@Override
		public void showDetectorBar() {
			setState(DetectorBarState);

		}
	};

    /**
     * Menu bar and browse bar shown together. It is the only state that handles the TOC, debug,
     * annotation and side-toolbar requests, so those panels can open only while the menus are up.
     * Opening a panel stops the auto-hide timer, and closing one restarts it.
     */
    private final BarState MenuBrowseBarState = new BarState(this)
	{
		{
			_isMenuBarVisible = true;
			_isBrowseBarVisible = true;
			_isNavBarVisible = false;
			_isDetectorBarVisible = false;
			_isTocBarVisible = false;
			_isSearchBarVisible = false;
			_isSideToolbarVisible = false;
			_isDebugBarVisible = false;
			_isAnnotationBarVisible = false;
		}

		@Override
		public void toggleMenuBrowseBar()
		{
			hideMenuBrowseBar();
		}

		@Override
		public void showNavBar()
		{
			setState(NavigationBarState);
		}

		// Menus stay up. The navigation bar is only dropped as the return target, so a later
		// hideMenuBrowseBar goes to NoneBarState instead.
		@Override
		public void hideNavBar()
		{
			if (_previousState == NavigationBarState)
			{
				_previousState = null;
			}
		}

		@Override
		public void showDetectorBar()
		{
			setState(DetectorBarState);
		}

		@Override
		public void hideDetectorBar()
		{
			if (_previousState == DetectorBarState)
			{
				_previousState = null;
			}
		}

		// Closes TOC and search first, then returns to the state the menus were opened from if
		// that was a guided bar. Example: in NavigationBarState, showMenuBrowseBar records
		// NavigationBarState as previous, and hiding the menus goes back to it. The inner setState
		// then records this state as NavigationBarState's previous.
		@Override
		public void hideMenuBrowseBar()
		{
			hideTOC();
			hideSearch();
			if (_previousState == DetectorBarState || _previousState == NavigationBarState)
			{
				setState(_previousState);
			}
			else
			{
				setState(NoneBarState);
			}
		}
		// Clears TOC, search and debug before leaving, so those flags are not still set the next
		// time the menus open.
		@Override
		public void hideAllBars()
		{
			hideTOC();
			hideSearch();
			hideDebug();
			setState(NoneBarState);
		}

		@Override
		public void showTOC()
		{
			hideSearch();
			hideDebug();
			_isTocBarVisible = true;
			removeDisplayTimeout();
		}

		@Override
		public void hideTOC()
		{
			_isTocBarVisible = false;
			sendMenuBrowseBarDisplayTimeout();
		}

		@Override
		public void showSearch()
		{
			hideTOC();
			hideDebug();
			_isSearchBarVisible = true;
			removeDisplayTimeout();
		}

		// Hides the TOC but not search. The annotation panel's slide listener clears the search
		// flag once the panel is shown.
		@Override
		public void showAnnotation()
		{
			hideTOC();
			_isAnnotationBarVisible = true;
			removeDisplayTimeout();

		}

		@Override
		public void hideAnnotation()
		{
			_isAnnotationBarVisible = false;
			if (_annotationBarOld != null) {
				_annotationBarOld.hide();
			}
			sendMenuBrowseBarDisplayTimeout();
		}

		// Calls hide() on the panel directly as well as clearing the flag, so the panel closes
		// even before updateView runs.
		@Override
		public void hideSearch()
		{
			_isSearchBarVisible = false;
			if (_searchBar !=null) _searchBar.hide();
			sendMenuBrowseBarDisplayTimeout();
		}

		// Only sets the flag. The caller's updateView slides the side toolbar in or out.
		@Override
		public void showSideToolbar()
		{
			_isSideToolbarVisible = true;
		}

		@Override
		public void hideSideToolbar()
		{
			_isSideToolbarVisible = false;
		}

		@Override
		public void showDebug()
		{
			hideTOC();
			hideSearch();
			_isDebugBarVisible = true;
			removeDisplayTimeout();
		}

		@Override
		public void hideDebug()
		{
			_isDebugBarVisible = false;
			sendMenuBrowseBarDisplayTimeout();
		}
	};

    /**
     * Only the guided-navigation bar is shown. Hiding it, or hiding all bars, goes to
     * NoneBarState. Opening the menus or the detector bar records this state as the place to
     * return to.
     */
    private final BarState NavigationBarState = new BarState(this) {
		{
			_isMenuBarVisible = false;
			_isBrowseBarVisible = false;
			_isDetectorBarVisible = false;
			_isNavBarVisible = true;
			_isTocBarVisible = false;
			_isSearchBarVisible = false;
			_isSideToolbarVisible = false;
			_isAnnotationBarVisible = false;
		}

		@Override
		public void toggleMenuBrowseBar() {
			showMenuBrowseBar();
		}

		@Override
		public void showMenuBrowseBar() {
			setState(MenuBrowseBarState);
		}

		@Override
		public void showDetectorBar() {
			setState(DetectorBarState);

		}

		@Override
		public void hideNavBar()
		{
			setState(NoneBarState);

		}

		@Override
		public void hideAllBars()
		{
			setState(NoneBarState);
		}
	};

    /**
     * Only the detector bar is shown. Transitions mirror NavigationBarState, with hideDetectorBar
     * leading to NoneBarState.
     */
    private final BarState DetectorBarState = new BarState(this) {
		{
			_isMenuBarVisible = false;
			_isBrowseBarVisible = false;
			_isNavBarVisible = false;
			_isDetectorBarVisible = true;
			_isTocBarVisible = false;
			_isSearchBarVisible = false;
			_isSideToolbarVisible = false;
			_isAnnotationBarVisible = false;
		}

		@Override
		public void showNavBar()
		{
			setState(NavigationBarState);

		}

		@Override
		public void toggleMenuBrowseBar() {
			showMenuBrowseBar();
		}

		@Override
		public void showMenuBrowseBar() {
			setState(MenuBrowseBarState);
		}

		@Override
		public void hideDetectorBar()
		{
			setState(NoneBarState);

		}

		@Override
		public void hideAllBars()
		{
			setState(NoneBarState);
		}
	};

	/**
	 * Only the side-toolbar flag is set. Its transitions follow those of the guided-bar states.
	 */
	@SuppressWarnings("unused")
	private final BarState SideToolbarState = new BarState(this) {
		{
			_isMenuBarVisible = false;
			_isBrowseBarVisible = false;
			_isNavBarVisible = false;
			_isDetectorBarVisible = false;
			_isTocBarVisible = false;
			_isSearchBarVisible = false;
			_isSideToolbarVisible = true;
		}

		@Override
		public void showNavBar()
		{
			setState(NavigationBarState);

		}

		@Override
		public void toggleMenuBrowseBar() {
			showMenuBrowseBar();
		}

		@Override
		public void showMenuBrowseBar() {
			setState(MenuBrowseBarState);
		}

		@Override
		public void hideDetectorBar()
		{
			setState(NoneBarState);
		}

		@Override
		public void hideAllBars()
		{
			setState(NoneBarState);
		}
	};


	/**
	 * The order is fixed. The handler and the views are created first, NoneBarState then brings
	 * the view tree into line with an all-hidden state, and only afterwards is the manager
	 * registered to receive glasspane requests.
	 */
	public ReaderBarManager(ReaderActivity controller, FrameLayout barLayout, AVEDocument aveDoc)
	{
		this._controller = controller;
		this._barLayout = barLayout;
		this._aveDoc = aveDoc;
		_handler = SafeHandler.getInstance().createHandler();
		buildUI();
		setState(NoneBarState);
		DispatchListenersManager.getInstance().addListener(OnGlasspaneChangeRequest.class, this);
	}

	@SuppressLint("NewApi")
	protected void buildUI() {
		// Example: a best layout whose browse bar is a StackBarDescription gives false, so no
		// BrowseBar is created and the browse-bar branches of updateView are skipped.
		_isBrowseBarDisplayed = _aveDoc.getBestLayout(_controller).getBrowseBar() != null && !(_aveDoc.getBestLayout(_controller).getBrowseBar() instanceof StackBarDescription);

		// One params object is shared by the navigation bar and the detector bar. Both are docked
		// to the bottom at NAVIGATION_BAR_HEIGHT dips.
		FrameLayout.LayoutParams paramsNavBar = new    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(NAVIGATION_BAR_HEIGHT));
		paramsNavBar.gravity = Gravity.BOTTOM;
		FrameLayout.LayoutParams paramsBottomLinearLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		_bottomLinearLayout = new RemoveableLinearLayout(_controller);
		_bottomLinearLayout.setLayoutParams(paramsBottomLinearLayout);
		_bottomLinearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams paramsRelativeLayoutProgressBar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsRelativeLayoutProgressBar.gravity = Gravity.RIGHT;
		// setMargins takes raw pixels, so these margins do not scale with screen density, unlike
		// the sizes converted from dips.
		paramsRelativeLayoutProgressBar.setMargins(0, 0, 10, 10);

		LinearLayout.LayoutParams paramsProgressBar = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(80), Pixels.convertDipsToPixels(8));
		paramsProgressBar.gravity = Gravity.CENTER;

		_linearLayoutProgressBar = new LinearLayout(_controller);
		// The same params object is already referenced and is applied at 472, so these margins
		// take effect.
		paramsProgressBar.setMargins(15, 7, 5, 7);
		_linearLayoutProgressBar.setBackgroundResource(R.drawable.afdpreader_background_progress_bar);
		_linearLayoutProgressBar.setLayoutParams(paramsRelativeLayoutProgressBar);
		_linearLayoutProgressBar.setOrientation(LinearLayout.HORIZONTAL);

		_progressiveDownloadProgressBar = new ProgressBar(_controller, null, android.R.attr.progressBarStyleHorizontal);  
		// With a maximum of 100, the progress events map directly to percent. A value of 42 gives
		// the text "42%" and fills 42/100 of the bar.
		_progressiveDownloadProgressBar.setMax(100);

		_progressiveDownloadProgressBar.setProgressDrawable(_controller.getResources().getDrawable(R.drawable.afdpreader_progressbar)); 
		_progressiveDownloadProgressBar.setLayoutParams(paramsProgressBar);

		LinearLayout.LayoutParams paramsTextProgressBar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		_progressTextView = new TextView(_controller);
		_progressTextView.setLayoutParams(paramsTextProgressBar);
		_progressTextView.setTypeface(null, Typeface.BOLD);
		_progressTextView.setTextColor(Color.WHITE);
		// Margins and gravity set after setLayoutParams still apply, because the view holds the
		// same params object and has not yet been laid out.
		paramsTextProgressBar.setMargins(15, 7, 15, 7);
		paramsTextProgressBar.gravity = Gravity.CENTER;

		// The strip shows only while document resources are not yet available. The
		// RESOURCESAVAILABLE listener keeps that rule after start-up.
		_linearLayoutProgressBar.setVisibility(_aveDoc.getDocumentStatus().isResourcesAvailable()?View.GONE:View.VISIBLE);
		_linearLayoutProgressBar.addView(_progressiveDownloadProgressBar);
		_linearLayoutProgressBar.addView(_progressTextView);


		_aveDoc.getDocumentStatus().addPropertyChangeListener(AVEDocumentStatus.Properties.RESOURCESPROGRESS.toString(), new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// The new value must be an Integer, because the cast would fail on any other type.
				_progressTextView.setText(((Integer)event.getNewValue() + "%"));
				_progressiveDownloadProgressBar.setProgress(((Integer)event.getNewValue()).intValue());
			}
		});

		_aveDoc.getDocumentStatus().addPropertyChangeListener(AVEDocumentStatus.Properties.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// The new value must be a non-null Boolean, because the if statement unboxes it.
				Boolean isAvailable = (Boolean) event.getNewValue();
				if (isAvailable){
					_linearLayoutProgressBar.setVisibility(View.GONE);
				} else {
					_linearLayoutProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});

		_bottomLinearLayout.addView(_linearLayoutProgressBar, paramsRelativeLayoutProgressBar);
		//Get item description from document
		List<MenuBarItemDescription> menuItems = _aveDoc.getMenuBar().getItems();
		//Choose an adequate layout
		MenuBar.LayoutType layoutType = getLayoutToUse(menuItems.size());

		// Documents that describe a side toolbar get no menu bar, and most later uses check
		// _menuBar for null.
		if (_aveDoc.getSideToolbarDescription() == null) {
			_menuBar = new MenuBar(_controller, layoutType,
					_aveDoc.getMenuBar() == null ? MenuBarDescription.getDefaultMenubar(_controller, _aveDoc) : _aveDoc.getMenuBar(),
							_controller, _controller, _aveDoc.isRightToLeftMode());

			// An empty click listener still makes the bar clickable, so taps on it are consumed
			// rather than reaching views beneath.
			_menuBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// Every touch on the menu bar restarts the 3000 ms auto-hide window. Returning false
			// leaves normal touch handling untouched.
			_menuBar.setOnActivityListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					_hideMenuBarHandler.removeMessages(HIDE_BAR);
					_hideMenuBarHandler.sendEmptyMessageDelayed(HIDE_BAR, HIDE_BAR_DELAY);
					return false;
				}
			});

			_menuBar.setLayoutParams(_menuBar.createLayoutParams());

			FrameLayout.LayoutParams paramsLinearLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsLinearLayout.gravity = Gravity.BOTTOM;
		}

		// Added after the progress strip, so in the vertical container the browse bar sits below
		// it.
		if (_isBrowseBarDisplayed) {
			_browseBar = BrowseBar.createBrowseBarFromDescription(_controller, _aveDoc, _aveDoc.isRightToLeftMode());
			_browseBar.setLayoutParams(_browseBar.createLayoutParams());
			_browseBar.setBrowseBarListener(_controller);
			_bottomLinearLayout.addView(_browseBar);
		}
		// The menu and browse bars are built above, so their layout heights can serve as top and
		// bottom margins, keeping the panel between them. A missing bar adds no margin. The
		// content ratio is 0.7 on phones and 0.5 on other devices.
		this._searchBar = new SearchBarOld(_controller, _aveDoc, _controller)
		{
			{
				this.setContentSizeRatio(DeviceUtils.isPhone(getContext()) ? 0.7f : 0.5f, 1);
				this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				FrameLayout.LayoutParams paramsViewGroup = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				int menuBarHeight = 0;
				int browseBarHeight =0;
				if(ReaderBarManager.this._menuBar!=null){
					menuBarHeight = ReaderBarManager.this._menuBar.getLayoutParams().height;
				}
				if (ReaderBarManager.this._browseBar!=null) {
					browseBarHeight = ReaderBarManager.this._browseBar.getLayoutParams().height;
				}
				paramsViewGroup.setMargins(0, menuBarHeight, 0, browseBarHeight);
				this.setLayoutParams(paramsViewGroup);
				addStateChangedListener(new SlidingView.Listener()
				{
					@Override
					public void onSlidingViewStateChanged(boolean shown)
					{
						// Writes to whatever state is current when the slide ends. Showing search
						// clears the annotation and TOC flags, then updateView hides those panels.
						ReaderBarManager.this._state._isSearchBarVisible = shown;
						if (ReaderBarManager.this._state._isSearchBarVisible){
							ReaderBarManager.this._state._isAnnotationBarVisible =false;
							ReaderBarManager.this._state._isTocBarVisible =false;
						}
						ReaderBarManager.this.updateView();
					}
				});
			}
		};
		
		this._annotationBarOld = new AnnotationBarOld(_controller, _aveDoc,_controller)  {
			{
				// Any touch inside the annotation panel stops the auto-hide timer, so the menus
				// stay while the user works in it.
				addOnInterceptTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ReaderBarManager.this.removeDisplayTimeout();
						return false;
					}
				});

				// 0.8 of the width on phones and 0.6 on other devices. Margins come from the bar
				// heights, as for search.
				this.setContentSizeRatio(DeviceUtils.isPhone(getContext()) ? 0.8f : 0.6f, 1);
				FrameLayout.LayoutParams paramsViewGroup = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				int menuBarHeight = 0;
				int browseBarHeight =0;
				if(ReaderBarManager.this._menuBar!=null){
					menuBarHeight = ReaderBarManager.this._menuBar.getLayoutParams().height;
				}
				if (ReaderBarManager.this._browseBar!=null) {
					browseBarHeight = ReaderBarManager.this._browseBar.getLayoutParams().height;
				}
				paramsViewGroup.setMargins(0, menuBarHeight, 0, browseBarHeight);
				this.setLayoutParams(paramsViewGroup);
				addStateChangedListener(new SlidingView.Listener()
				{
					@Override
					public void onSlidingViewStateChanged(boolean shown)
					{
						ReaderBarManager.this._state._isAnnotationBarVisible = shown;
						if (ReaderBarManager.this._state._isAnnotationBarVisible){
							ReaderBarManager.this._state._isSearchBarVisible = false;
							ReaderBarManager.this._state._isTocBarVisible = false;
						}
						ReaderBarManager.this.updateView();
					}
				});
			}
		};

		if (this._aveDoc.getTocContent() != null && this._aveDoc.getTocContent().getChildren().size() > 0) {
			this._tocBar = new TocBarOld(this._controller, this._aveDoc, this._controller) {
				{
					this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					// Top padding equals the menu-bar height, or 0 without a menu bar, so the list
					// starts below the menu bar.
					this.setPadding(0, (ReaderBarManager.this._menuBar != null ? ReaderBarManager.this._menuBar.getLayoutParams().height : 0), 0, 0);
					setBackgroundFromDescription(ReaderBarManager.this._aveDoc.getMenuBar());
					this.addStateChangedListener(new SlidingView.Listener()
					{
						@Override
						public void onSlidingViewStateChanged(boolean shown) {
							// Because of this check, a slide started by updateView, where the flag
							// already matches, does not start another updateView.
							if (shown != ReaderBarManager.this._state._isTocBarVisible) {
								ReaderBarManager.this._state._isTocBarVisible = shown;
								if (ReaderBarManager.this._state._isTocBarVisible) {
									ReaderBarManager.this._state._isSearchBarVisible = false;
									ReaderBarManager.this._state._isAnnotationBarVisible=false;
								}
								ReaderBarManager.this.updateView();
							}
						}
					});
				}
			};
			// Unlike search and annotation, the TOC is attached at once and only slid in or out
			// afterwards.
			this._barLayout.addView(this._tocBar);
		}

		if (this._aveDoc.getSideToolbarDescription() != null) {
			this._sideToolbarBar = new SideToolbarBarOld(this._controller, this._aveDoc, this._controller.getReaderView()) {
				{
					this.addStateChangedListener(new SlidingView.Listener()
					{
						@Override
						public void onSlidingViewStateChanged(boolean shown) {
							// Closing the side toolbar goes straight to NoneBarState through the
							// outer setState, which does not record a previous state.
							if (!shown)
								ReaderBarManager.this.setState(NoneBarState);
						}
					});
				}
			};
			this._sideToolbarBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this._barLayout.addView(this._sideToolbarBar);
		}
		if (ReaderConstants.DEBUG_BAR) {
			DebugBar.DebugView.initAdapter(_controller, _aveDoc.getIssueId(), _aveDoc, _controller.getReaderView(), -1);
			this._debugBar = new DebugBarOld(this._controller);

			this._debugBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (this._menuBar != null) {
				this._debugBar.setPadding(0, this._menuBar.getLayoutParams().height, 0, 0);
			}
			this._barLayout.addView(this._debugBar);
		}

		// The navigation bar and the detector bar are created detached. updateView attaches them
		// when their flags are set.
		_rmNavigationBar = new RMNavigationBar(_controller);
		_rmNavigationBar.setLayoutParams(paramsNavBar);
		_rmNavigationBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		_rmDetectorBar = new RMDetectorBar(_controller);
		_rmDetectorBar.setLayoutParams(paramsNavBar);


	}

	public RMBarManagerListener getRMBarManagerListener(){
		return _rmBarManagerListener ;
	}

	public DetectorBarManagerListener getDetectorBarManagerListener() {
		return _detectorBarManagerListener;
	}

	/**
	 * Choose an adequate layout to display (phone / tablet)
	 * **/
	private MenuBar.LayoutType getLayoutToUse(int numberOfItems) {
		// Non-phone devices always get DEFAULT_LAYOUT. On a phone with exactly 4 items the result
		// stays PHONE_LAYOUT, because the dropdown needs more than 4 items.
		MenuBar.LayoutType result = MenuBar.LayoutType.DEFAULT_LAYOUT;
		if (DeviceUtils.getDeviceType(_controller) == DeviceUtils.DeviceType.PHONE) {
			result = MenuBar.LayoutType.PHONE_LAYOUT;
			if(_aveDoc.isAvailableVLayout() && numberOfItems > 4) {
				result = MenuBar.LayoutType.PHONE_DROPDOWN;
			}
		}
		return result;
	}

	/**
	 * The auto-hide handler asks this listener each time it fires.
	 */
	public void setHideableCondition(Hideable listener) {
		_hideListener = listener;
	}

	public void setLastBarTypeToNone() {
		// Clears where the current state would return to. After this, hideMenuBrowseBar from
		// MenuBrowseBarState goes to NoneBarState.
		_state._previousState = null;
	}

	/**
	 * Informs article changes
	 * @param indexArticle
	 */
	public void setArticleIndex(int indexArticle) {
		// The browse bar is told only when it is displayed. The menu bar is told whenever one was
		// built.
		if (_isBrowseBarDisplayed) {
			_browseBar.isAtArticle(indexArticle);
		}

		if (_menuBar!= null) {
			_menuBar.isAtArticle(indexArticle);
		}
	}

	public int getHeightMenuBar() {
		// Taken from the document's menu-bar description in dips, converted to pixels, so it holds
		// even when no MenuBar view was built.
		return Pixels.convertDipsToPixels(_aveDoc.getMenuBar().getHeight());
	}

	/**
	 * Show or hide the bars
	 */
	public void showMenuAndBrowseBar(boolean visibility) {
		// The unbraced if covers only the show/hide choice. While any bar is animating, the
		// request is dropped, but the browse-bar listener is still told the current display state
		// below.
		if (!isRunningAnimation())
			if (visibility) {
				_state.showMenuBrowseBar();
			} else {
				_state.hideMenuBrowseBar();
			}

		if (_browseBar != null) {

			_browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(_browseBar.getDisplayStateType());
		}
	}

	public void toggleMenuBrowseBar() {
		// Menu bars described as always visible ignore toggles entirely, including the listener
		// notification.
		if (!_aveDoc.getMenuBar().isAlwaysVisible()) {
			if (!isRunningAnimation())
				_state.toggleMenuBrowseBar();

			if (_browseBar != null) {

				_browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(_browseBar.getDisplayStateType());
			}
		}
	}

	public void hideMenuBrowseBar() {
		if (!isRunningAnimation())
			_state.hideMenuBrowseBar();

		if (_browseBar != null) {
			_browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(_browseBar.getDisplayStateType());
			// Hiding also dismisses any open browse-bar popup, even when the state change was
			// skipped because of an animation.
			_browseBar.dismissPopup();
		}
	}

	protected boolean isRunningAnimation() {

		// Any ADDING or REMOVING state counts. A missing menu bar counts as idle, but an expected
		// browse bar that is missing counts as animating, which blocks state changes guarded by
		// this method.
		DisplayStateType detectorStateType = _rmDetectorBar.getDisplayStateType();
		DisplayStateType navigationStateType = _rmNavigationBar.getDisplayStateType();
		DisplayStateType menuStateType = _menuBar != null ? _menuBar.getDisplayStateType() : null;
		DisplayStateType browseStateType = _browseBar != null ? _browseBar.getDisplayStateType() : null;

		return (detectorStateType == DisplayStateType.REMOVING || detectorStateType == DisplayStateType.ADDING)
				|| (navigationStateType == DisplayStateType.REMOVING || navigationStateType == DisplayStateType.ADDING)
				|| (menuStateType == DisplayStateType.REMOVING || menuStateType == DisplayStateType.ADDING)
				|| (_isBrowseBarDisplayed && (_browseBar == null || browseStateType == DisplayStateType.REMOVING))
				|| (_isBrowseBarDisplayed && (_browseBar == null || browseStateType == DisplayStateType.ADDING));
	}

	public boolean isBrowseBarRemoved() {
		// Counts as removed when there is no browse bar, when it is not meant to be displayed, or
		// when its state is REMOVED.
		return _browseBar == null || !_isBrowseBarDisplayed || _browseBar.getDisplayStateType() == DisplayStateType.REMOVED;
	}

	public boolean isBrowseBarAdded() {
		// False without a browse bar. Otherwise true when it is not meant to be displayed or its
		// state is ADDED.
		return _browseBar != null ? !_isBrowseBarDisplayed || _browseBar.getDisplayStateType() == DisplayStateType.ADDED : false;
	}

	public DisplayStateType getMenuBarDisplayStateType() {
		// Precondition: a menu bar was built, that is, the document has no side-toolbar
		// description.
		return _menuBar.getDisplayStateType();
	}

	protected void forceShowGuidedNavBar(boolean visibility) {

		// Unlike the detector path, there is no animation check here.
		if (visibility){
			_state.showNavBar();
		}
		else {
			_state.hideNavBar();
		}
	}

	protected void forceShowDetectorGuidedNavBar(boolean visibility) {

		if (visibility){
			_state.showDetectorBar();
		}
		else {
			_state.hideDetectorBar();
		}

	}

	/**
	 * True when any of the four docked bars has finished being added. The sliding panels are not
	 * counted.
	 */
	public boolean isShowing() {

		// _menuBar is null in documents with a side toolbar, so it is checked before use.
		return (_rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDED
				|| _rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDED
				|| (_isBrowseBarDisplayed && _browseBar.getDisplayStateType() == DisplayStateType.ADDED)
				|| (_menuBar != null && _menuBar.getDisplayStateType() == DisplayStateType.ADDED));
	}

	/**
	 * Hide all bars.
	 */
	public void hideAllBars() {
		// The current state decides the result. NavigationBarState, DetectorBarState and the
		// side-toolbar state go to NoneBarState, and MenuBrowseBarState also closes its panels.
		_state.hideAllBars();
	}

	/**
	 * Does not record a previous state. Only BarState.setState does, so direct calls like those in
	 * the constructor leave the return target unchanged.
	 */
	protected void setState(BarState browseBarState)
	{
		 _state = browseBarState;
		 updateView();
	}

	private void updateView()
	{
		// Set when the browse bar is visible or a menu bar exists. Reset by any open panel, so the
		// auto-hide timer is not restarted while a panel is showing.
		boolean sendDisplayTimeOut = false;
		if (_browseBar != null && (_browseBar.getBrowseBarDescription() == null || _browseBar.getBrowseBarDescription().isEnable())) {
			if (_state.isBrowseBarVisible() || (_browseBar.getBrowseBarDescription().isAlwaysVisible())) {
				// Removing first means addView never receives a view that already has this parent.
				// Re-adding puts the strip last, so it is drawn above the earlier children.
				if (this.isBrowseBarRemoved() && _isBrowseBarDisplayed)
				{
					_barLayout.removeView(_bottomLinearLayout);
					_barLayout.addView(_bottomLinearLayout);
				}

				// Always-visible browse bars also restart the timer, even when the state says
				// hidden.
				sendDisplayTimeOut = true;
			} else if ((!_browseBar.getBrowseBarDescription().isAlwaysVisible()) && this.isBrowseBarAdded() && _isBrowseBarDisplayed)
			{
				_bottomLinearLayout.removeFromParentView();
			}
		}
		
		if (_menuBar != null) {
			if (_state.isMenuBarVisible()) {
				if (_menuBar.getDisplayStateType() == DisplayStateType.REMOVED) {
					_barLayout.removeView(_menuBar);
					_barLayout.addView(_menuBar);
					// Without a browse bar, the bottom strip, which then holds only the progress
					// indicator, is attached and detached together with the menu bar.
					if(_browseBar == null) {
						_barLayout.removeView(_bottomLinearLayout);
						_barLayout.addView(_bottomLinearLayout);
					}
				}
			}
			
			else if (!_state.isMenuBarVisible() && _menuBar.getDisplayStateType() == DisplayStateType.ADDED) {
				_menuBar.removeFromParentView();
				if (_browseBar == null) {
					_bottomLinearLayout.removeFromParentView();
				}
			}
			// Set whenever a menu bar exists, even after hiding it. The later timeout is then
			// harmless, because hiding again is idempotent.
			sendDisplayTimeOut = true;
		}
		if (_searchBar != null)
		{
			if (_state.isSearchBarVisible())
			{
				// The search panel is added on first use only. Later, only its shown state is
				// switched.
				if (_barLayout.indexOfChild(_searchBar) == -1) {
					_barLayout.addView(_searchBar);
					_searchBar.setState(true, true);
				} else if (_barLayout.indexOfChild(_searchBar) != -1 && !_searchBar.isShown()) {
					_searchBar.setState(true, true);
				}

				sendDisplayTimeOut = false;
			} else if (_barLayout.indexOfChild(_searchBar) != -1 && _searchBar.isShown()) {
				_searchBar.setState(false, true);
			}
		}

		if (_annotationBarOld != null)
		{
			if (_state.isAnnotationBarVisible())
			{
				if (_barLayout.indexOfChild(_annotationBarOld) == -1) {
					// Inserted at index 0, so the annotation panel is drawn beneath every other
					// child of the bar layout.
					_barLayout.addView(_annotationBarOld,0);
					_annotationBarOld.setState(true, true);
				} else if (_barLayout.indexOfChild(_annotationBarOld) != -1 && !_annotationBarOld.isShown()) {
					_annotationBarOld.setState(true, true);
				}

				sendDisplayTimeOut = false;
			} else if (_barLayout.indexOfChild(_annotationBarOld) != -1 && _annotationBarOld.isShown()) {
				_annotationBarOld.setState(false,true);
			}
		}

		if (this._tocBar != null)
		{
			if (_state.isTocBarVisible())
			{
				// Sent on every update while the flag is set, without the isShown check that
				// search and annotation use.
				this._tocBar.setState(true, true);
				sendDisplayTimeOut = false;
			}
			else if (this._tocBar.isShown())
			{
				this._tocBar.setState(false, true);
			}
		}

		if (this._sideToolbarBar != null)
		{
			if (_state.isSideToolbarVisibile())
			{
				this._sideToolbarBar.setState(true, true);
				sendDisplayTimeOut = false;
			}
			else if (_sideToolbarBar.isShown())
			{
				this._sideToolbarBar.setState(false, true);
			}
		}

        if (this._debugBar != null) {
            if (_state.isDebugBarVisible()) {
				this._debugBar.setState(true, true);
				sendDisplayTimeOut = false;
			}
			else if (this._debugBar.isShown())
			{
				this._debugBar.setState(false, true);
			}
		}

        // Only posts a timeout. Panels that opened have already cancelled any pending one through
        // removeDisplayTimeout.
        if (sendDisplayTimeOut) {
			sendMenuBrowseBarDisplayTimeout();
		}

		// The guided bars are reconciled last, so when re-added they sit above the other children.
		if (_rmDetectorBar != null) {
			if (_state.isDetectorBarVisible()) {
				if (_rmDetectorBar.getDisplayStateType() == DisplayStateType.REMOVED) {
					_barLayout.removeView(_rmDetectorBar);
					_barLayout.addView(_rmDetectorBar);
				}
			} else if (_rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDED) {
				_rmDetectorBar.removeFromParentView();
			}
		}

		if (_rmNavigationBar != null) {
			if (_state.isNavBarVisible()) {
				if (_rmNavigationBar.getDisplayStateType() == DisplayStateType.REMOVED) {
					_barLayout.removeView(_rmNavigationBar);
					_barLayout.addView(_rmNavigationBar);
				}
			}

			else if (_rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDED) {
				_rmNavigationBar.removeFromParentView();
			}
		}
	}
	
	public void sendMenuBrowseBarDisplayTimeout() {
		// Removing first keeps at most one pending message, so each call restarts the full 3000 ms
		// window.
		_hideMenuBarHandler.removeMessages(HIDE_BAR);
		_hideMenuBarHandler.sendEmptyMessageDelayed(HIDE_BAR, HIDE_BAR_DELAY);
	}
	
	public void removeDisplayTimeout() {
		_hideMenuBarHandler.removeMessages(HIDE_BAR);
	}

	public RMDetectorBar get_rmDetectorBar() {
		return _rmDetectorBar;
	}

	/**
	 * Replacing the detector bar does not attach it. updateView and isRunningAnimation use the new
	 * instance from then on.
	 */
	public void set_rmDetectorBar(RMDetectorBar rmDetectorBar) {
		this._rmDetectorBar = rmDetectorBar;
	}

	public MenuBar getMenuBar() {
		return this._menuBar;
	}

	public BrowseBar getBrowseBar() {
		return this._browseBar;
	}

	@Override
	public void requestDesiredGroup(int groupCode) {

	}

	@Override
	public void requestFeatureVisibility(int featureCode, boolean visible, boolean withAnimation, Object data) {
		// The request goes to the current state and updateView always follows. Example: code 3
		// with visible true in MenuBrowseBarState clears search and debug, sets the TOC flag,
		// stops the timer and slides the TOC in. In NoneBarState the same call is an inherited
		// no-op. Codes not listed only trigger updateView.
		switch (featureCode)
		{
			case 3: // table of contents
				if (visible)
				{
					_state.showTOC();
				} else
				{
					_state.hideTOC();
				}
				break;
			case 4: // search
				if (visible)
				{
					_state.showSearch();
				} else
				{
					_state.hideSearch();
				}
				break;
			case 5: // debug
				if (visible)
				{
					_state.showDebug();
				} else
				{
					_state.hideDebug();
				}
				break;
			case 20: // side toolbar
				if (visible)
				{
					_state.showSideToolbar();
				} else
				{
					_state.hideSideToolbar();
				}
				break;
			case 6: // annotations
				if (visible)
				{
					_state.showAnnotation();
				} else
				{
					_state.hideAnnotation();
				}
				break;
		}
		 updateView();
	}

	@Override
	public void requestToggleFeatureWithAnimation(int featureCode, Object data) {
		// The toggle reads the current state's own flag, so a flag left set on another state
		// object does not affect the choice.
		switch (featureCode)
		{
			case 3: // table of contents
				if (_state.isTocBarVisible())
				{
					_state.hideTOC();
				} else
				{
					_state.showTOC();
				}
				break;
			case 4: // search
				if (_state.isSearchBarVisible())
				{
					_state.hideSearch();
				} else
				{
					_state.showSearch();
				}
				break;
			case 5: // debug
				if (_state.isDebugBarVisible())
				{
					_state.hideDebug();
				} else
				{
					_state.showDebug();
				}
				break;
			case 20: // side toolbar
				if (_state.isSideToolbarVisibile())
				{
					_state.hideSideToolbar();
				} else {
					_state.showSideToolbar();
				}
				break;
			case 6: // annotations
				if (_state.isAnnotationBarVisible())
				{
					_state.hideAnnotation();
				} else {
					_state.showAnnotation();
				}
				break;
		}
		updateView();

	}

	@Override
	public int getMenuBarHeight() {
		return getHeightMenuBar();
	}

	@Override
	public void setReaderUIVisibility(boolean visible)
	{
		showMenuAndBrowseBar(visible);
	}

	/**
	 * Only stored here. onGoToPageInArticle resets it to false.
	 */
	public void setScreenChanged(boolean isScreenChanged) {
		_isScreenChanged = isScreenChanged;
	}

	public void setScrolling(boolean isScolling) {
		_isScrolling = isScolling;
	}

	public void cancelShowingBookmarBar() {
		// Cancels both bookmark-show runnables if either is still queued on _handler.
		_handler.removeCallbacks(_showBookmarkOnPageScrolledRunnable);
		_handler.removeCallbacks(_showBookmarkOnPageSelectedRunnable);
	}

	public SearchBarOld getSearchBarOld() {
		return this._searchBar;
	}

	@Override
	public void onGoToPageInArticle(LayoutContainer sender, int article, int page) {
		// Any page navigation clears the screen-changed flag.
		_isScreenChanged = false;
	}

	/**
	 * Lets the owner veto auto-hiding. A veto only postpones it by another HIDE_BAR_DELAY.
	 */
	public interface Hideable {

		/**
		 * Get the condition if we can hide all bars
		 * @return can hide bars
		 */
		boolean isHideable();
	}

	/**
	 * All the possible states for browse bar
	 *
	 */
	public abstract class BarState 
	{
		/**
		 * Target of setState, so transitions defined inside a state reach the outer updateView.
		 */
		protected ReaderBarManager _barManager;
		/**
		 * The state that was left to enter this one. MenuBrowseBarState uses it to decide where
		 * hiding the menus returns.
		 */
		protected BarState _previousState;
		/**
		 * Visibility flags read by updateView. Each state object is long-lived, so the flags keep
		 * their values between visits.
		 */
		protected boolean _isMenuBarVisible = false;
		protected boolean _isBrowseBarVisible = false;
		protected boolean _isNavBarVisible = false;
		protected boolean _isDetectorBarVisible = false;
		protected boolean _isTocBarVisible = false;
		protected boolean _isSearchBarVisible = false;
		protected boolean _isSideToolbarVisible = false;
		protected boolean _isDebugBarVisible = false;
		protected boolean _isAnnotationBarVisible =false;

		BarState(ReaderBarManager barManager) {
			_barManager = barManager;
		}

		/**
		 * The base actions do nothing, so any request that the current state does not override is
		 * ignored.
		 */
		public void toggleMenuBrowseBar()
		{

		}

		public void showMenuBrowseBar()
		{

		}

		public void showDetectorBar() {

		}

		public void showNavBar()
		{

		}

		public void showTOC()
		{

		}

		public void hideTOC()
		{

		}

		public void showAnnotation() {

		}
		public void hideAnnotation() {

		}

		public void showSearch()
		{

		}

		public void hideSearch()
		{

		}

		public void showSideToolbar()
		{

		}
		public void hideSideToolbar()
		{

		}

		public void showDebug()
		{

		}

		public boolean isDebugBarVisible()
		{
			return _isDebugBarVisible;
		}

		public void hideDebug()
		{

		}


		public void hideMenuBrowseBar()
		{

		}

		public void hideDetectorBar()
		{

		}

		public void hideNavBar()
		{

		}

		/**
		 * The base version only calls hideTOC, which is itself a no-op unless overridden. Every
		 * concrete state except NoneBarState replaces this method with a switch to NoneBarState.
		 */
		public void hideAllBars()
		{
			hideTOC();
		}

		public boolean isMenuBarVisible()
		{
			return _isMenuBarVisible;
		}

		public boolean isBrowseBarVisible()
		{
			return _isBrowseBarVisible;
		}

		public boolean isNavBarVisible()
		{
		    return _isNavBarVisible;
		}

		public boolean isDetectorBarVisible()
		{
			return _isDetectorBarVisible;
		}

		public boolean isTocBarVisible()
		{
			return _isTocBarVisible;
		}

		public BarState getPreviousState()
		{
			return _previousState;
		}
		
		public boolean isSearchBarVisible() {
			return _isSearchBarVisible;
		}

		public boolean isAnnotationBarVisible() {
			return _isAnnotationBarVisible;
		}

		public boolean isSideToolbarVisibile() {
			return _isSideToolbarVisible;
		}

		protected void setState(BarState state) {
			// Records the state being left, then delegates to the outer setState, which stores the
			// new state and runs updateView.
			state._previousState = this;
			_barManager.setState(state);
		}
	}

	/**
	 * Adapts the guided-navigation bar to the guided-navigation manager. Visibility requests go
	 * through forceShowGuidedNavBar and so through the current state.
	 */
	public class RMBarManagerListener implements GuidedNavigationManager.IBarManager {

		@Override
		public void setBarListener(INavigationBarListener barListener) {
			// The listener is attached only when the document's reader settings activate guided
			// navigation. Otherwise the call does nothing.
			if (_aveDoc.getReaderSettings().isGuidedNavigationActivated()) {
				_rmNavigationBar.setNavigationBarListener(barListener);
			}
		}

		@Override
		public View getBar() {
			return _rmNavigationBar;
		}

		@Override
		public void setBarVisibility(boolean isVisible) {
			forceShowGuidedNavBar(isVisible);

		}

		@Override
		public boolean isBarVisible() {
			// Reads the view's visibility flag, not whether updateView has attached the bar.
			return getBar().getVisibility() == View.VISIBLE;
		}

		@Override
		public void setButtonEnabled(int actionState, boolean enabled) {

			switch (actionState) {
			// These action codes are shared with the guided navigation side. Other codes are
			// ignored.
			case ButtonCode.INCREASE_ZOOM: // increase zoom
				_rmNavigationBar.enableIncreaseZoomRMButton(enabled);
				break;
			case ButtonCode.DECREASE_ZOOM: // decrease zoom
				_rmNavigationBar.enableDecreaseZoomRMButton(enabled);
				break;
			case ButtonCode.NEXT: // go to next
				_rmNavigationBar.enableGoToNextRMButton(enabled);
				break;
			case ButtonCode.PREVIOUS: // go to previous
				_rmNavigationBar.enableGoToPreviousRMButton(enabled);
				break;
			}

		}

		@Override
		public void reset()
		{

		}
	}

	/**
	 * Adapter for the detector bar. Unlike the navigation adapter, it ignores visibility requests
	 * while any bar is animating, and its button and reset calls do nothing.
	 */
	public class DetectorBarManagerListener implements GuidedNavigationManager.IBarManager
	{

        @Override
		public void setBarListener(INavigationBarListener barListener) {
			if (_aveDoc.getReaderSettings().isGuidedNavigationActivated()) {
				_rmDetectorBar.setNavigationBarListener(barListener);
			}
		}

		@Override
		public View getBar() {
			return _rmDetectorBar;
		}

		@Override
		public void setBarVisibility(boolean isVisible) {
			// A request dropped during an animation is not retried, so the caller must ask again.
			if (!isRunningAnimation()) {
				forceShowDetectorGuidedNavBar(isVisible);
			}
		}

		@Override
		public boolean isBarVisible() {
			return getBar().getVisibility() == View.VISIBLE;
		}

		@Override
		public void setButtonEnabled(int actionState, boolean enabled) {

		}

		@Override
		public void reset() {
		}
	}

}
