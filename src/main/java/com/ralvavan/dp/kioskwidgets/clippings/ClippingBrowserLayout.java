/*
 * Shows a clipping library as two grids inside a ViewSwitcher: child 0 lists the main directory
 * and child 1 lists the subfolder opened last. Every constructor runs the same build order,
 * creating grids, layout params and fade animations before wiring listeners and adding views, as
 * each step uses what earlier ones made. Grid events go to one OnClippingGridLayoutListener, this
 * layout unless another is passed: opening a folder routes through showDirectory, and tapping a
 * clip asks the IssuesController to open its issue. Sizing and text setters forward to both grids.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.kioskwidgets.issues.IssuesController;

public class ClippingBrowserLayout extends RelativeLayout implements ClippingGridLayout.OnClippingGridLayoutListener
	{

		// Elements
		protected ClippingGridLayout _clippingMainGrid;
		/**
		 * One grid serves every subfolder; showDirectory rebinds it instead of creating a new one.
		 */
		protected ClippingGridLayout _clippingFolderGrid;
		
		protected ViewSwitcher _gridViewSwitcher;
		/**
		 * Set only by the four-argument constructor; onShowClipping needs it.
		 */
		protected IssuesController _issuesControler;
		
		
		// External components
		protected ClippingDirectory _currentFolder;
		/**
		 * Root of the controller's model, used by showDirectory to tell the main grid from a
		 * subfolder.
		 */
		protected ClippingDirectory _mainDirectory;
		
		
		// Layouts
		protected ViewGroup.LayoutParams _mainClippingGridLayoutParams;
		protected ViewGroup.LayoutParams _clippingFolderGridLayoutParams;
		protected RelativeLayout.LayoutParams _gridViewSwitcherLayoutParams;
		
		// Animations
		protected AccelerateInterpolator _fadeInterpolator;
    	protected AccelerateInterpolator _apparitionInterpolator;
    	protected Animation _animDownloadVisibilityOut;
    	protected Animation _animDownloadVisibilityIn;
    	
    	/**
    	 * Handed to both grids so their actions reach the same model.
    	 */
    	protected ClippingBrowserController _clippingControler;
    	
    	/**
    	 * Receives events from both grids; it is this layout, the listener given to a constructor,
    	 * or one set later.
    	 */
    	protected ClippingGridLayout.OnClippingGridLayoutListener _onClippingGridLayoutListener;

		
		public ClippingBrowserLayout(Context context, ClippingBrowserController clippingControler)
		{
			super(context);
			_onClippingGridLayoutListener = this;
			_clippingControler = clippingControler;
            // The directories must be set before createInternalComponents, as both grids are built
            // from them; at first both point at the main directory.
            _mainDirectory = _clippingControler.getMainDirectory();
			_currentFolder = _mainDirectory;
			createInternalComponents();
			createInternalLayoutParams();
			createInternalAnimations();
			initInternalListeners();
			addInternalComponents();
			addInternalAnimations();
		}
		
		public ClippingBrowserLayout(Context context, ClippingBrowserController clippingControler, ClippingGridLayout.OnClippingGridLayoutListener clipListener)
		{
			super(context);
			_onClippingGridLayoutListener = clipListener;
			_clippingControler = clippingControler;
            _mainDirectory = _clippingControler.getMainDirectory();
			_currentFolder = _mainDirectory;
			createInternalComponents();
			createInternalLayoutParams();
			createInternalAnimations();
			initInternalListeners();
			addInternalComponents();
			addInternalAnimations();
		}
		
		public ClippingBrowserLayout(Context context, ClippingBrowserController clippingControler, ClippingGridLayout.OnClippingGridLayoutListener clipListener, IssuesController controler)
		{
			super(context);
			_onClippingGridLayoutListener = clipListener;
			_clippingControler = clippingControler;
			_issuesControler = controler;
            _mainDirectory = _clippingControler.getMainDirectory();
			_currentFolder = _mainDirectory;
			createInternalComponents();
			createInternalLayoutParams();
			createInternalAnimations();
			initInternalListeners();
			addInternalComponents();
			addInternalAnimations();
		}

		public ClippingBrowserLayout(Context context)
		{
			super(context);
			// In the constructors without a controller, the directories, the controller and the
			// listener are still null when the grids are built and wired.
			createInternalComponents();
			createInternalLayoutParams();
			createInternalAnimations();
			initInternalListeners();
			addInternalComponents();
			addInternalAnimations();
		}

		public ClippingBrowserLayout(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			createInternalComponents();
			createInternalLayoutParams();
			createInternalAnimations();
			initInternalListeners();
			addInternalComponents();
			addInternalAnimations();
		}

		public ClippingBrowserLayout(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			createInternalComponents();
			createInternalLayoutParams();
			createInternalAnimations();
			initInternalListeners();
			addInternalComponents();
			addInternalAnimations();
		}

		protected void createInternalComponents()
		{
			_clippingMainGrid = new ClippingGridLayout(getContext(), _mainDirectory, _clippingControler);
			// Starts bound to _currentFolder, which is the main directory until showDirectory
			// picks a subfolder.
			_clippingFolderGrid = new ClippingGridLayout(getContext(), _currentFolder, _clippingControler);
			
			_gridViewSwitcher = new ViewSwitcher(getContext());
		}

		protected void createInternalLayoutParams()
		{
			_mainClippingGridLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			_clippingFolderGridLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			_gridViewSwitcherLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		public void initInternalListeners()
		{
			// Both grids share one listener, so events from either reach the same handler.
			_clippingMainGrid.setOnClippingGridLayoutListener(_onClippingGridLayoutListener);
			_clippingFolderGrid.setOnClippingGridLayoutListener(_onClippingGridLayoutListener);
		}
		
		
		protected void addInternalComponents()
		{
			// The add order fixes the child indexes, main grid 0 and folder grid 1, which
			// isMainDirectoryShown and the show methods rely on.
			_gridViewSwitcher.addView(_clippingMainGrid, _mainClippingGridLayoutParams);
			_gridViewSwitcher.addView(_clippingFolderGrid, _clippingFolderGridLayoutParams);
			
			addView(_gridViewSwitcher, _gridViewSwitcherLayoutParams);
		}

		protected void createInternalAnimations()
		{
			// Fade animations for switching between the grids
			_fadeInterpolator = new AccelerateInterpolator();
			_apparitionInterpolator = new AccelerateInterpolator();

			_animDownloadVisibilityOut = new AlphaAnimation(1.0f, 0.0f);
			// 350 ms each; on every child change the switcher plays the fade-out on the old grid
			// and the fade-in on the new one.
			_animDownloadVisibilityOut.setDuration(350l);
			_animDownloadVisibilityOut.setInterpolator(_fadeInterpolator);

			_animDownloadVisibilityIn = new AlphaAnimation(0.0f, 1.0f);
			_animDownloadVisibilityIn.setDuration(350l);
			_animDownloadVisibilityIn.setInterpolator(_apparitionInterpolator);
		}

		protected void addInternalAnimations()
		{
			_gridViewSwitcher.setInAnimation(_animDownloadVisibilityIn);
			_gridViewSwitcher.setOutAnimation(_animDownloadVisibilityOut);
		}

		public boolean isMainDirectoryShown()
		{
			return _gridViewSwitcher.getDisplayedChild() == 0;
		}

		public void showMainDirectory()
		{
			// The guard skips setDisplayedChild when that child is already shown.
			if (!isMainDirectoryShown())
			{
			    _gridViewSwitcher.setDisplayedChild(0);
			}
			
		}

		public void showCurrentFolder()
		{
			if (isMainDirectoryShown())
			{
			    _gridViewSwitcher.setDisplayedChild(1);
			}
			
		}
		
		public void showDirectory(ClippingDirectory directory)
		{
			// With folder A current: opening B rebinds the folder grid to B and shows it; opening
			// A while the main grid shows rebinds A and switches; opening A while A shows does
			// nothing; opening the main directory shows child 0.
			if (!directory.equals(_currentFolder) && !directory.equals(_mainDirectory))
			{
				_currentFolder = directory;
				_clippingFolderGrid.setClippingDirectory(_currentFolder);
				showCurrentFolder();
			}
			else if (isMainDirectoryShown() && !directory.equals(_mainDirectory))
			{
				_clippingFolderGrid.setClippingDirectory(_currentFolder);
				showCurrentFolder();
			}
			else if (directory.equals(_mainDirectory))
			{
				showMainDirectory();
			}
		}

		@Override
		public void onShowFolder(ClippingDirectory directory)
		{
			showDirectory(directory);
		}

        @Override
        public void onShowClipping(ClippingClip clip)
        {
            // Needs the IssuesController from the four-argument constructor; with the other
            // constructors _issuesControler is null and the tap is ignored.
            if (_issuesControler == null)
            {
                return;
            }
            _issuesControler.getIssueForID(clip.getIssueId());
            // The clip's issue id is resolved to an issue and passed with the clip's location map,
            // with null first and this layout second.
            _issuesControler.onReadActionHappened(null, this, _issuesControler.getIssueForID(clip.getIssueId()),clip.getLocationMap());
        }

		@Override
		public void onCreateClippingMenu(ActionMode mode)
		{
		}
		
		/**
		 * Delegates only to the main grid, whichever grid is on screen.
		 */
		public void createFolder()
		{
			if (_clippingMainGrid != null)
			{
				_clippingMainGrid.createFolder();
			}
		}

		public ClippingGridLayout.OnClippingGridLayoutListener getOnClippingGridLayoutListener() {
        	return _onClippingGridLayoutListener;
        }

		/**
		 * The grids keep their own listener reference, so both are wired again at once for the
		 * change to reach them.
		 */
		public void setOnClippingGridLayoutListener(ClippingGridLayout.OnClippingGridLayoutListener onClippingGridLayoutListener) {
        	_onClippingGridLayoutListener = onClippingGridLayoutListener;
        	initInternalListeners();
        }
		
		
		/**
		 * Sizing and text setters go to both grids, so either looks the same when the switcher
		 * shows it.
		 */
		public void setGridItemWidth(int width)
		{
			_clippingMainGrid.setGridItemWidth(width);
			_clippingFolderGrid.setGridItemWidth(width);
		}
		
		public void setBestGridItemWidth(int width)
		{
			_clippingMainGrid.setBestGridItemWidth(width);
			_clippingFolderGrid.setBestGridItemWidth(width);
		}
		
		public void setGridItemHeight(int height)
		{
			_clippingMainGrid.setGridItemHeight(height);
			_clippingFolderGrid.setGridItemHeight(height);
		}
		
		public void setOnInitClippingItemListener(ClippingAdapter.OnInitClippingItemListener onInitClippingItemListener)
		{
			_clippingMainGrid.setOnInitClippingItemListener(onInitClippingItemListener);
			_clippingFolderGrid.setOnInitClippingItemListener(onInitClippingItemListener);
		}
		
		public void setMainDirectoryTextHelperResource(int textResource)
        {
            _clippingMainGrid.setMainDirectoryTextHelperRessource(textResource);
            _clippingFolderGrid.setMainDirectoryTextHelperRessource(textResource);
        }
        
        public void setDirectoryTextHelperResource(int textResource)
        {
            _clippingMainGrid.setDirectoryTextHelperRessource(textResource);
            _clippingFolderGrid.setDirectoryTextHelperRessource(textResource);
        }
        
        public void setMainDirectoryTextHelperColor(int color)
        {
            _clippingMainGrid.setMainDirectoryTextHelperColor(color);
            _clippingFolderGrid.setMainDirectoryTextHelperColor(color);
        }
        
        public void setDirectoryTextHelperColor(int color)
        {
            _clippingMainGrid.setDirectoryTextHelperColor(color);
            _clippingFolderGrid.setDirectoryTextHelperColor(color);
        }
        
        public void setHeaderTextColor(int color)
        {
            _clippingMainGrid.setHeaderTextColor(color);
            _clippingFolderGrid.setHeaderTextColor(color);
        }
	}
