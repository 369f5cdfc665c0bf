package com.ralvavan.dp.reader.engine.navigation;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.Debug;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

	/**
	 * Scroll limit of the container.
	 */
	private Constants.Rect _scrollLimit;
	
	private Constants.Rect _scrollLimitBeforGoToMarker;
	
	/**
	 * Bounds of the container without padding.
	 */
	private Constants.Rect _boundsWithoutPadding;
	
	/**
	 * Bounds of the container's parent.
	 */
	protected Constants.Rect _parentBounds;
	
	/**
	 * Scale of the container's parent.
	 */
	protected double _parentScale;
	
	/**
	 * Scale of the container.
	 */
	protected double _scale;
	
	/**
	 * The offset from the bottom of the View
	 */
	protected int _bottomOffset;
	
    /**
     * This object is the model of Canvas.
     */
	protected Page _currentPage;

    /**
     * Constraint applied to the preview of the page.
     */
    protected PreviewConstraint _previewSize;
	
    /**
     * Horizontal padding that must be applied for the current page.
     */
    protected double _pageHorizontalPadding;

    /**
     * Vertical padding that must be applied for the current page.
     */
    protected double _pageVerticalPadding;

    private double _bestLayoutVerticalPadding;

    protected int _backgroundColor = Color.WHITE;
    
    protected int _paddingPaintColor = Color.BLACK;
    
	protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;
    
	protected Constants.Rect _bounds;
    
	/**
	 * The different types of snap animation (none, right, left) even for the horizontal scrolling
	 * or top, bottom.
	 */
	protected SnapDirectionType _snapArticleDirection;
	
	/**
     * Represents the different steps in the lifecycle of this object.
     */
	private ILayoutPager.ComponentStateType _stateType;
    
    /**
     * Indicate if image are in the preview mode.
     */
    private boolean _isLoadedPreview;
    
    /**
	 * Index of the displayed page within a spread.
	 */
	private int _currentPageIndex;
    
	/**
	 * Manage the animations in the LayoutContainer
	 */
	protected LayoutContainerAnimManager _animationsManager;
    
    private final Constants.Rect _rectLimitRecycle;
    
    private final Constants.Rect _rectContentBoundsRecycle;

	/**
	 * Runnable executed when the loading is finished
	 */
	private Runnable _postLoad;
	
	private boolean _preloaded = false;
	
	private boolean _applyLimit = true;

	private GlassPanView _glassPanView;

	private LayoutContainerOnlyLoadThread _layoutContainerLoadThread;

	private LoadLEBackgroundThread _leBackgroundLoadThread;

	private OnLayoutContainerScrollPermit _onLayoutContainerScrollPermit;

	private boolean _isSceneHighlightEnabled = false;

	private boolean _isPageOverlayEnabled = false;

	private boolean _enableVerticalPaddingDraw = false;

	private final Handler _handler;

	private final Paint _highlightPaint;
	
	public enum ScrollOrientation {
		VERTICAL, HORIZONTAL
	}
	
	public enum Direction{
		LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
	}
	
    /**
     * Moves the content vertically by distanceY (positive scrolls content up) and clamps it to the
     * scroll limit. Returns true only if the clamped position equals the requested one, so false
     * means the move hit an edge.
     */
    public boolean addMoveY(float distanceY) {
    	boolean hasMoved = true;
    	_bounds.origin.y -= distanceY;
	
    	// The content rect is recycled to avoid an allocation per scroll event; it gets the bottom
    	// offset added so content can scroll far enough to uncover the area hidden below the view.
    	_rectContentBoundsRecycle.set(getBoundsLimitWithoutPadding());
    	_rectContentBoundsRecycle.size.height += _bottomOffset;
    	
		_rectLimitRecycle.origin.x = Math.round(_scrollLimit.origin.x);
		_rectLimitRecycle.origin.y = Math.round(_scrollLimit.origin.y);
		
		// When the content is zoomed, or shorter than the parent without padding drawing, the
		// limit is the whole parent; otherwise it is shrunk by the scaled page padding on the
		// top-left side. With padding 20 and scale 1.5, the limit moves by 30 and loses 30 of
		// width and height.
		if (isScaled() || (_boundsWithoutPadding.size.height < _parentBounds.size.height && !_enableVerticalPaddingDraw)) {
			_rectLimitRecycle.size.width = _parentBounds.size.width;
			_rectLimitRecycle.size.height = _parentBounds.size.height;
		} else{
			_rectLimitRecycle.origin.x += _pageHorizontalPadding * getScale();
			_rectLimitRecycle.origin.y += _pageVerticalPadding * getScale();
			_rectLimitRecycle.size.width = _parentBounds.size.width - (_pageHorizontalPadding * getScale());
			_rectLimitRecycle.size.height = _parentBounds.size.height - (_pageVerticalPadding * getScale());
		}
		
		// With padding drawing on, zooming in (scale above 1) shifts the limit down by the
		// best-layout padding, while scale exactly 1 instead shortens the content by the scaled
		// page padding. Scales below 1 on both parent and container leave the rects untouched.
		if (_enableVerticalPaddingDraw && (_parentScale >= 1 || _scale >= 1)) {
			if (_parentScale > 1 || _scale > 1) {
				_rectLimitRecycle.origin.y += _bestLayoutVerticalPadding;
			} else {
				_rectContentBoundsRecycle.size.height -= _pageVerticalPadding * getScale();
			}
		}
    	
        // When limits are disabled the raw offset stays in place, which lets animations overshoot;
        // hasMoved then stays true.
        if (_applyLimit) {
        	Constants.Point newOrigin = LayoutContainerConstraint.getContrainedRectangleTopLeft(_rectContentBoundsRecycle, _rectLimitRecycle);
        	
        	// The vertical padding is subtracted from the constrained origin, so _bounds.origin.y
        	// sits that many scaled pixels above the limit's top-left. The comparison must use the
        	// same offset or a container resting at its limit would report no movement.
        	if (_bounds.origin.y == newOrigin.y -  (_pageVerticalPadding * getScale())) {
        		hasMoved = true;
        	} else {
        		hasMoved = false;
        	}
        	
        	_bounds.origin.y = newOrigin.y - (_pageVerticalPadding * getScale());
        }
        return hasMoved;
    }
    
    /**
     * Tells whether the content can still scroll in the gesture's direction before reaching the
     * scroll limit. Left and Top compare the far edge, Right and Bottom the near edge; the
     * rounding and the extra pixel on the far-edge tests absorb sub-pixel drift so a container
     * resting at its edge does not claim the gesture.
     */
    public boolean isHandledScroll(ITouchEventWell.GestureDirection direction){
    	Constants.Rect boundsLimit = getBoundsWithoutPadding();
    	Constants.Rect scrollLimit = getBoundsLimitWithoutPadding();
    	
    	//In case of it is not a scaled article then will choose the _bounds instead of boundsLimit
    	if(!isScaled()){
    		// Unscaled content is checked against its full bounds, since the padding-free bounds
    		// only differ once zoomed.
    		boundsLimit = _bounds;
    	}
    	
    	Constants.Rect pageContainer = getPageContainer();
    	if(pageContainer == null) {
    		pageContainer = getParentBounds();
    	}
    	
    	boolean isHandled = false;
    	
    	//Calculating between right rectangle (edge) of the scrolled article on the screen contained in boundsLimit
    	//and right rectangle of the scrolled limit (Total displayed width)
    	if(direction == ITouchEventWell.GestureDirection.Left){
    		if((Math.round(Math.abs(boundsLimit.origin.x) + getParentBounds().size.width) + 1) < Math.round(Math.abs(_scrollLimit.origin.x - scrollLimit.size.width))){
    			isHandled = true;
    		}
    	}
    	
    	//Calculating between left rectangle (edge) of the scrolled article on the screen contained in boundsLimit
    	//and left rectangle of the scrolled limit (Total displayed width)
    	else if(direction == ITouchEventWell.GestureDirection.Right){
    		if(Math.round(boundsLimit.origin.x) < Math.round(_scrollLimit.origin.x)){
    			isHandled = true;
    		}
    	}
    	
    	//Calculating between bottom rectangle (edge) of the scrolled article on the screen contained in boundsLimit
    	//and bottom rectangle of the scrolled limit (Total displayed height)
    	else if(direction == ITouchEventWell.GestureDirection.Top){
    		if((Math.round(Math.abs(boundsLimit.origin.y) + getParentBounds().size.height) + 1)  < Math.round(Math.abs(_scrollLimit.origin.y -scrollLimit.size.height)) ){
    			isHandled = true;
    		}
    	}
    	
    	//Calculating between top rectangle (edge) of the scrolled article on the screen contained in boundsLimit
    	//and top rectangle of the scrolled limit (Total displayed height)
    	else if(direction == ITouchEventWell.GestureDirection.Bottom){
    		if(Math.round(boundsLimit.origin.y) < Math.round(_scrollLimit.origin.y) ){
    			isHandled = true;
    		}
    	}
    	
    	return isHandled;
    }
    
    public void disableLimit() {
    	_applyLimit = false;
    }
    
    public void enableLimit() {
    	_applyLimit = true;
    }
    
    /**
     * Calling both moves with zero re-clamps the current position without moving it, for example
     * after the limit or scale changed.
     */
    public void applyLimit() {
    	if (_applyLimit) {
    		addMoveY(0);
    		addMoveX(0);
    	}
    	updateBounds();
    }
    
    /**
     * Gesture directions are opposite to scroll directions: a Right swipe scrolls the content
     * toward its left edge, hence the crossed pairs.
     */
    private void performScrollPermitListener(){
    	if(_onLayoutContainerScrollPermit != null){
        	_onLayoutContainerScrollPermit.onScrollToLeftPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Right));
        	_onLayoutContainerScrollPermit.onScrollToRightPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Left));
        	_onLayoutContainerScrollPermit.onScrollToTopPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Bottom));
        	_onLayoutContainerScrollPermit.onScrollToBottomPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Top));
    	}
    }

	/**
	 * Set the bottom offset of the View, given in dips
	 */
	public void setBottomOffset(int offset) {
		// Stored in pixels, so getBottomOffset returns pixels, not the dips passed here.
		_bottomOffset = Pixels.convertDipsToPixels(offset);
	}
	
	public int getBottomOffset(){
		return _bottomOffset;
	}
	
	public void removeBottomOffset() {
		_bottomOffset = 0;
	}
	
	/**
	 * Every marker with a matching name starts a move; with duplicates the last started animation
	 * wins. A null markerName throws as soon as a marker is reached.
	 */
	public void goToMarker(String markerName){
		for (LayoutElement<?> le : _layoutElements) {
			if (le instanceof LEMarker) {
				if (((LEMarkerDescription)le.getLayoutElementDescription()).getMarkerName().equals(markerName)) {
					goToMarker((LEMarker)le);
				}
			}
		}
	}

	
	public void goToMarker(LEMarker marker){
		if (marker != null && _currentPage != null) {
			_animationsManager.stopAnimationFling();
			
			// In this content mode the scroll limit is temporarily widened to the full content
			// bounds at the origin so the marker can be reached; the previous limit is kept in
			// _scrollLimitBeforGoToMarker for restoring afterwards.
			if (_currentPage.getPageContentMode() == 1) {
				_scrollLimitBeforGoToMarker = new Constants.Rect(_scrollLimit);
				
				_scrollLimit = new Constants.Rect(_bounds);
				
                _scrollLimit.origin.x = 0;
                _scrollLimit.origin.y = 0;
                
                _scrollLimit.size.width = _bounds.size.width;
                _scrollLimit.size.height = _bounds.size.height;
            }
			
			// The target is found by running the clamped moves, then the bounds are reset so the
			// animation starts from the current position and travels to the clamped target.
			double prevXPos = _bounds.origin.x;
			double prevYPos = _bounds.origin.y;
			
			addMoveX((float)(marker.getBounds().origin.x + _bounds.origin.x));
			addMoveY((float)(marker.getBounds().origin.y + _bounds.origin.y));
			
			double posX = _bounds.origin.x;
			double posY = _bounds.origin.y;
			
			_bounds.origin.x = prevXPos;
			_bounds.origin.y = prevYPos;
			getAnimationsManager().setAnimationMultipleListener(_goToMarkerListener);
			getAnimationsManager().startAnimationMoveTo((float)posX, (float)posY);
			
		}
	}
	
    @Override
    public void onPagerScroll(final Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, final int pageSize) {

    	// Parallax only runs for article and page pagers; other pager types are ignored.
    	if (_isActivatedParallaxAnimation && (sender.getPagerType() == PagerType.PagerArticle || sender.getPagerType() == PagerType.PagerPages)) {
    		
    		if (initializeForParallax(sender)) {
    			
    			int articleIndex = sender.getCurrentPage();
    			
    			//Compute middle of the screen
    			int centerX = (int) (getBoundsWithoutPadding().size.width / 2d);
    			int centerY = (int) (getBoundsWithoutPadding().size.height / 2d);
    			int parentHeight = (int) getBoundsWithoutPadding().size.height;
    			int parentWidth = (int) getBoundsWithoutPadding().size.width;
    			
    			boolean appear = false;
    			boolean isNext = false;
    			int dx = 0;
    			int dy = 0;
    			int currentIndex;
    			int scrollOrigin;
    			
    			// Only a purely horizontal or purely vertical offset is handled; a diagonal or
    			// zero offset leaves dx and dy at 0, which getScrollDirection maps to
    			// LEFT_TO_RIGHT.
    			if(y == 0 && x != 0){
    				currentIndex = getCurrentIndexInPager(sender, ScrollOrientation.HORIZONTAL);
    				// dx is the distance of the pager offset from this page's slot start. With
    				// pageSize 1000, index 2 and x 2300, dx is 300.
    				scrollOrigin = currentIndex * pageSize;
    				dx = Math.abs(x) - scrollOrigin;
    				
    				if (articleIndex == currentIndex) {
    					appear = true;
    				}
    				
    				// The displayed page scrolling back, or a neighbour scrolling forward, counts
    				// as the next page coming in.
    				if ((appear && x < oldx) || (!appear && x > oldx)) {
       					isNext = true;
    				} else {
    					isNext = false;
    				}
    			}else if(x == 0 && y != 0){
    				currentIndex = getCurrentIndexInPager(sender, ScrollOrientation.VERTICAL);
    				scrollOrigin = currentIndex * pageSize;
    				dy = Math.abs(y) - scrollOrigin;
    				
    				if (articleIndex == currentIndex) {
    					appear = true;
    				}
    				
    				if ((appear && y < oldy) || (!appear && y > oldy)) {
       					isNext = true;
    				} else {
    					isNext = false;
    				}
    			}

    			Direction scrollDirection = getScrollDirection(dx, dy);
    			
    			applyParallax(dx, dy, centerX, centerY, parentWidth, parentHeight, isNext, scrollDirection);
    		}
    	}
    }
    
    protected int getCurrentIndexInPager(Pager sender, ScrollOrientation orientation){
    	if(orientation == ScrollOrientation.HORIZONTAL){
	    	// In paging mode 1 on a pages pager, horizontal slots are pages within the article;
	    	// otherwise they are articles.
	    	return (_currentPage.getReaderSettings().getPagingMode() == 1) && (sender.getPagerType() == PagerType.PagerPages) ? _currentPage.getIndexInArticle() : _currentPage.getArticleIndex();
    	}else{
    		return _currentPage.getIndexInArticle();
    	}
    }
    
    protected boolean initializeForParallax(final Pager sender){
  		// Quality is lowered while scrolling and restored 50 ms after the last scroll event;
  		// removing the pending callback first restarts that delay on each event.
  		disableQuality();
  		_handler.removeCallbacks(_enableQualityTimeOut);
  		_handler.postDelayed(_enableQualityTimeOut,50);
  		return (_currentPage != null && _layoutElements != null && !_layoutElements.isEmpty() && _isActivatedParallaxAnimation);
    }
    
    /**
     * A nonzero dx takes precedence over dy; both zero yields LEFT_TO_RIGHT.
     */
    protected Direction getScrollDirection(int dx, int dy){
    	Direction direction = Direction.LEFT_TO_RIGHT;
		if (dx != 0) {
			if (dx > 0) {
				direction = Direction.RIGHT_TO_LEFT;
			} else {
				direction = Direction.LEFT_TO_RIGHT;
			}
		} else {
			if (dy != 0) {
				if (dy > 0) {
					direction = Direction.BOTTOM_TO_TOP;
				} else {
					direction = Direction.TOP_TO_BOTTOM;
				}
			}
		}
		return direction;
    }
      
    
    protected void applyParallax(int dx, int dy, int centerX, int centerY, int parentWidth, int parentHeight, boolean isNext, Direction scrollDirection){
    	for (LayoutElement<?> le : _layoutElements) {
    		le.onParentScrollPositionChanged(dx, dy, centerX, centerY, parentWidth, parentHeight, isNext, scrollDirection);
    	}
    }

    /**
     * Runnable to enable quality after scroll is done
     */
    Runnable _enableQualityTimeOut = new Runnable() {
			    	  @Override
			    	  public void run() {
			    		  enableQuality();
			    	  } 
			   }; 
			   
    /**
     * True if the parallax animation is applied while the pager scrolls.
     */
    private boolean _isActivatedParallaxAnimation;
    
    public void setActivatedParallaxAnimation(boolean isActived) {
    	_isActivatedParallaxAnimation = isActived;
    }
    
    public boolean isActivatedParallaxAnimation() {
    	return _isActivatedParallaxAnimation;
    }

    public ILayoutPager.ComponentStateType getComponentStateType(){
    	return _stateType;
    }
    

    /**
     * Initializes the model
     */
    @SuppressLint("NewApi")
	public void updateModel(Page page) {
    	
    	_preloaded = false;
        boolean isActivatedParallaxAnimation = false;
    	
		if (Debug.LOGENABLED) {
			Log.i("LayoutContainer", "--UpdateModel "+ ((this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") +" : parent article ID ("+ page.getArticleIndex() +")  & page index ("+page.getIndexInArticle()+")");
		}
    	
    	_currentPage = page;
    	
    	setLayoutContainerBackground(page);
    	
    	// PDF documents keep their own background; the page and padding colours apply only to
    	// other document types, and a reader colour of 0 means unset.
    	if(page.getReaderSettings().getDocumentType() != Constants.AVEDocumentType.AVEDocumentTypePdf){
    		if(page.getBackgroundColor()!= null){
    			_backgroundColor = Constants.parseColor(page.getBackgroundColor(), Color.WHITE);    		
    		}
    		setBackgroundColor(_backgroundColor);
    		if (page.getReaderSettings().getBackgroundColor() != 0) {
    			_paddingPaintColor = page.getReaderSettings().getBackgroundColor();    			
    		}
    	}
       
        if (_currentPage.getReaderSettings().getTransitionType() == PageTransition.TransitionType.PUSH) {
        	isActivatedParallaxAnimation = true;
        }
        
        if (_currentPage.getReaderSettings().displayGlassPan() && _glassPanView == null) {
        	buildGlassPan();
        }
        
        setActivatedParallaxAnimation(isActivatedParallaxAnimation);
        _isLoadedPreview = false;
        _stateType = ILayoutPager.ComponentStateType.ModelAdded;
        
        if (_glassPanView != null) {
        	_glassPanView.updateModel(page);
        }
        
        registerPageListeners();
        
        // Requires a page with reader and reflow settings; a null page throws at the first
        // dereference above.
        _highlightPaint.setColor(_currentPage.getReaderSettings().getReflowSettings().getSceneHighlightColor());
        _isSceneHighlightEnabled = _currentPage.getReaderSettings().getReflowSettings().isSceneHighlightEnabled();
        _isPageOverlayEnabled = _currentPage.getReaderSettings().getReflowSettings().isPageOverlayEnabled();

        if (Debug.LOGENABLED) {
        	setBackgroundColor((this instanceof SubLayoutContainer)? Color.GREEN : Color.YELLOW );
        }
    }
    
    protected void setLayoutContainerBackground(Page page){
    	if (page.getReaderSettings().getBackgroundColor() != 0) {
    		setBackgroundColor(page.getReaderSettings().getBackgroundColor());    			
    	}
    }
    
    protected void registerPageListeners() {
 	   if (_currentPage != null) {
 		   _currentPage.getReaderSettings().addPropertyChangeListener(this);
 		   _currentPage.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesListener);
 	   }
    }
    
    protected void unregisterPageListener() {
 	   if (_currentPage != null) {
 		   _currentPage.getReaderSettings().removePropertyChangeListener(this);
 		   _currentPage.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesListener);
 	   }
 	   
    }
    
    /**
     * When the page status says resources are missing, the persisted builder entry is checked for
     * the resource name, and the result is written back to the status.
     */
    private boolean isResourceAvailable() {
 	   String resourceName = _currentPage.getResourceName();
 	   boolean resourceAvailable = _currentPage.getStatus().isResourcesAvailable();
 	   if (resourceName != null && !resourceAvailable) {
 		   @SuppressWarnings("unchecked")
 		   HashMap<String, String> entry = (HashMap<String, String>) Persistor.getInstance().getEntry("com.ralvavan.tasks.ZavePartBuilderTask");
 		   if (entry != null) {
 			   resourceAvailable = entry.containsKey(resourceName);
 		   }
		}
 	   _currentPage.getStatus().setResourcesAvailable(resourceAvailable);
 	   return resourceAvailable;
    }
    
	/**
	 * Instantiate the LayoutElements and prepare the Canvas.
	 * The post load is called after this method through executors next step.
	 * 
	 * @param snapDirectionType Indicate the direction of the page to be filled, can occur to two values :
	 * {@link SnapDirectionType#LEFT} or {@link SnapDirectionType#RIGHT}.
	 * @param reinitBounds whether the bounds are reinitialized before loading
	 */
	public void preload(SnapDirectionType snapDirectionType, boolean reinitBounds) {
	    if (Debug.LOGENABLED) {
			Log.i("LayoutContainer", "--Preload "+  ((this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") +" : parent article ID ("+ _currentPage.getArticleIndex() +")  & page index ("+_currentPage.getIndexInArticle()+")");
		}
	    // Preloading runs only once: it is skipped when elements already exist or a load thread
	    // was already created.
	    if (_layoutElements == null || _layoutElements.size() == 0) {
	    	if (_layoutContainerLoadThread == null) {
	    		if (Debug.LOGENABLED) {
	    			Log.i("LayoutContainer", "--Preload "+  ((this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") +" islayoutContainerLoadThreadNull : parent article ID ("+ _currentPage.getArticleIndex() +")  & page index ("+_currentPage.getIndexInArticle()+")");
	    		}
	    		_currentPage.getStatus().setState(Status.LoadState.Loading);
	    		_stateType = ILayoutPager.ComponentStateType.Preloaded;
	    		
	    		_snapArticleDirection = snapDirectionType;
	    		
	    		if (reinitBounds) {
	    			reinitBounds();
	    		}
	    			
	    		// The preview needs known parent bounds; a zero width means layout has not
	    		// happened yet.
	    		if (_parentBounds.size.width != 0 && _previewSize != null) {	
	    			initPreview(false);
	    		}
	    		
	    		_currentPageIndex = 0;
	    		
	    		// Snapping from the right opens a spread on its last page, an empty spread on
	    		// index 0.
	    		if(snapDirectionType.equals(SnapDirectionType.RIGHT) && _currentPage instanceof Spread) {

	    			List<Page> pages = ((Spread) _currentPage).getPages();
	    			if(pages != null && pages.size() > 0){
	    				_currentPageIndex = ((Spread) _currentPage).getPages().size() - 1;
	    			}
	    		}
	    		
	    		if (_currentPage.getStatus().isResourcesAvailable()) {
	    			
	    			if (Debug.LOGENABLED) {
		    			Log.i("LayoutContainer", "--Preload "+  ((this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") +" isResourcesAvailable : parent article ID ("+ _currentPage.getArticleIndex() +")  & page index ("+_currentPage.getIndexInArticle()+")");
		    		}
	    			if (_currentPage.getBackgroundElements().size() > 0) {
	    				_leBackgroundLoadThread = new LoadLEBackgroundThread("");
	    			}
	    			_layoutContainerLoadThread = new LayoutContainerOnlyLoadThread("");
	    			
	    			// On the main thread loading is handed to the executor so the UI is not
	    			// blocked; on any other thread the tasks run synchronously on that thread.
	    			if (Looper.getMainLooper() == Looper.myLooper()) {
	    				if (_leBackgroundLoadThread != null) {
	    					_leBackgroundLoadThread.executeOnExecutor(Executors.getMediumTaskExecutor());
	    				}
	    				_layoutContainerLoadThread.executeOnExecutor(Executors.getMediumTaskExecutor());
	    			}
	    			else {
	    				if (_leBackgroundLoadThread != null) {
	    					_leBackgroundLoadThread.run();
	    				}
	    				_layoutContainerLoadThread.run();
	    			}
	    		}
	    	}
	    }
	}
	
	/**
	 * Instantiate the LayoutElements and prepare the Canvas.
	 * The post load is called after this method through executors next step.
	 * 
	 * @param snapDirectionType Indicate the direction of the page to be filled, can occur to two values :
	 * {@link SnapDirectionType#LEFT} or {@link SnapDirectionType#RIGHT}.
	 */
	public void preload(SnapDirectionType snapDirectionType) {
		preload(snapDirectionType, true);
	}
    
    /**
     * Initializes the view.
     */
	public void load() {
        _currentPageIndex = 0;
        if(_snapArticleDirection.equals(SnapDirectionType.RIGHT) && _currentPage instanceof Spread){
        	final List<Page> pages= ((Spread) _currentPage).getPages();
        	if(pages != null && pages.size() > 0){
        		_currentPageIndex = ((Spread) _currentPage).getPages().size() - 1;
        	}
		}
        load(true);
	}
	
	public void load(boolean end) {
		
		if (Debug.LOGENABLED) {
			Log.i("LayoutContainer", "--Load "+  ((this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") +" : parent article ID ("+ _currentPage.getArticleIndex() +")  & page index ("+_currentPage.getIndexInArticle()+")");
		}
		_stateType = ILayoutPager.ComponentStateType.Loaded;
		// With end set, the load runs now only if preloading finished; otherwise it is deferred in
		// _postLoad.
		if (end) {
			if (_preloaded) {
				_loadRunnable.run();
			}
			else {
				_postLoad = _loadRunnable;
			}
		}
		else {
			_loadRunnable.run();
		}
	}
	
}
