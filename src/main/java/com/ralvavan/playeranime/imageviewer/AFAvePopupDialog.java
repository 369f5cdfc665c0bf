/*
 * Shows a short text message in a toast-styled box that fades in, stays for a set time and then
 * fades out on its own, inside whatever parent it is added to. show() cancels any pending
 * countdown, fades in only if the popup is not already up, and starts a java.util.Timer whose task
 * posts dismiss() to the Handler made in the constructor, so dismiss runs on the thread that built
 * the view. dismiss() starts the fade-out, and the fade-out listener sets the view GONE. Placement
 * is done by computePosition, which turns the gravity constant and the global paddings into this
 * frame's left and top padding. It runs only from setText and setGravity, and only once the popup
 * has a parent.
 */
package com.ralvavan.playeranime.imageviewer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

//this object is not a dialog (it's not showing other things on a window)
public class AFAvePopupDialog extends FrameLayout {
	/**
	 * Position codes read by the switch in computePosition; CENTER_BOTTOM is the default gravity.
	 */
	public static final int CENTER_BOTTOM = 1;
	public static final int CENTER_TOP = 2;
	public static final int CENTER_RIGHT = 3;
	public static final int CENTER_LEFT = 4;
	public static final int BOTTOM_RIGHT = 5;
	public static final int BOTTOM_LEFT = 6;
	public static final int TOP_RIGHT = 7;
	public static final int TOP_LEFT = 8;
	public static final int CENTER = 9;
		
	
    /**
     * Margins from the parent's edges. Each gravity uses only the margins on the sides it aligns
     * to, for example paddingBottom for the bottom gravities. New values take effect at the next
     * setText or setGravity.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    
    Timer timer;
    /**
     * Read by show() when it schedules the countdown, so a new value applies from the next show().
     */
    private long _time = 2000; //in milliseconds
    
    public Handler _handler = null;
    /**
     * True from a show() until the matching dismiss(). It keeps repeated show() calls from
     * replaying the fade-in and makes dismiss() do nothing when the popup is not up.
     */
    public boolean _isShown = false;
     
    private AlphaAnimation _animFadeIn;
    private AlphaAnimation _animFadeOut;
    
    private TextView 	_textView = null;
    private Context		_context = null;
     
    private int			_gravity = CENTER_BOTTOM;
    

	public AFAvePopupDialog(Context context) {
		super(context);
		_context = context;
        _handler = new Handler();

        _textView = new TextView(context);
        _textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _textView.setBackgroundResource(android.R.drawable.toast_frame);
        _textView.setTextColor(Color.WHITE);
        _textView.setTextSize(17);
        _textView.setGravity(Gravity.CENTER);
        
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        
        setAnimations();
        
        addView(_textView);
	}
	
	/**
	 * Same setup as the one-argument constructor plus initial text. That text is not positioned
	 * until setText or setGravity runs after the popup has a parent.
	 */
	public AFAvePopupDialog(Context context, String toDisplay) {
        super(context);
		_context = context;
        _handler = new Handler();

        _textView = new TextView(context);
        _textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _textView.setBackgroundResource(android.R.drawable.toast_frame);
        _textView.setText(toDisplay);
        _textView.setTextColor(Color.WHITE);
        _textView.setTextSize(17);
        _textView.setGravity(Gravity.CENTER);

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
 
        setAnimations();
        addView(_textView);
    }
  
    public void setText(String text) {
    	_textView.setText(text);
    	computePosition();
    }
     
     
    private void setAnimations() {
        _animFadeIn = new AlphaAnimation(0.0F, 1.0F);
        _animFadeIn.setDuration(300);
        // Fill-after keeps the final alpha once the animation ends, so the view stays fully opaque
        // after the fade-in and fully transparent after the fade-out.
        _animFadeIn.setFillAfter(true);
        _animFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
        });
 
        _animFadeOut = new AlphaAnimation(1.0F, 0.0F);
        _animFadeOut.setDuration(300);
        _animFadeOut.setFillAfter(true);
        _animFadeOut.setAnimationListener(new Animation.AnimationListener() {
        	public void onAnimationEnd(Animation animation) {

        	      // Hiding once the fade-out finishes removes the transparent box from layout and
        	      // drawing.
        	      setVisibility(View.GONE);
        	}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}	
        });
    }
 
    public void show() {
    	// Restarts the countdown on every call: with the default 2000 ms, calling show() again
    	// after 1500 ms moves the dismissal to 2000 ms after the second call.
    	if (timer != null) {
    		timer.cancel();
    	}
    	setVisibility(View.VISIBLE);
    	if (_isShown == false)
    		startAnimation(_animFadeIn);
    	_isShown = true;

        // The task is scheduled at an absolute time. It runs on the Timer's own thread, so it
        // posts dismiss() through _handler rather than touching the view directly.
        Date timeToRun = new Date(System.currentTimeMillis() + _time);
        timer = new Timer();
        timer.schedule(new TimerTask() {

          @Override
          public void run() {
        	  _handler.post(new Runnable() {
	          	 public void run() {
	                 dismiss();
	          	 }
      	  	  });	
          }
        }, timeToRun);
    }
 
 
    public void dismiss() {
    	if (_isShown == true) {
	      // The timer is always non-null here because _isShown only becomes true in show(), right
	      // after a timer is created. Cancelling stops a manual dismiss from being followed by a
	      // second one from the countdown.
	      timer.cancel();
	      _isShown = false;
	      startAnimation(_animFadeOut);
    	}
    }
    
    public void setTimeInMillis(long _timeInMillis) {
		this._time = _timeInMillis;
	}

	public long getTimeInMillis() {
		return _time;
	}
	
	public void setGravity(int _gravity) {
		this._gravity = _gravity;
		computePosition();
	}
	
	public void setGlobalPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}
	
	private void computePosition() {
		// The sizes 320 and 480 are wrapped in MeasureSpecs. Without a parent yet nothing is
		// placed; a setText or setGravity once the popup is added places it.
		if (getParent() == null) {
			return;
		}
		// Example for CENTER_BOTTOM: with a parent of 320x480, a text of 200x50 and paddingBottom
		// 10, the left padding is (320-200)/2 = 60 and the top padding is 480-50-10 = 420.
		_textView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST));
		int		width = _textView.getMeasuredWidth();
		int		heigth = _textView.getMeasuredHeight();
		
		((View) getParent()).measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		int		contenerHeigth = ((View) getParent()).getMeasuredHeight();
		int		contenerWidth = ((View) getParent()).getMeasuredWidth();
		
		// Right and bottom padding are always set to 0, so the text sits at the computed left/top
		// offset inside this frame. A gravity value outside 1..9 matches no case and leaves the
		// previous padding.
		switch (_gravity) {
		case CENTER_BOTTOM :
			setPadding((contenerWidth - width) / 2, contenerHeigth - heigth - paddingBottom, 0, 0);
			break;
		case CENTER_RIGHT :
			setPadding(contenerWidth - width - paddingRight, (contenerHeigth - heigth) / 2, 0, 0);
			break;
		case CENTER_LEFT :
			setPadding(paddingLeft, (contenerHeigth - heigth) / 2, 0, 0);
			break;
		case CENTER_TOP :
			setPadding((contenerWidth - width) / 2, paddingTop, 0, 0);
			break;
		case BOTTOM_LEFT :
			setPadding(paddingLeft, contenerHeigth - heigth - paddingBottom, 0, 0);
			break;
		case BOTTOM_RIGHT :
			setPadding(contenerWidth - width - paddingRight, contenerHeigth - heigth - paddingBottom, 0, 0);
			break;
		case TOP_RIGHT :
			setPadding(contenerWidth - width - paddingRight, paddingTop, 0, 0);
			break;
		case TOP_LEFT :
			setPadding(paddingLeft, paddingTop, 0, 0);
			break;
		case CENTER :
			setPadding((contenerWidth - width) / 2, (contenerHeigth - heigth) / 2, 0, 0);
			break;
		}
	}

	public int getGravity() {
		return _gravity;
	}
}
