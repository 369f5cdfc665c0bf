/*
 * Shows a list of pictures one at a time and lets the user drag, fling, tap or press direction
 * keys to move between them. setViews loads and scales every picture into its own ImageView child,
 * resetTrio picks the previous, current and next views, and display positions those three by
 * padding offset by _translate inside a container three viewer-sizes long. Drags change _translate
 * directly through the handler, while releases, flings and keys start an AFAveImageViewerAnimation
 * whose end callback calls next or previous. Views are built only once both a viewer size and
 * pictures are set, in either order.
 */
package com.ralvavan.playeranime.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.playeranime.AFAveRunnablePictureLoader;
import com.ralvavan.playeranime.AFAveWorkQueue;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playeranime.textmode.AFAveArticleViewer;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.xml.zave.AFAveImageShot;

import java.util.Vector;

/**
 * AFAveImageViewer : An image viewer for AFAveArticleViewer.
 */
public class AFAveImageViewer extends FrameLayout
{
	
	/***************************************
	 * CONSTANTE.
	 **************************************/
	
	final public static int VERTICAL = 2;
	/**
	 * Orientation and alignment values share numbers (HORIZONTAL and CENTER are both 1), so each
	 * must only be compared with its own field.
	 */
	final public static int HORIZONTAL = 1;
	final public static int CENTER = 1;
	final public static int NEXT = 2;
	final public static int PREVIOUS= 0;
	
	/***************************************
	 * MEMBRES.
	 **************************************/
	
	View.OnTouchListener							gestureListener;
	Context 										_context							=	null;
	int         									_orientation						=	HORIZONTAL;
	int         									_align								=	CENTER;
	int												_viewerHeight						=	0;
	int												_viewerWidth						=	0;
	int         									_spaceBetweenPict					=	10;
	private Vector<AFAveImageShot>					_data								=	null;
	
	
	/**
	 * Index in _data of the picture shown in the middle slot; next and previous keep it between 0
	 * and size-1.
	 */
	int												_currentIndex						=	0;
	AFAveImageViewerAnimation						_currentAnimation					=	null;
	/**
	 * Drag or animation offset in pixels added to every trio padding, negative toward the next
	 * picture; _previousTranslate holds the offset reached by the last scroll so onScroll can
	 * accumulate deltas.
	 */
	int												_translate							=	0;
	int												_previousTranslate					=	0;
	int												_backgroundColor					=	0x00000000;
	/**
	 * Holds [previous, current, next] views; slot 0 is null on the first picture and slot 2 on the
	 * last.
	 */
	ImageView[]										_trio								=	null;
	
	
	/**
	 * Set when an animation starts so that the next display() call is skipped once and the flag
	 * cleared.
	 */
	private boolean									hasToIgnoreFrame					=	false;
	/**
	 * Down event of the current gesture; onScroll clears it so that a drag is never taken as a tap
	 * on release.
	 */
	private MotionEvent								_downEvent							=	null;
	
	String userLogin;
	boolean drm;
	
	/**
	 * Created on the constructing thread; animation threads and onScroll post through it so
	 * display runs on that thread.
	 */
	Handler _myHandler;
	
	private GestureDetector							gestureDetector;
	/***************************************
	 * CONSTRUCTEUR.
	 **************************************/
	
	public AFAveImageViewer(Context context, boolean drm, String userLogin)
	{
		super(context);
		Log.d("PlayerAnime", "ImageViewer instanciation.");
		this._context=context;
		this.userLogin=userLogin;
		this.drm=drm;
		_myHandler = new Handler();
		_data  =  new Vector<AFAveImageShot>();
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// Every touch is fed to gestureDetector here; when this listener returns true Android does
		// not call onTouchEvent for that event.
		setOnTouchListener(new OnTouchListener() {
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
    }

	/***************************************
	 * METHODES PUBLIQUES.
	 **************************************/
	
	public void setGlobalLayoutParams(LinearLayout.LayoutParams layoutParams) 
	{
		// Null keeps the stored size, which setOrientation uses to resize the container without
		// rebuilding views.
		if (null != layoutParams)
		{
			_viewerWidth = layoutParams.width;
			_viewerHeight = layoutParams.height;
		}
		
		// With no pictures the viewer collapses to 0x0 and forgets its size, so a later
		// setPictures builds nothing until a size is set again.
		if (_data.isEmpty())
		{
			_viewerWidth = 0;
			_viewerHeight = 0;
			
			super.setLayoutParams(new LinearLayout.LayoutParams(0,0));
		}
		else
		{
			switch (_orientation) {
            	case VERTICAL :
            		// Three viewer heights plus two gaps, pulled back by negative margins so only
            		// the middle slot lines up with the parent; height 300 and gap 10 give 920
            		// tall with -310 margins.
            		MarginLayoutParams mlp2 = new MarginLayoutParams(_viewerWidth,_viewerHeight*3+_spaceBetweenPict*2);
            		mlp2.setMargins(0,-_viewerHeight-_spaceBetweenPict, 0, -_viewerHeight-_spaceBetweenPict);
            		super.setLayoutParams(new LinearLayout.LayoutParams(mlp2));
            		break;
            	default :
            			// Same layout across: width 400 and gap 10 give a 1220-wide container with
            			// -410 left and right margins.
            			MarginLayoutParams mlp = new MarginLayoutParams(_viewerWidth*3+_spaceBetweenPict*2,_viewerHeight);
            			mlp.setMargins(-_viewerWidth-_spaceBetweenPict, 0, -_viewerWidth-_spaceBetweenPict, 0);
            			super.setLayoutParams(new LinearLayout.LayoutParams(mlp));
            		break;
			}
			
				
			
			// Views are rebuilt only when real params were passed; _data is set in the
			// constructor, so only the params check matters.
			if ((null != layoutParams) && (null != _data))
			{
				this.setViews();
				this.resetTrio();
				this.display();
			}
		}
	}
	
	/**
	 * Restores default settings and empties the pictures, but existing child views and _trio stay
	 * as they are until views are rebuilt.
	 */
	public void reset()
	{
		_data.removeAllElements();
		_orientation=HORIZONTAL;
		_align=CENTER;
		_viewerHeight=0;
		_viewerWidth=0;
		_spaceBetweenPict= 10;
		
		_currentIndex=0;
		_currentAnimation=null;
		_translate=0;
		_previousTranslate=0;
		_backgroundColor= 0x00000000;
	}
	
	/**
	 * Appends rather than replaces, so callers call reset first to show a new set; views are built
	 * here only if a size is already known.
	 */
	public void setPictures(Vector<AFAveImageShot> v)
	{
		_data.addAll(v);
		
		
		if ((0!=_viewerHeight) && (0!=_viewerWidth))
		{
			this.setViews();
			this.resetTrio();
			this.display();
		}
	}
	
	/**
	 * Stored so setViews paints each new ImageView background with it; views already built keep
	 * their color.
	 */
	public void setBackgroundColor(int c)
	{
		super.setBackgroundColor(c);
		_backgroundColor=c;
	}
	
	/**
	 * Set le touche et le sens de direction.
	 * @param orientation 
	 * 			Soit < AFAveImageViewer.VERTICAL soit AFAveImageViewer.HORIZONTAL>
	 */
	public void setOrientation(int orientation)
	{
		// SWIPE_MIN_DISTANCE is static, so this threshold is shared by every viewer instance.
		if(orientation==VERTICAL){
			SWIPE_MIN_DISTANCE =80;
		}else
		{
			SWIPE_MIN_DISTANCE=120;
		}
		if(orientation!=_orientation)
		{
			_orientation=orientation;
			this.setGlobalLayoutParams(null);
		}
		
	}
	
	public void setAlign(int align)
	{
		_align=align;
	}
	
	
	/***************************************
	 * METHODES PRIVEES.
	 **************************************/
	private void setViews()
	{
		if (null==_data)
			Log.e("AFAveViewer"," pictures aren't set  !");
		else if (!_data.isEmpty())
		{
			if (0!=this.getChildCount())
				this.removeAllViews();
			
			for (int i=0; i<_data.size();i++)
			{
				ImageView newView = new ImageView(_context);
					AFAveRunnablePictureLoader picLoader=new AFAveRunnablePictureLoader(_context, _data.get(i).getImagePath(),drm,userLogin);
					
					picLoader.avePath=((MainPlayerGL) _context).avePath;
					
					// run() is called directly, so the picture is loaded on this thread before its
					// bytes are read from the AFAveWorkQueue files map keyed by image path.
					picLoader.run();
					
					byte[] file = AFAveWorkQueue.getInstance().files.get(_data.get(i).getImagePath());
					Bitmap tmpBitMap=BitmapFactory.decodeByteArray(file, 0, file.length);
					// If decoding returns null the view is still added, just without an image.
					if(tmpBitMap!=null){
							// A picture wider than the viewer's ratio is fitted to the viewer
							// width, otherwise to its height; with a 400x300 viewer, an 800x400
							// bitmap becomes 400x200 and a 300x600 one 150x300.
							if((tmpBitMap.getWidth()*1.0f)/tmpBitMap.getHeight()>=((_viewerWidth*1.0f)/_viewerHeight)){
									int w = _viewerWidth;
									int h = (int) (w*((tmpBitMap.getHeight()*1.0f)/tmpBitMap.getWidth()));
									Bitmap scaledBitmap = BitmapUtils.createScaledBitmapNRecycle(tmpBitMap, w, h, true);
									newView.setImageBitmap(scaledBitmap);
							}else{
									int h = _viewerHeight;
									int w = (int) (h*(tmpBitMap.getWidth()*1.0f)/tmpBitMap.getHeight());
									Bitmap scaledBitmap = Bitmap.createScaledBitmap(tmpBitMap, w, h, true);
									newView.setImageBitmap(scaledBitmap);
							}
					}
				newView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				newView.setBackgroundColor(_backgroundColor);
				_data.get(i).setImageView(newView);
				newView.setId(i);
				this.addView(newView);
			}
		}
	}
	
	/**
	 * Slot 0 starts at _translate, slot 1 one viewer size plus gap further, slot 2 two sizes plus
	 * two gaps; each trio view is brought to front so they draw over the other children.
	 */
	public void display()
	{
		int alignAjust=0;
		// While hasToIgnoreFrame is set this call only clears it, so exactly one frame is skipped
		// after an animation starts.
		if (!(hasToIgnoreFrame || _data.isEmpty()))
		{
			
			if (this._orientation != AFAveImageViewer.VERTICAL)
			{
					if (null != _trio[2])
					{
						this.bringChildToFront(_trio[2]);
						
						if (CENTER == _align)
							alignAjust = (_viewerWidth - (_trio[2].getWidth()-_trio[2].getPaddingLeft()))/2;
						else if ((NEXT == _align)&&(PREVIOUS != _align))
							alignAjust = (_viewerWidth - (_trio[2].getWidth()-_trio[2].getPaddingLeft()));
						
						_trio[2].setPadding(_viewerWidth*2+alignAjust+_spaceBetweenPict*2 + this._translate, 0, 0, 0);
					}
					
					this.bringChildToFront(_trio[1]);
					
					// Content size is view size minus its current padding; with viewer width 400
					// and a 200-wide picture, CENTER adds 100 and NEXT adds 200, so the middle
					// picture starts at 510 with gap 10 and no drag.
					if (CENTER == _align)
						alignAjust = (_viewerWidth - (_trio[1].getWidth()-_trio[1].getPaddingLeft()))/2;
					else if ((NEXT == _align)&&(PREVIOUS != _align))
						alignAjust = (_viewerWidth - (_trio[1].getWidth()-_trio[1].getPaddingLeft()));
					
					_trio[1].setPadding(_viewerWidth+alignAjust+this._spaceBetweenPict + this._translate , 0, 0, 0);
					
					if (null != _trio[0])
					{
						if (CENTER == _align)
							alignAjust = (_viewerWidth - (_trio[0].getWidth()-_trio[0].getPaddingLeft()))/2;
						else if ((NEXT == _align)&&(PREVIOUS != _align))
							alignAjust = (_viewerWidth - (_trio[0].getWidth()-_trio[0].getPaddingLeft()));
						
						this.bringChildToFront(_trio[0]);
						
						_trio[0].setPadding(this._translate, 0, 0, 0);
					}
			}
			else
			{
					if (null != _trio[2])
					{
						this.bringChildToFront(_trio[2]);
						
						if (CENTER == _align)
							alignAjust = (_viewerHeight - (_trio[2].getHeight()-_trio[2].getPaddingTop()))/2;
						else if (NEXT == _align)
							alignAjust = (_viewerHeight - (_trio[2].getHeight()-_trio[2].getPaddingTop()));
						
						_trio[2].setPadding(0, _viewerHeight*2+alignAjust+_spaceBetweenPict*2 + this._translate, 0, 0);
					}
					
					this.bringChildToFront(_trio[1]);
					
					if (CENTER == _align)
					{
						alignAjust = (_viewerHeight - (_trio[1].getHeight()-_trio[1].getPaddingTop()))/2;
						
						// Picture without height yet: use a fixed offset.
						if (alignAjust == (_viewerHeight)/2) 
							alignAjust = 59;
					}
					else if ((NEXT == _align)&&(PREVIOUS != _align))
						alignAjust = (_viewerHeight - (_trio[1].getHeight()-_trio[1].getPaddingTop()));
					
					_trio[1].setPadding(0, _viewerHeight+alignAjust+this._spaceBetweenPict + this._translate, 0, 0);
					
					if (null != _trio[0])
					{
						if (CENTER == _align)
							alignAjust = (_viewerHeight - (_trio[0].getHeight()-_trio[0].getPaddingTop()))/2;
						else if ((NEXT == _align)&&(PREVIOUS != _align))
							alignAjust = (_viewerHeight - (_trio[0].getHeight()-_trio[0].getPaddingTop()));
						
						this.bringChildToFront(_trio[0]);
						
						_trio[0].setPadding(0, this._translate, 0, 0);
					}
			}
		}
		else
			hasToIgnoreFrame = false;
	}

	/**
	 * A release within 5 px of the stored down event on both axes opens the current picture full
	 * size; any other release moves on if the drag passed SWIPE_MIN_DISTANCE and a neighbour
	 * exists, otherwise springs back.
	 */
	@Override
	public  boolean onTouchEvent(MotionEvent event)
	{
		boolean well=false;
		if (!this.isShown())
			well = false;
		else if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
			//Note that its the same DownEvent in the whole processing.
			_downEvent=event;
        	well = true;
        }
		else if (gestureDetector.onTouchEvent(event)){
			well=true;
		}
        else if(event.getAction()==MotionEvent.ACTION_UP)
		{
        	if((null!=_downEvent)&&( Math.abs(event.getX() - _downEvent.getX())<5.0f) &&( Math.abs(event.getY() - _downEvent.getY())<5.0f))
        	{
        		// The tapped picture is reloaded unscaled and handed to the view two levels up,
        		// which must be an AFAveArticleViewer for the cast to succeed.
        		AFAveRunnablePictureLoader picLoader=new AFAveRunnablePictureLoader(_context, _data.get(_currentIndex).getImagePath(),drm,userLogin);
				
				picLoader.avePath=((MainPlayerGL) this.getContext()).avePath;
				
				picLoader.run();
				
				byte[] file = AFAveWorkQueue.getInstance().files.get(_data.get(_currentIndex).getImagePath());
				Bitmap tmpBitMap=BitmapFactory.decodeByteArray(file, 0, file.length);
        		
        		((AFAveArticleViewer)getParent().getParent()).showPicture(tmpBitMap);
        		well=true;
        							        		
        	}
            else
            {
				// Negative _translate means content dragged toward the next picture; with
				// threshold 120, a drag to -150 on a middle picture calls animNext.
				if (_translate < -SWIPE_MIN_DISTANCE)
				{
					if (_currentIndex < (_data.size()-1))
					{	
						animNext(0);
						 return true;
					}

				}
				else if (_translate > SWIPE_MIN_DISTANCE)
				{
					if (_currentIndex > 0)
					{
						animPrevious(0); 
						return true;
					}
				}
				
				animRelease();
				well=true;
            }
		}
        
        return well;
	}
	
	/**
	 * Each direction key acts only in its matching orientation and only when a neighbour exists;
	 * true is returned for every key code.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
		{
			if (HORIZONTAL == _orientation)
			{
				if (_currentIndex != (_data.size()-1))
					animNext(0);
			}
			
		}
		
		if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
		{
			if (HORIZONTAL == _orientation)
			{
				if (0 != _currentIndex)
					animPrevious(0);
			}
		}
		if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
		{
			if (VERTICAL == _orientation)
			{
				if (_currentIndex != (_data.size()-1))
					animNext(0);
			}
		}
		
		if (KeyEvent.KEYCODE_DPAD_UP == keyCode)
		{
			if (VERTICAL == _orientation)
			{
				if (0 != _currentIndex)
					animPrevious(0);
			}
		}
		return true;
	}
	
	
	/**
	 * With three pictures, index 0 gives [null, view0, view1] and index 2 gives [view1, view2,
	 * null]; on empty data the old trio is kept.
	 */
	public void resetTrio()
	{	
			if (!_data.isEmpty())
			{
				
					ImageView[] res = new ImageView[3];
					
					res[1] = _data.get(_currentIndex).getImageView();
				
					if( _currentIndex > 0)
						res[0] = _data.get(_currentIndex -1).getImageView();
					else
						res[0] = null;
					
					if( _currentIndex < (_data.size()-1))
						res[2] = _data.get(_currentIndex + 1).getImageView();
					else
						res[2] = null;
					
					_trio = res;
			}
	}
	
	

	/**
	 * Speed 0 or less means DEFAULT_SPEED. Any running animation is stopped, then _translate
	 * animates from its current value to one slot back (-400 for width 400, gap 10), and next()
	 * runs on the handler at the end.
	 */
	public void animNext(float speed)
	{
		if (speed<=0)
			speed = AFAveImageViewerAnimation.DEFAULT_SPEED;
		
		int viewerSize = _viewerWidth;
		if ( _orientation == AFAveImageViewer.VERTICAL)
			viewerSize = _viewerHeight;
		
		_previousTranslate=0;
		
		if (null!=_currentAnimation)
			_currentAnimation.stopAnimation();
		
		_currentAnimation = new AFAveImageViewerAnimation(this, _translate , -viewerSize-_spaceBetweenPict+10,speed);
		_currentAnimation.setOnAnimationEnd( new Runnable()
		{
			public void run() 
			{
				_currentAnimation = null;
				next();
			}
		});
		
		this.hasToIgnoreFrame = true;
		
		_currentAnimation.startAnimation();
		
	}
	

	/**
	 * Animates toward a positive offset of viewer size plus gap, e.g. 410, ending with previous().
	 */
	public void animPrevious(float speed)
	{
		if (speed<=0)
			speed = AFAveImageViewerAnimation.DEFAULT_SPEED;
		
		int viewerSize = _viewerWidth;
		if ( _orientation == AFAveImageViewer.VERTICAL)
			viewerSize = _viewerHeight;
		
		
		_previousTranslate=0;
		
		if (null!=_currentAnimation)
			_currentAnimation.stopAnimation();
		
		_currentAnimation = new AFAveImageViewerAnimation(this, _translate , _spaceBetweenPict+viewerSize,speed);
		_currentAnimation.setOnAnimationEnd( new Runnable()
		{
			public void run() 
			{
				_currentAnimation = null;
				previous();
			}
		});
		this.hasToIgnoreFrame = true;
		_currentAnimation.startAnimation();
		
	}
	
	/**
	 * Springs the drag back to offset 0 at default speed without changing the index.
	 */
	private void animRelease()
	{
			
			
			_previousTranslate=0;
			
			if (null!=_currentAnimation)
				_currentAnimation.stopAnimation();
			
			_currentAnimation = new AFAveImageViewerAnimation(this, _translate , 0, AFAveImageViewerAnimation.DEFAULT_SPEED);
			
			this.hasToIgnoreFrame = true;
			
			_currentAnimation.setOnAnimationEnd( new Runnable()
			{
				public void run() 
				{
						_currentAnimation = null;
				}
			});
			
			_currentAnimation.startAnimation();		
	}	
	
	
	/**
	 * Shifts the index, rebuilds the trio and zeroes both offsets before redrawing, so the new
	 * picture sits in the middle slot with no drag.
	 */
	public void next()
	{
		if (_currentIndex < (_data.size()-1))
		{
			_currentIndex++;
			this.resetTrio();
			this._translate = 0;
			_previousTranslate = 0;
			this.display();
		}
		
				
		
	}
	
	public void previous()
	{
		if (_currentIndex > 0)
		{
			_currentIndex--;
			this.resetTrio();
			_translate = 0;
			_previousTranslate = 0;
			this.display();
		}		
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    float speed=0;
	    	
	    	// Gestures drifting more than 250 px vertically are rejected; distance is measured on
	    	// X in either orientation.
	    	if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			
	        // right to left swipe
	        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
	        {

	        	if (_currentIndex<_data.size()-1)
	        	{
						// Maps fling velocity to the animation step: 0.02 at 200 px/s rising to
						// 0.1 at 900, then faster; 550 gives 0.06 and 4000 gives 0.5.
						if (Math.abs(velocityX) <= 900) speed = 0.02f+((Math.abs(velocityX)-200)/700) * 0.08f;
						else  speed = 0.1f+((Math.abs(velocityX)-900)/3100) * 0.4f;
						animNext(speed);
					return true;
	        	}
			}
			 // left to right swipe
	        else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
	        {
				if (_currentIndex>0)
				{
					if (Math.abs(velocityX) <= 900) speed = 0.02f+((Math.abs(velocityX)-200)/700) * 0.08f;
					else speed = 0.1f+((Math.abs(velocityX)-900)/3100) * 0.4f;
					animPrevious(speed);
					return true;
				}
	        }
	        // Flings that do not qualify spring back.
	        animRelease();
			return false;
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, final MotionEvent e2, final float distanceX,
	            final float distanceY) {
	    	// Clearing _downEvent keeps the release ending this scroll from being taken as a tap.
	    	_downEvent=null;
	    	
	    	final int x = (int) distanceX;
	    	final int y = (int) distanceY;

		   // distanceX/Y are the movement since the previous scroll callback, subtracted from the
		   // accumulated offset, so dragging left or up makes _translate more negative.
		   _myHandler.post(new Runnable(){
				public void run()
				{
					if(_orientation==HORIZONTAL)
						_translate = _previousTranslate - x;
					else
						_translate = _previousTranslate - y;
					
					_previousTranslate = _translate;	
					display();					
				}				
			});
			return true;
	    }

	}
	
	
	
	/**
	 * Pixels and pixels per second; SWIPE_MIN_DISTANCE is also the drag threshold in onTouchEvent
	 * and is changed by setOrientation.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static int SWIPE_MIN_DISTANCE = 120;
	
	
}
