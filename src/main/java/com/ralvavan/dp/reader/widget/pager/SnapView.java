/*
 * Hosts a center view with four edge strips around it, each holding an arrow image, and lets a
 * drag or fling move the content toward one strip before snapping to a whole screen.
 * ITouchEventWell callbacks drive it: beginGesture records the start scroll, scrollHorizontal and
 * scrollVertical move the content through actionEventMoveX and actionEventMoveY, and endGesture or
 * fling picks a target and calls snapToScreen. A Scroller animates the snap, and computeScroll
 * makes the target the current screen once the Scroller finishes. The SwitchState field orders the
 * arrow rotations and the OnScreenSwitchListener callbacks. Screen indices run LEFT, TOP, CENTER,
 * BOTTOM, RIGHT from 0 to 4, so a horizontal step moves two indices and a vertical step one.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.List;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.SafeHandler;

/**
 * ViewPager like, but can scroll in all directions.
 */
@SuppressLint("ViewConstructor")
public class SnapView extends ViewGroup implements ITouchEventWell {
	
	/**
	 * Tracks where a switch stands, so arrow animations and listener calls fire once per
	 * transition: DEFAULT goes to SWITCHING on start and back to DEFAULT on cancel or on landing
	 * at the center, and landing on a side screen gives SWITCHED.
	 */
	public enum SwitchState{
		DEFAULT,
		SWITCHING,
		SWITCHED
	}
	
	/**
	 * Values for mOrientation; only this axis is scrolled and snapped, and unless two dimensions
	 * are enabled only its strips are measured and laid out.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	
	/**
	 * Indices into _views and _imgViews; CENTER sits between the two screens of each axis, which
	 * navigateScreen and the rotation direction rely on.
	 */
	public static final int SCREEN_LEFT = 0;
	public static final int SCREEN_TOP = 1;
	public static final int SCREEN_CENTER = 2;
	public static final int SCREEN_BOTTOM = 3;
	public static final int SCREEN_RIGHT = 4;
	
	/**
	 * Duration in milliseconds of the arrow flip that starts and reverses during a drag.
	 */
	public static final int ROTATE_ANIM_DURATION = 300;
	
	/**
	 * When set, drags are clamped the way they are on the last screen of an axis, instead of
	 * moving on with resistance.
	 */
	protected boolean _blockScroll = false;
	
	/**
	 * Set by beginGesture and endGesture so the first scroll callback of each gesture is
	 * swallowed.
	 */
	private boolean _firstScroll = false;
    private SwitchState _switchState = SwitchState.DEFAULT;
    
    /**
     * The most recent flip started by startRotateAnim; a reverse rotation clears it, and
     * onSwitched polls it before notifying the listener.
     */
    private RotateAnimation _runningInstance = null;

    private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 100;

    /**
     * Fling speed threshold; a velocity at or below it in magnitude does not change screen.
     */
    private static final int SNAP_VELOCITY = 700;

    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    protected int mOrientation;
    protected int mTouchState = TOUCH_STATE_REST;
    protected Scroller mScroller;
    protected int mTouchSlop;
	protected float mLastMotionX;
	protected float mLastMotionY;

	protected static final int INVALID_SCREEN = -1;
	/**
	 * Target of a snap in progress; computeScroll makes it the current screen once the Scroller
	 * finishes and then resets it to INVALID_SCREEN.
	 */
	protected int mNextScreen = INVALID_SCREEN;

	/**
	 * Whether the last horizontal snap aligned the target's left edge (true) or its right edge
	 * with this view's; reused when snapping back to the same screen.
	 */
	protected boolean mSnapLeft = true;
	protected boolean mSnapTop = true;
    
	private OnScreenSwitchListener mOnScreenSwitchListener;
	
	/**
	 * Width of the left and right strips and height of the top and bottom ones; also the unit for
	 * the snap threshold and the snap duration.
	 */
	protected int _snapWidth;
	/**
	 * Fraction of _snapWidth a drag must reach from the center to count as a switch; 200 and 0.5
	 * give a threshold of 100 pixels.
	 */
	protected float _snapPercent;
	
	/**
	 * When true, the strips of both axes are measured and laid out whatever mOrientation is.
	 */
	protected boolean _hasTwoDimensions = false;
	
	/**
	 * Indexed by the SCREEN_ constants; the CENTER slot of _imgViews stays null, so rotation calls
	 * for the center do nothing.
	 */
	protected ImageView[] 	_imgViews = new ImageView[5];
	protected View[] 	_views = new View[5];
	protected View 		_currentView;
	protected View 		_centerView;
	protected FrameLayout 	_leftView;
	protected FrameLayout 	_rightView;
	protected FrameLayout 	_topView;
	protected FrameLayout 	_bottomView;
	/**
	 * Starts at SCREEN_CENTER and changes only in computeScroll.
	 */
	protected int _currentScreen;

	public SnapView(Context context, int snapWidth, float snapPercent) {
		this(context, null, snapWidth, snapPercent, false);
	}

	public SnapView(Context context, int snapWidth, float snapPercent, boolean twoDimensions) {
		this(context, null, snapWidth, snapPercent, twoDimensions);
	}

	public SnapView(Context context, View view, int snapWidth, float snapPercent) {
		this(context, view, snapWidth, snapPercent, false);
	}
	
    /**
     * A null view makes BuildUI create an empty transparent FrameLayout for the center.
     */
    public SnapView(Context context, View view, int snapWidth, float snapPercent, boolean hasTwoDimensions) {
		super(context);
		_snapWidth = snapWidth;
		_snapPercent = snapPercent;
		_centerView = view;
		_hasTwoDimensions = hasTwoDimensions;
		init();
	}

	/**
	 * Side screens are added for both axes, since the orientation can change after build time
	 * through setOrientation or a drag from the center. Only the axis in use is measured and laid
	 * out, unless two dimensions are enabled.
	 */
	private void BuildUI( ) {
		Context context = getContext();
        
        // One bitmap serves all four arrows; each side gets its own rotation matrix about the
        // bitmap's center, and the left arrow uses the bitmap unrotated.
        Bitmap myImg = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_right_arrow);
        
        float 	centerX = myImg.getWidth() / 	2.0f;
        float 	centerY = myImg.getHeight() / 	2.0f;
        
        ImageView imgLeft = new ImageView(context);
        imgLeft.setImageBitmap(myImg);
        
        ImageView imgBottom = new ImageView(context);
        imgBottom.setImageBitmap(myImg);
        Matrix matrix = new Matrix();
        matrix.postRotate( -90, centerX, centerY);
        imgBottom.setScaleType(ImageView.ScaleType.MATRIX);
        imgBottom.setImageMatrix(matrix);
        
        ImageView imgRight = new ImageView(context);
        imgRight.setImageBitmap(myImg);
        Matrix matrix1 = new Matrix();
        matrix1.postRotate( 180, centerX, centerY);
        imgRight.setScaleType(ImageView.ScaleType.MATRIX);
        imgRight.setImageMatrix(matrix1);
        
        ImageView imgTop = new ImageView(context);
        imgTop.setImageBitmap(myImg);
        Matrix matrix2 = new Matrix();
        matrix2.postRotate( 90, centerX, centerY);
        imgTop.setScaleType(ImageView.ScaleType.MATRIX);
        imgTop.setImageMatrix(matrix2);
        
		_imgViews[SCREEN_LEFT] 	=	imgLeft;
		_imgViews[SCREEN_RIGHT] =	imgRight;
		_imgViews[SCREEN_TOP] 	=	imgTop;
		_imgViews[SCREEN_BOTTOM]=	imgBottom;
		
		if( mOrientation == VERTICAL || mOrientation == HORIZONTAL || _hasTwoDimensions) {
	        _topView = new FrameLayout(context);
	        _topView.setBackgroundColor(Color.TRANSPARENT);
	        _topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, _snapWidth));
	        // Each arrow is pinned to the strip edge that touches the center view, so it comes
	        // into sight first as the strip scrolls in.
	        _topView.addView(imgTop, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	        _views[SCREEN_TOP] 	=	_topView;
	        addView(_topView);
	        
	        _bottomView = new FrameLayout(context);
	        _bottomView.setBackgroundColor(Color.TRANSPARENT);
	        _bottomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, _snapWidth));
	        _bottomView.addView(imgBottom, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	        _views[SCREEN_BOTTOM] 	=	_bottomView;
	        addView(_bottomView);
		}
        
		if( mOrientation == HORIZONTAL || _hasTwoDimensions) {
	        _leftView = new FrameLayout(context);
	        _leftView.setBackgroundColor(Color.TRANSPARENT);
	        _leftView.setLayoutParams(new ViewGroup.LayoutParams(_snapWidth, ViewGroup.LayoutParams.FILL_PARENT));
	        _leftView.addView(imgLeft, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,  Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	        _views[SCREEN_LEFT] 	=	_leftView;
	        addView(_leftView);
	        
	        _rightView = new FrameLayout(context);
	        _rightView.setBackgroundColor(Color.TRANSPARENT);
	        _rightView.setLayoutParams(new ViewGroup.LayoutParams(_snapWidth, ViewGroup.LayoutParams.FILL_PARENT));
	        _rightView.addView(imgRight, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	        _views[SCREEN_RIGHT] 	=	_rightView;
	        addView(_rightView);
		}
        
       if( _centerView == null) {
        	_centerView = new FrameLayout(context);
        	_centerView.setBackgroundColor(Color.TRANSPARENT);
        	_centerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        _views[SCREEN_CENTER] 	= _centerView;
        addView(_centerView);
        
        // A fresh build always starts on the center screen.
        _currentView = _centerView;
        _currentScreen = SCREEN_CENTER;
	}
	
	/**
	 * Flips a side screen's arrow 180 degrees about its own center: counterclockwise for LEFT and
	 * TOP (indices below CENTER), clockwise for BOTTOM and RIGHT. Fill-after keeps the arrow
	 * flipped once the animation ends.
	 */
	private void startRotateAnim(int screen, int duration) {
		ImageView v = _imgViews[screen];
		if (v != null) {
			int direction = screen < SCREEN_CENTER ? -1 : 1;
	        RotateAnimation rotate = new RotateAnimation(0, direction * 180, Animation.RELATIVE_TO_SELF, 0.5f,
	                Animation.RELATIVE_TO_SELF, 0.5f);
	        rotate.setFillAfter(true);
	        rotate.setDuration(duration);
	        _runningInstance = rotate;
	        v.startAnimation(rotate);
		}
	}
	
	/**
	 * Turns the arrow back from 180 to 0 degrees, and a duration of 0 resets it at once; clearing
	 * _runningInstance stops onSwitched from waiting on the earlier flip.
	 */
	private void cancelRotateAnim(int screen, int duration) {
		ImageView v = _imgViews[screen];
		if (v != null) {
			int direction = screen < SCREEN_CENTER ? -1 : 1;
			RotateAnimation rotate = new RotateAnimation( direction * 180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
	                Animation.RELATIVE_TO_SELF, 0.5f);
	        rotate.setFillAfter(true);
	        rotate.setDuration(duration);
	        _runningInstance = null;
	        v.startAnimation(rotate);
		}
	}
	
    /**
     * Sets up the snap Scroller with an accelerate-decelerate curve and the platform touch slop,
     * and sets HORIZONTAL before BuildUI so that both of its strip conditions are true.
     */
    private void init() {
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
    
        mScroller = new Scroller(this.getContext(), interpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        
        mOrientation = HORIZONTAL;
        
        BuildUI();
    }
    
    /**
     * Only triggers a new measure and layout; the current scroll and screen are left as they are.
     */
    public void setOrientation(int orientation) {
    	mOrientation = orientation;
    	requestLayout();
    }
    
    public int getOrientation() {
    	return mOrientation;
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The top and bottom strips get exactly their layout-param height (_snapWidth) and take
		// the parent's width spec.
		if (mOrientation == VERTICAL || _hasTwoDimensions) {
			int measureWidth = MeasureSpec.EXACTLY;
			ViewGroup.LayoutParams lp;
			int measureHeight;
			int newHeightMeasureSpec;
			
			lp = _topView.getLayoutParams();
			measureHeight = lp.height;
			newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, measureWidth);
			_topView.measure(widthMeasureSpec, newHeightMeasureSpec);
			
			lp = _bottomView.getLayoutParams();
			measureHeight = lp.height;
			newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, measureWidth);
			_bottomView.measure(widthMeasureSpec, newHeightMeasureSpec);
		}

		// The left and right strips get exactly their layout-param width and take the parent's
		// height spec.
		if (mOrientation == HORIZONTAL || _hasTwoDimensions) {
			
			int measureHeight = MeasureSpec.EXACTLY;
			ViewGroup.LayoutParams lp;
			int measureWidth;
			int newWidthMeasureSpec;
			
			lp = _leftView.getLayoutParams();
			measureWidth = lp.width;
			newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidth, measureHeight);
			_leftView.measure(newWidthMeasureSpec, heightMeasureSpec);
			
			lp = _rightView.getLayoutParams();
			measureWidth = lp.width;
			newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidth, measureHeight);
			_rightView.measure( newWidthMeasureSpec, heightMeasureSpec);
		}
		// The center takes the parent's specs unchanged, so it fills this view.
		_centerView.measure(widthMeasureSpec, heightMeasureSpec);
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// The center sits at the origin, and each strip lies just outside one of its edges, so
    	// only scrolling shows them; with a 1080-wide center and _snapWidth 200, the left strip
    	// spans x from -200 to 0 and the right strip from 1080 to 1280.
    	_centerView.layout(0, 0, _centerView.getMeasuredWidth(), _centerView.getMeasuredHeight() );
    	
        if ( mOrientation == VERTICAL || _hasTwoDimensions) {
        	_topView.layout(0, -_topView.getMeasuredHeight(), _topView.getMeasuredWidth(), 0);
        	_bottomView.layout(0, _centerView.getBottom(), _bottomView.getMeasuredWidth(), _centerView.getBottom() +  _bottomView.getMeasuredHeight());
        }
        if (mOrientation == HORIZONTAL || _hasTwoDimensions) {
        	_leftView.layout(-_leftView.getMeasuredWidth(), 0, 0, _leftView.getMeasuredHeight() );
        	_rightView.layout(_centerView.getRight(), 0, _centerView.getRight() + _rightView.getMeasuredWidth(), _rightView.getMeasuredHeight() );
        }
    }
 
    /**
     * Called in {@link ITouchEventWell#beginGesture(GestureType, GestureDirection, com.ralvavan.dp.reader.model.Constants.Point)} 
     * to initialize scroll parameters
     */
    protected void actionEventDown() {
    	// A new touch ends a running snap through abortAnimation; the view keeps its current
    	// scroll, and because mNextScreen stays set, the next computeScroll still makes that
    	// screen current.
    	if (!mScroller.isFinished()) {
        	mScroller.abortAnimation();
        }
    	mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
    	// Stays None unless beginGesture assigns a direction, and actionEventMoveX ignores moves
    	// while it is None.
    	gestureDirection = GestureDirection.None;
    	detectGesture = true;
    	// These start offsets are the reference for the reversal check in the move handlers.
    	startScrollX = getScrollX();
    	startScrollY = getScrollY();
    	gestureStart = true;
    }

    /**
     * Snap to a page on action ended
     */
    protected void actionEventUp() {
    	 int currentScroll = 0;
    	 int screen;
    	 
    	 if (mOrientation == HORIZONTAL) {
    		 currentScroll = getScrollX();
    	 }
    	 else {
    		 currentScroll = getScrollY();
    	 }
    	 
    	 // Measured from the center origin, not from where the drag began. Past the threshold, a
    	 // positive offset steps toward RIGHT or BOTTOM and a negative one toward LEFT or TOP;
    	 // below it the view returns to the center. With a threshold of 100, a scrollX of 120 from
    	 // the center picks RIGHT.
    	 if (Math.abs(currentScroll) >= _snapWidth*_snapPercent) {
	        if (currentScroll > 0) {
	    		screen = nextScreen();
	    	} else {
	    		screen = previousScreen();
	    	}
    	 }
    	 else {
    		 screen = SCREEN_CENTER;
    	 }
        
         snapToScreen(screen);
    }
    
    /**
    * Scrolls view during actionMove event
    * @param ev
    * @param deltaX
    */
	protected void actionEventMoveX(MotionEvent ev, int deltaX) {

		// Only the horizontal axis is dragged here; a vertical orientation leaves the event to
		// actionEventMoveY.
		if( mOrientation != HORIZONTAL)
			return;
		
        if( gestureDirection == GestureDirection.None)
        	return;
        
		int scroll = getScrollX();

		int moveX;
		
		// A negative delta lowers scrollX and moves the content toward the left strip.
		if (deltaX < 0) {
			// NEXT
			if (_currentScreen == SCREEN_RIGHT || _blockScroll) {
				// On RIGHT or while blocked, the move is clamped by the smaller of two distances:
				// back to the current view's alignment, and to the left strip's left edge. Blocked
				// on the center at scroll -150 with _snapWidth 200, at most 50 more pixels are
				// allowed; on RIGHT at scroll 200, the drag can return to 0 but no further.
				int mostScrollRight = Math.min(this.getWidth() + scroll - this._currentView.getLeft(), 
												scroll - this._leftView.getLeft() );
				if (scroll > this._leftView.getLeft()) {
					int maxScroll = Math.max( - mostScrollRight, deltaX);
					moveX = maxScroll;
				}
				else {
					moveX = 0;
				}
			}
			else {
				// Elsewhere the drag moves freely, at half speed once scrollX is already negative,
				// which gives resistance inside the left strip; integer division truncates, so -5
				// becomes -2.
				if (scroll < 0) {
					moveX = deltaX / 2;
				}
				else {
					moveX = deltaX;
				}
			}
		}
		else if (deltaX > 0) {
			// PREVIOUS
            final int availableToScroll = Math.min(this._currentView.getRight() - scroll,
                    												this._rightView.getRight() - scroll - this.getWidth());
			// availableToScroll is the smaller of two distances: the room before the current
			// view's right edge reaches this view's left edge, and the room before the right
			// strip's right edge meets this view's right edge (_snapWidth - scrollX). On LEFT or
			// while blocked the move is clamped to it, or dropped when no room is left.
			if (_currentScreen == SCREEN_LEFT || _blockScroll) {
				if( availableToScroll > 0 ) {
					int mostScrollLeft = Math.min(availableToScroll, deltaX);
					moveX = mostScrollLeft;
				}
				else
				{
					moveX = 0;
				}
			}
			else {
				// Off those screens, a delta larger than the room left is halved, not clamped.
				if (deltaX > availableToScroll) {
					moveX = deltaX / 2;
				}
				else {
					moveX = deltaX;
				}
			}
		}
		else {
			moveX = deltaX;
		};
		
		boolean cancelGesture = false;
		// detectScrollGesture sets Right for a negative delta, which lowers scrollX, so a Right
		// gesture reverses when the new offset would reach or pass the start, and any other
		// direction reverses when it would fall to or below it. From start 0 going Right, a scroll
		// of -30 and a move of +40 would give 10, so on the center the view is reset and the move
		// dropped, keeping one drag from crossing into the opposite strip.
		if (gestureDirection == GestureDirection.Right) {
			cancelGesture = startScrollX - (scroll + moveX) <= 0;
		}
		else {
			cancelGesture = startScrollX - (scroll + moveX) >= 0;
		}
		
		if (cancelGesture && _currentScreen == SCREEN_CENTER) {
        	scrollTo(startScrollX, startScrollY);
        	moveX = 0;
        }
		
		scrollBy(moveX, 0);
		
		// Uses the scrollX read before this move: a non-negative offset is credited to RIGHT and a
		// negative one to LEFT. Crossing the threshold starts the flip and the listener call once,
		// since SwitchState guards repeats, and dropping back under it reverses them.
		int screenIndex = scroll >= 0 ? SCREEN_RIGHT : SCREEN_LEFT; 
		if (Math.abs(scroll) >= _snapWidth * _snapPercent) {
			onSwitchStart(screenIndex);
		}
		else {
			onSwitchCanceled(screenIndex);
		}
    }
    
	/**
	 * Mirrors actionEventMoveX on the vertical axis with TOP, BOTTOM and scrollY; it has no early
	 * return when gestureDirection is None.
	 */
	protected void actionEventMoveY(MotionEvent ev, int deltaY) {

		if( mOrientation != VERTICAL)
			return;
		
        int scroll = getScrollY();

		int moveY;
		
		if (deltaY < 0) {
			// NEXT
			if (_currentScreen == SCREEN_BOTTOM || _blockScroll) {
				int mostScrollRight = Math.min(this.getHeight() + scroll - this._currentView.getTop(), 
												scroll - this._topView.getTop() );
				if (scroll > this._topView.getTop()) {
					int maxScroll = Math.max( - mostScrollRight, deltaY);
					moveY = maxScroll;
				}
				else {
					moveY = 0;
				}
			}
			else {
				if (scroll < 0) {
					moveY = deltaY / 2;
				}
				else {
					moveY = deltaY;
				}
			}
		}
		else if (deltaY > 0) {
			// PREVIOUS
            final int availableToScroll = Math.min(this._currentView.getBottom() - scroll,
            						this._bottomView.getBottom() - scroll - this.getHeight());
			if (_currentScreen == SCREEN_TOP || _blockScroll) {
				if( availableToScroll > 0 ) {
					int mostScrollLeft = Math.min(availableToScroll, deltaY);
					moveY = mostScrollLeft;
				}
				else
				{
					moveY = 0;
				}
			}
			else {
				if (deltaY > availableToScroll) {
					moveY = deltaY / 2;
				}
				else {
					moveY = deltaY;
				}
			}
		}
		else {
			moveY = deltaY;
		};
		
		boolean cancelGesture = false;
		if (gestureDirection == GestureDirection.Bottom) {
			cancelGesture = startScrollY - (scroll + moveY) <= 0;
		}
		else {
			cancelGesture = startScrollY - (scroll + moveY) >= 0;
		}
		
		if (cancelGesture && _currentScreen == SCREEN_CENTER) {
        	// The reset restores both start offsets, not only the vertical one.
        	scrollTo(startScrollX, startScrollY);
        	moveY = 0;
        }
		
		scrollBy(0,moveY);
		
		int screenIndex = scroll >= 0 ? SCREEN_BOTTOM : SCREEN_TOP; 
		if (Math.abs(scroll) >= _snapWidth * _snapPercent) {
			onSwitchStart(screenIndex);
		}
		else {
			onSwitchCanceled(screenIndex);
		}
    }
	
	/**
	 * Picks the orientation (only from the center screen) and the direction of a scroll gesture
	 * @param deltaX
	 * @param deltaY
	 */
	protected void detectScrollGesture(int deltaX, int deltaY) {
		// The axis can change only on the center screen; the larger absolute delta wins, and a tie
		// picks VERTICAL.
		if (_currentScreen == SCREEN_CENTER) {
			if (Math.abs(deltaX) > Math.abs(deltaY)) {
				mOrientation = HORIZONTAL;
			}
			else {
				mOrientation = VERTICAL;
			}
		}
		
		// A negative delta maps to Right or Bottom; zero or positive maps to Left or Top.
		if (mOrientation == HORIZONTAL) {
			gestureDirection = deltaX < 0 ? GestureDirection.Right : GestureDirection.Left;
		}
		else {
			gestureDirection = deltaY < 0 ? GestureDirection.Bottom : GestureDirection.Top;
		}
	}
    
    public void snapToScreen(int whichScreen) {
    	// A snap already under way wins, and the new request is dropped, not queued.
    	if (!mScroller.isFinished()) {
    		return;
    	}
    	mNextScreen = whichScreen;
         
		int dx = 0;		
		int dy = 0;
		int duration;
		View v = getView(whichScreen); 
		int startX = getScrollX();
		int startY = getScrollY();
		 
		if (mOrientation == HORIZONTAL) {	
			// Moving to a lower index aligns the target's left edge with this view's left edge,
			// moving higher aligns the right edges, and snapping to the same screen keeps the
			// previous choice. Center to RIGHT, with width 1080 and _snapWidth 200, targets
			// scrollX 1080 + 200 - 1080 = 200; RIGHT back to center targets 0.
			mSnapLeft = (_currentScreen > mNextScreen) || (_currentScreen == mNextScreen && mSnapLeft);
			if (mSnapLeft){
				int newX = v.getLeft();
				dx = newX - startX;
				mSnapLeft = true;
			} else {
				int newX = v.getLeft() + v.getWidth() - getWidth();
				dx = newX - startX;
				mSnapLeft = false;
			} 
			// 100 ms per _snapWidth of travel, truncated: moving from scrollX 120 to 200 with
			// _snapWidth 200 takes 40 ms, and no travel gives 0.
			duration = (int) (((float)Math.abs(dx) / (_snapWidth)) * 100);
		}
		else {
			mSnapTop = (_currentScreen > mNextScreen) || (_currentScreen == mNextScreen && mSnapTop);
			if (mSnapTop){
				int newY = v.getTop();
				dy = newY - startY;
				mSnapTop = true;
			} else {
				int newY = v.getTop() + v.getHeight() - getHeight();
				dy = newY - startY;
				mSnapTop = false;
			}
			duration = (int) (((float)Math.abs(dy) / (_snapWidth)) * 100);
		} 

        mScroller.startScroll(startX, startY, dx, dy, duration);
        // Snapping to the center still calls this; its arrow slot is null, so at most the listener
        // and the state change.
        onSwitchStart(mNextScreen);
        invalidate();
    }
    
    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's position and asks for another frame. Once the Scroller
        // reports done, a pending target becomes current and onSwitched runs once, because
        // mNextScreen is reset after it.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            int lastScreen = _currentScreen;
            _currentScreen = mNextScreen;
            _currentView = getView(_currentScreen);
            onSwitched(_currentScreen, lastScreen);
            mNextScreen = INVALID_SCREEN;
        }
    }

    public int getCurrentScreen() {
        return _currentScreen;
    }

    public int nextScreen() {
        return navigateScreen(1);
    }

    public int previousScreen() {
        return navigateScreen(-1);
    }
    
    private int navigateScreen(int direction){
    	int screenRes = _currentScreen;
    	int newScreen;
    	
    	// Horizontal steps are two indices (LEFT 0, CENTER 2, RIGHT 4) and vertical steps are one
    	// (TOP 1, CENTER 2, BOTTOM 3). A step out of range, or a current screen on the other axis,
    	// returns the current screen. From CENTER, direction 1 gives RIGHT horizontally and BOTTOM
    	// vertically; from RIGHT it stays RIGHT.
    	if (mOrientation == HORIZONTAL 
    			&& _currentScreen != SCREEN_TOP 
    			&& _currentScreen != SCREEN_BOTTOM) {
    		
    		newScreen = _currentScreen + (direction*2);
    		if (newScreen >= SCREEN_LEFT && newScreen <= SCREEN_RIGHT) {
    			screenRes =  newScreen;
    		}
    	}
    	else {
    		if (mOrientation == VERTICAL 
    				&& _currentScreen != SCREEN_LEFT 
    				&& _currentScreen != SCREEN_RIGHT) {
				
    			newScreen = _currentScreen + (direction*1);
	    		if (newScreen >= SCREEN_TOP && newScreen <= SCREEN_BOTTOM) {
	    			screenRes = newScreen;
	    		}
			}
    		else {
    			screenRes = _currentScreen;
    		}
    			
    	}
    	
    	return screenRes;
    	
    }
    
	@Override
	public boolean endGesture(GestureType gestureType, GestureDirection direction) {
		boolean isHandled = false;
		
		// Only a gesture that matches the current axis snaps; any other leaves the view where the
		// drag left it.
		if ((mOrientation == HORIZONTAL) && (gestureType == GestureType.ScrollHorizontal))
		{
			actionEventUp();
			isHandled = true;
		}
		else if ((mOrientation == VERTICAL) && (gestureType == GestureType.ScrollVertical))
		{
			actionEventUp();
			isHandled = true;
		}
		
		_firstScroll = true;
		return isHandled;
	}

	@Override
	public GestureReturn scale(float scaleFactor, float x, float y) {
		return GestureReturn.NotHandled;
	}

	@Override
	public boolean isHandledScroll(GestureType gestureType,
			GestureDirection direction) {
		// Claims every scroll type and direction.
		return true;
	}
	
	@Override
	public GestureReturn scrollHorizontal(MotionEvent e1, float decalX) {
		// Runs only when both the orientation and the type recorded by beginGesture are
		// horizontal.
		if ((mOrientation == HORIZONTAL) && (gestureType == GestureType.ScrollHorizontal))
		{
			// Ignore the first scroll event of a gesture
			if (_firstScroll)
			{
				_firstScroll = false;
				return GestureReturn.Handled;
			}
			
			// decalX is truncated to whole pixels.
			actionEventMoveX(e1, (int)decalX);
			return GestureReturn.Handled;
		}
		return GestureReturn.NotHandled;
	}
	
	@Override
	public GestureReturn scrollVertical(MotionEvent e1, float decalY) {
		if ((mOrientation == VERTICAL) && (gestureType == GestureType.ScrollVertical))
		{
			// Ignore the first scroll event of a gesture
			if (_firstScroll)
			{
				_firstScroll = false;
				return GestureReturn.Handled;
			}
			
			
			actionEventMoveY(e1, (int)decalY);
			return GestureReturn.Handled;
		}
		
		return GestureReturn.NotHandled;
	}

	@Override
	public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int screen = INVALID_SCREEN;
		
		// On the current axis, a positive velocity above SNAP_VELOCITY goes to the previous screen
		// and a negative one to the next; from CENTER horizontally, velocityX 900 picks LEFT.
		if (mOrientation == HORIZONTAL) {
            if (velocityX > SNAP_VELOCITY ) {
            	screen = previousScreen();
            } else if (velocityX < -SNAP_VELOCITY ) {
            	screen = nextScreen();
            } 
		}
		else {
            if (velocityY > SNAP_VELOCITY ) {
            	screen = previousScreen();
            } else if (velocityY < -SNAP_VELOCITY ) {
            	screen = nextScreen();
            }
		}
        
        // navigateScreen always returns a valid index, so any fast fling snaps, possibly back to
        // the current screen; a slower one returns false.
        if (screen != INVALID_SCREEN) {
        	snapToScreen(screen);
        	return true;
        }
        
        return false;
	}

	@Override
	public boolean isContainsGesture(Constants.Point 
			pPrecision) {
		return false;
	}

	/**
	 * Type recorded by beginGesture; the scroll callbacks act only when it matches the axis.
	 */
	GestureType		gestureType = GestureType.ScrollHorizontal;
	/**
	 * Scroll offsets captured at gesture start by actionEventDown.
	 */
	int	startScrollX = 0;
	int startScrollY = 0;
    @Override
    public boolean beginGesture(GestureType type, 
    		GestureDirection direction, Constants.Point pPrecision) {
    	boolean isHandled = false;
    	
    	gestureType = type;
    	// Runs first so that it resets the direction before this method assigns one.
    	actionEventDown();
    	
    	// A gesture on the current axis takes its direction and is handled. One on the other axis
    	// is handled only off the center and keeps direction None, so its moves don't scroll and
    	// its end doesn't snap.
    	if (mOrientation == HORIZONTAL) {
    		
    		if (type == GestureType.ScrollHorizontal)
    		{
    			gestureDirection = direction;
    			isHandled = true;
    		}
    		else if (type == GestureType.ScrollVertical && _currentScreen != SCREEN_CENTER) {
    			isHandled = true;
    		}
    	}
    	// Vertical
    	else {
    		if (type == GestureType.ScrollVertical)
    		{
    			gestureDirection = direction;
    			isHandled = true;
    		}
    		else if (type == GestureType.ScrollHorizontal && _currentScreen != SCREEN_CENTER) {
    			isHandled = true;
    		}
    	}
    	
    	_firstScroll = true;
		return isHandled;
	}
    
    public void blockScroll() {
    	_blockScroll = true;
    }
    
    public void unblockScroll() {
    	_blockScroll = false;
    }
  
    protected void onSwitchStart(int view) {
    	// From DEFAULT it flips the arrow and notifies the listener. From SWITCHED (resting on a
    	// side screen) it only moves to SWITCHING. While SWITCHING, repeat calls on each move do
    	// nothing.
    	if (_switchState == SwitchState.DEFAULT) {
    		startRotateAnim(view, ROTATE_ANIM_DURATION);
    		if( mOnScreenSwitchListener != null) {
    			mOnScreenSwitchListener.onSwitchStart(this, view);
    		}
    		_switchState = SwitchState.SWITCHING;
    	}
    	else if(_switchState == SwitchState.SWITCHED){
    		_switchState = SwitchState.SWITCHING;
    	}
    }
    
    protected void onSwitchCanceled(int view) {
    	// Acts only while SWITCHING, so a drag that stays under the threshold raises no cancel.
    	if (_switchState == SwitchState.SWITCHING) {
    		cancelRotateAnim(view, ROTATE_ANIM_DURATION);
    		if( mOnScreenSwitchListener != null) {
    			mOnScreenSwitchListener.onSwitchCanceled(this, view);
    		}
    		_switchState = SwitchState.DEFAULT;
    	}
    }
    
    protected void onSwitched(int newScreen, int lastScreen) {
    	// Landing on the center resets the previous side's arrow at once; landing on a side keeps
    	// its arrow flipped and marks SWITCHED.
    	if( newScreen == SCREEN_CENTER ) {
    		cancelRotateAnim(lastScreen, 0);
    		_switchState = SwitchState.DEFAULT;
    	}
    	else {
    		_switchState = SwitchState.SWITCHED;
    	}
    	
    	// The listener hears only of real changes, and only after the arrow flip ends: the
    	// runnable re-posts itself every 50 ms while _runningInstance is running. It reports
    	// _currentScreen as read when it runs.
    	if( mOnScreenSwitchListener != null && newScreen != lastScreen) {
       		_handler.post(new Runnable() {
				@Override
				public void run() {
					if( _runningInstance != null && !_runningInstance.hasEnded() ) {
						_handler.postDelayed(this, 50);
					}
					else {
						mOnScreenSwitchListener.onScreenSwitched(SnapView.this, _currentScreen, lastScreen);
					}
				}
			});
    	}
    }
    
    public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
        mOnScreenSwitchListener = onScreenSwitchListener;
    }

    /**
     * Adds this view to the list, which then holds it only while it is attached to a window.
     */
    public void keepListedWhileAttached(final List<SnapView> snapViews) {
        // The first add is unconditional; a later attach adds only if the view is absent, and a
        // detach removes one occurrence.
        snapViews.add(this);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!snapViews.contains(v))
                    snapViews.add((SnapView) v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                snapViews.remove(v);
            }
        });
    }
    
    /**
     * Callbacks ordered by SwitchState: onSwitchStart and onSwitchCanceled as a drag crosses the
     * threshold or a snap begins, and onScreenSwitched after a snap lands on a different screen.
     */
    public interface OnScreenSwitchListener {
    	/**
         * Currently switching
         * @param snapView
         * @param currentScreen
         */
    	public void onSwitchStart(SnapView snapView, int currentScreen);
    	
    	/**
         * Switch canceled
         * @param snapView
         * @param currentScreen
         */
    	public void onSwitchCanceled(SnapView snapView, int currentScreen);
    	
        /**
         * Called switched screen
         *  
         * @param newScreen
         * @param lastScreen
         */
        public void onScreenSwitched(SnapView snapView, int newScreen, int lastScreen);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    }
    
    public void setView(View v) {
    	// Replaces only the reference used by measure and layout; it does not add v as a child or
    	// update the _views entry that getView returns.
    	_centerView = v;
    }
    
    public View getView( int index ) {
    	// index must be a SCREEN_ constant; INVALID_SCREEN (-1) or 5 throws
    	// ArrayIndexOutOfBoundsException.
    	return _views[index];
    }

	boolean detectGesture = true;
	boolean gestureStart = false;
	/**
	 * Reset to None by actionEventDown and set by beginGesture or detectScrollGesture.
	 */
	GestureDirection gestureDirection = GestureDirection.None;
    /**
     * Posts the delayed onScreenSwitched notifications from onSwitched.
     */
    Handler _handler = SafeHandler.getInstance().createHandler();
}
