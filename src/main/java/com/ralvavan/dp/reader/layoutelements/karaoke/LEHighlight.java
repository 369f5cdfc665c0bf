/*
 * Draws highlight zones over a layout element. Each highlight entry in the description supplies a
 * group of rectangles, and each rectangle becomes a HighlightView painted as a rounded rectangle
 * filled with a two-colour linear gradient. onPreload builds the groups, onLoad adds every view as
 * an invisible child scaled to the container, and onUnload removes them all. setItemAtVisible
 * fades one group in, after asking the container's animations manager to bring each zone on
 * screen, and fades the previously shown group out. A touch point can be mapped back to a group
 * index, and a group index to its track number.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;

import java.util.ArrayList;
import java.util.List;

public class LEHighlight extends LayoutElement<LEHighlightDescription> {
	 
	 /**
	  * One highlight rectangle. It fades between alpha 0 and _maxAlpha with AlphaAnimations, and
	  * _isRunningAlphaAnimation stays true from each start until onAnimationEnd clears it.
	  */
	 public class HighlightView extends View implements Animation.AnimationListener {
		  /**
		   * _bounds multiplied by _screenFitScale * _currentScale; used for the layout margins and
		   * size, and handed to displayZoneAtScreen.
		   */
		  private Constants.Rect _relativeBounds;

		  private Paint _paint;
		  private Shader _lowerShader;
		  /**
		   * Drawing rectangle in the view's own coordinates: left and top stay 0, right and bottom
		   * track the layout width and height.
		   */
		  private RectF _finalBounds;
		  private Interpolator _fadeInterpolator;
		  private Interpolator _apparitionInterpolator; 

		  private FrameLayout.LayoutParams _layoutParams;
		  private int _margin;
		  private int _mainColor;
		  private int _secondeColor;
		  private int _cornerRadius;
		  private double _screenFitScale;
		  private double _currentScale;
		  private boolean _isRunningAlphaAnimation;
		  private Constants.Rect _bounds;
		  /**
		   * Peak opacity of both fades; it is read only when buildAnimations runs in the
		   * constructor.
		   */
		  private float _maxAlpha = 0.4f;
		  private int _apparitionDuration = 500;
		  private int _fadeDuration = 500;
		  private Animation _animVisibilityIn;
		  private Animation _animVisibilityOut;
		  private LEKaraokeDescription.HighlightDetails _highlightDetails;


		  /** @param context The context of the view.
		   */
		  public HighlightView(Context context, Constants.Rect rect) {
		    super(context);
		    _bounds = rect;
		    _relativeBounds = new Constants.Rect(_bounds);
		    _finalBounds = new RectF();
		    _screenFitScale = 1;
		    _currentScale = 1;
		    _paint = new Paint();
		    _paint.setColor(Color.WHITE);
		    _fadeInterpolator = new DecelerateInterpolator(); 
		    _apparitionInterpolator = new LinearInterpolator(); 
 

		    // initBounds calls initColor, which reads the enclosing LEHighlight's
		    // _layoutElementDescription, so that description must be set before any HighlightView
		    // is built.
		    initBounds();   
		    buildAnimations();
		    
		  }





		  /**
		   * Example: screen-fit scale 0.5 and current scale 1.5 give factor 0.75, so bounds at
		   * (100,40) sized 200x50 become margins left 75 and top 30, with width 150 and height 37
		   * (37.5 truncated); _finalBounds becomes 150x37.
		   */
		  public void initBounds() {

		    if (_layoutParams == null) {
		      _layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		    }

		    // Always scaled from the unscaled _bounds, so repeated scale changes replace the
		    // factor rather than compounding it.
		    _relativeBounds.origin.x = _screenFitScale * _currentScale * _bounds.origin.x;
		    _relativeBounds.origin.y = _screenFitScale * _currentScale * _bounds.origin.y;

		    _relativeBounds.size.width = _screenFitScale * _currentScale * _bounds.size.width;
		    _relativeBounds.size.height = _screenFitScale * _currentScale * _bounds.size.height;

		    int left = (int) _relativeBounds.origin.x;
		    int top = (int) _relativeBounds.origin.y;
		    _layoutParams.width = (int) _relativeBounds.size.width;
		    _layoutParams.height = (int) _relativeBounds.size.height;
		    _layoutParams.setMargins(left, top, 0, 0);
		    _layoutParams.gravity = Gravity.NO_GRAVITY;

		    _finalBounds.bottom = _layoutParams.height;
		    _finalBounds.right = _layoutParams.width;
		    // The gradient's end points depend on the new size, so the shader is rebuilt here.
		    initColor();
		    
		    setLayoutParams(_layoutParams);
		    
		    
		  }

		  /**
		   * fillAfter keeps the final alpha after each fade ends; both fades report to this view's
		   * listener methods.
		   */
		  protected void buildAnimations() {
		    _animVisibilityOut = new AlphaAnimation(_maxAlpha, 0f);
		    _animVisibilityOut.setDuration(_fadeDuration);
		    _animVisibilityOut.setInterpolator(_fadeInterpolator); 
		    _animVisibilityOut.setFillAfter(true);
		    _animVisibilityOut.setAnimationListener(this);
		    
		    _animVisibilityIn = new AlphaAnimation(0f, _maxAlpha);
		    _animVisibilityIn.setDuration(_apparitionDuration);
		    _animVisibilityIn.setInterpolator(_apparitionInterpolator);
		    _animVisibilityIn.setFillAfter(true);
		    _animVisibilityIn.setAnimationListener(this);

		  }

		  private void initColor() {
		    
			// Each component of the direction rect multiplies the matching edge of _finalBounds.
			// Because left and top are 0, the gradient always starts at (0,0). For a 200x50 view
			// with direction right 1 and bottom 0, it runs horizontally to (200,0); CLAMP extends
			// the end colours beyond that.
			Rect direction=_layoutElementDescription.getHighlightDetails().getGradientDirection();
			
			_lowerShader = new LinearGradient(_finalBounds.left * direction.left, _finalBounds.top * direction.top, _finalBounds.right * direction.right, _finalBounds.bottom * direction.bottom,
		        new int[] { _layoutElementDescription.getHighlightDetails().getMainColor(), _layoutElementDescription.getHighlightDetails().getSecondColor() }, null,
		        Shader.TileMode.CLAMP);

		    _paint.setShader(_lowerShader);
		  }

		  /**
		   * Sets the zoom part of the scale factor and recomputes the layout immediately.
		   */
		  public void changeScale(double scale) {
		    _currentScale = scale;
		    initBounds();
		  }

		  public double getScreenFitScale() {
		    return _screenFitScale;
		  }

		  public void setScreenFitScale(double screenFitScale) {
		    _screenFitScale = screenFitScale;
		    initBounds();
		  }


		  /**
		   * Requests made while a fade is running are ignored, and the hidden or visible state
		   * decides which fade starts.
		   */
		  public void toggleVisibilityWithAnimation() {

		    if (!_isRunningAlphaAnimation) {
		      if (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE) {
		        
		    	  _animVisibilityIn.setDuration(_apparitionDuration);
		    	  _isRunningAlphaAnimation = true;
		        setVisibility(View.VISIBLE);
		        startAnimation(_animVisibilityIn);
		       
		      } else if (getVisibility() == View.VISIBLE) {
		    	  
		    	  _animVisibilityOut.setDuration(_fadeDuration);
		    	  _isRunningAlphaAnimation = true;
		        startAnimation(_animVisibilityOut);
		     	
		      }

		    }

		  }

		/**
		 * Starts a fade-in when the view is hidden or is fading out, so a running fade-out is
		 * interrupted; during a fade-in nothing happens.
		 */
		public void makeViewVisible() {
			
			if (!_isRunningAlphaAnimation || getAnimation() == _animVisibilityOut) {
			      if (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE || getAnimation() == _animVisibilityOut) {
			        
			    	  _animVisibilityIn.setDuration(_apparitionDuration);
			    	  _isRunningAlphaAnimation = true;
			        setVisibility(View.VISIBLE);
			        startAnimation(_animVisibilityIn);
			       
			      }

			    }
		}
		
 
		/**
		 * Unlike makeViewVisible, which only replaces a running fade-out, this also runs while a
		 * fade-in is running, so a fade-out can replace a fade-in still in progress.
		 */
		public void makeViewInvisible() {
			
			// Both branches start a fade-out only while visibility is VISIBLE; a view that is
			// fading out remains VISIBLE until onAnimationEnd, so its fade-out can be restarted.
			if (!_isRunningAlphaAnimation) {
			
		      if (getVisibility() == View.VISIBLE) {
		    	  
		    	  _animVisibilityOut.setDuration(_fadeDuration);
		    	  _isRunningAlphaAnimation = true;
		        startAnimation(_animVisibilityOut);
		     	}
			}else{
				if(getVisibility() == View.VISIBLE){
					
			    	  _animVisibilityOut.setDuration(_fadeDuration);
			    	  _isRunningAlphaAnimation = true;
			        startAnimation(_animVisibilityOut);
				
				}
			}
		}
		
		  public int getApparitionDuration() {
			    return _apparitionDuration;
			  }

			  public void setApparitionDuration(int apparitionDuration) {
			    _apparitionDuration = apparitionDuration;
			  }
		  
		  public int getFadeDuration() {
		    return _fadeDuration;
		  }

		  public void setFadeDuration(int fadeDuration) {
		    _fadeDuration = fadeDuration;
		  }

		  public void setCornerRadius(int cornerRadius) {
		    _cornerRadius = cornerRadius;
		  }

		  /**
		   * The margin is applied to the current _bounds and the result replaces it, so each call
		   * starts from the already-expanded rectangle.
		   */
		  public void setMargin(int margin) {
		    _margin = margin;
		    
		    _bounds = _bounds.addMargin(_margin);    
		    
		    initBounds();
		    
		  }

		  public void setMainColor(int mainColor) {
		    _mainColor = mainColor;
		    _paint.setColor(_mainColor);
		  }

		  public void setSecondeColor(int secondeColor) {
		    _secondeColor = secondeColor;
		    initColor();
		  }

		  public int getSecondeColor() {
		    return _secondeColor;
		  }

		  public LEKaraokeDescription.HighlightDetails getHighlightDetails() {
			    return _highlightDetails;
			  }

		  public Interpolator getFadeInterpolator() {
			    return _fadeInterpolator;
			  }
		  
		  public void setFadeInterpolator(Interpolator fadeInterpolator) {
			    _fadeInterpolator = fadeInterpolator;
			    _animVisibilityOut.setInterpolator(_fadeInterpolator);
			  }

		  
		  public Interpolator getApparitionInterpolator() {
			    return _apparitionInterpolator;
			  }
		  
		  
		  public void setApparitionInterpolator(Interpolator apparitionInterpolator) {
			    _apparitionInterpolator = apparitionInterpolator;
			    _animVisibilityIn.setInterpolator(_apparitionInterpolator);
			  }
		  
		  
		  
		  /**
		   * The argument is stored, but the settings are read from the enclosing element's
		   * description; in onPreload both are the same details object. setMargin already
		   * recomputes the bounds, and initBounds runs once more at the end.
		   */
		  public void setHighlightDetails(LEKaraokeDescription.HighlightDetails highlightDetails) {
			    _highlightDetails = highlightDetails;
			    
			    setFadeDuration(_layoutElementDescription.getHighlightDetails().getFadeDuration());
			    setMargin(_layoutElementDescription.getHighlightDetails().getMargin());
			    setCornerRadius(_layoutElementDescription.getHighlightDetails().getCornerRadius());
			    setApparitionDuration(_layoutElementDescription.getHighlightDetails().getApparitionDuration());
			    
			    
			    initBounds();
			    
			  }
		  
		  
		  public Constants.Rect getRelativeBounds() {
			    return _relativeBounds;
			  }
		  
		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		/**
		 * A finished fade-out leaves the view INVISIBLE rather than just transparent. The running
		 * flag is cleared after either fade, which lets the next toggle or fade-out start.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			if(animation==_animVisibilityOut){
				setVisibility(View.INVISIBLE);
			}
			_isRunningAlphaAnimation=false;
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		  protected void onDraw(Canvas canvas) {

		    super.onDraw(canvas);
		    // The corner radius is scaled by the screen-fit and parent scales and drawn over the
		    // gradient-filled rectangle.
		    canvas.drawRoundRect(_finalBounds, (float) (_cornerRadius * _screenFitScale * _parentScale), (float) (_cornerRadius * _screenFitScale * _parentScale), _paint);
		  }
		 
	 	 }
	 

	 /**
	  * One list of views per highlight entry, in the same order as the description's highlights,
	  * so an index here is a highlight index.
	  */
	 private List<List<HighlightView>> _views;

	 /**
	  * The group currently faded in, compared by reference in setItemAtVisible; null when no group
	  * is shown.
	  */
	 private List<HighlightView> _displayed;

	 public LEHighlight(Context context) {
	   super(context);
	   _views = new ArrayList<List<LEHighlight.HighlightView>>();
	 }
	 
	 
	/**
	 * setFactorScale(1) at the end pushes the current parent scale into every view that was just
	 * built.
	 */
	@Override
	public void onPreload() {
		for(LEHighlightDescription.HighlightEntry rects:_layoutElementDescription.getHighlights()){
		List<HighlightView> views=new ArrayList<LEHighlight.HighlightView>();
		
			for(Constants.Rect rect :rects.getZones()){
		   HighlightView view = new HighlightView(getContext(), rect);
		   view.setHighlightDetails(_layoutElementDescription.getHighlightDetails());
		   views.add(view);
		    }	
		
			_views.add(views);			
	   }
		
			setFactorScale(1);

	}

	@Override
	public void onLoad() {
		addAllView();
		
	}

	@Override
	public void onStart() {
		
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onUnload() {
		  // Clears _displayed together with the children, so the next setItemAtVisible call shows
		  // its group again even for the same index.
		  makeAllViewAtInvisible();
		
		
	}

	@Override
	public void onDestroy() {
		
	}
	  
	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
	  return null;
	}
	
	/**
	 * Each view receives getParentScale() after the super call, not the raw scale argument.
	 */
	@Override
	public void setFactorScale(double scale) {
	  super.setFactorScale(scale);

	  for(List<HighlightView> views : _views){
	  for(HighlightView view : views){
	   view.changeScale(getParentScale());
	    }
	  }
	}
	
	
	/**
	 * An index outside 0 to _views.size()-1, or the group already shown, changes nothing.
	 * Otherwise, with three groups and group 0 shown, index 2 fades group 0 out and group 2 in.
	 */
	public void setItemAtVisible(int index) {
		
	    if ((index >= 0) && ((index < _views.size()) && _displayed != _views.get(index))) {
	    	
	    	if(_displayed!=null){
	    	for (HighlightView currentView : _displayed) {
			    currentView.makeViewInvisible();
			}}
	    	
	      _displayed = _views.get(index);

	      	for (HighlightView currentView : _views.get(index)) {
	      		
	       // Each zone's scaled bounds go to the container's animations manager before its view
	       // fades in.
	       getLayoutContainerParent().getAnimationsManager().displayZoneAtScreen(currentView.getRelativeBounds());
	       currentView.makeViewVisible();
	       requestLayout();
		    invalidate();
	      }
	      
	      	
	      
	    }

	  }
	
	/**
	 * Views are removed at once with no fade, and must be added again through addAllView before
	 * they can be shown.
	 */
	public void makeAllViewAtInvisible() {
		
	  removeAllViews();
	  requestLayout();
	   invalidate();
	   _displayed=null;
	
	  }
	
	
	 /**
	  * Needs a layout container parent for its screen-fit scale. Views that already have a parent
	  * are skipped, so repeated calls add no duplicates.
	  */
	 public void addAllView() {

		    if (getChildCount() != _views.size()) {
		      double scale = getLayoutContainerParent().getScreenFitScale();

		      for (List<HighlightView> views : _views) {
		    	  for(HighlightView view:views){
		    		  if(view.getParent()==null){
		    	
		    		  // Dropping any filled-after alpha and starting INVISIBLE makes the first
		    		  // makeViewVisible run a full fade-in from hidden.
		    		  view.clearAnimation();
		    		  view.setVisibility(View.INVISIBLE);
				      view.setScreenFitScale(scale);
				      view.changeScale(getParentScale());
				      addView(view);
		    		  }
		    	  }
		      
		      }
		      
		      requestLayout();
		      invalidate();
		    }

		  }



	/**
	 * Edges are inclusive and the positions come from layout, so results depend on a completed
	 * layout pass. When zones of different groups overlap, the group found last in _views order
	 * wins; the result is -1 when no zone contains the point.
	 */
	public int getHightlightAtRelativePosition(Point p){
		
		int result=-1;
		for(List<HighlightView> views : _views){
			
			for(HighlightView view : views){
				int left=view.getLeft();
				int right=left+view.getWidth();
				
				int top=view.getTop();
				int bottom=top+view.getHeight();
				
				if(p.x>=left && right>=p.x && p.y>=top && bottom>=p.y){
					result= _views.indexOf(views);
				}
				
			}
		}
		
		
		return result;
		
	}

	/**
	 * Returns -1 when the index is not below the number of highlight entries or the entry is null.
	 */
	public int getTrackForHighlight(int index){
		int result=-1;
		if(_layoutElementDescription.getHighlights().size()>index && _layoutElementDescription.getHighlights().get(index)!=null){
				result=_layoutElementDescription.getHighlights().get(index).getTrack();
			}
	  return result;
	}
}
