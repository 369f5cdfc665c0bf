/*
 * A vertical LinearLayout that shows a stack of white, shadowed text lines on a translucent grey
 * background, fades in, then fades out after a delay. Lines are built as TextViews by a
 * constructor, addString or setStrings, but are attached to the layout only when show runs. show
 * then schedules a Timer that, after _time milliseconds, posts dismiss through a Handler to the
 * thread that built the popup. The fade-out keeps the view at zero alpha through fill-after rather
 * than removing it.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class  PopupDialog extends LinearLayout {

	private Context _context;
	
	/**
	 * Holds the lines that the next show will attach; changing it does not update views already
	 * shown.
	 */
	private Vector<TextView> toDisplay = null;
	
	/**
	 * Defaults to 3000 ms; show reads it when it schedules, so a change affects only later show
	 * calls.
	 */
	private long _time = 3000;
	
	private AlphaAnimation _animFadeIn;
	private AlphaAnimation _animFadeOut;
	
	public Handler _handler = null;		// main activity thread handler
	
	public PopupDialog(Context context){
		super(context);
		_context = context;
		// The no-argument Handler binds to the constructing thread's Looper, so the popup must be
		// built on a thread with a Looper, normally the UI thread, for the posted dismiss to run.
		_handler = new Handler();
		toDisplay = new Vector<TextView>();
		
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		setAnimations();
	}
	
	/**
	 * This constructor sets vertical orientation, like the other one.
	 */
	public PopupDialog(Context context, String[] _toDisplay){
		super(context);
		_context = context;
		_handler = new Handler();
		
		toDisplay = new Vector<TextView>();
		
		for(int i=0; i<_toDisplay.length ; i++){
			TextView tmpView = new TextView(_context);
			tmpView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			tmpView.setText(_toDisplay[i]);
			tmpView.setBackgroundColor(0x77888888);	//TODO put that in a color ressource bundle !
			tmpView.setShadowLayer(1, -1, 1, Color.BLACK);
			tmpView.setTextColor(Color.WHITE);
			toDisplay.add(tmpView);		
		}
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		setAnimations();
	}
	
	/**
	 * Appends at the default text size, unlike setStrings, which uses 17; the line appears on the
	 * next show.
	 */
	public void addString(String _toDisplay){
		
		TextView tmpView = new TextView(_context);
		tmpView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tmpView.setText(_toDisplay);
		tmpView.setBackgroundColor(0x77888888);	//TODO put that in a color ressource bundle !
		tmpView.setShadowLayer(1, -1, 1, Color.BLACK);
		tmpView.setTextColor(Color.WHITE);
		toDisplay.add(tmpView);	
	}
	
	/**
	 * Clears both the attached views and the pending list before rebuilding it, so the popup stays
	 * empty until show is called.
	 */
	public void setStrings(String[] _toDisplay){
		removeAllViews();
		toDisplay.removeAllElements();
		for(int i=0; i<_toDisplay.length ; i++){
			TextView tmpView = new TextView(_context);
			tmpView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			tmpView.setText(_toDisplay[i]);
			tmpView.setBackgroundColor(0x77888888);	//TODO put that in a color ressource bundle !
			tmpView.setTextSize(17f);
			tmpView.setShadowLayer(1, -1, 1, Color.BLACK);
			tmpView.setTextColor(Color.WHITE);
			toDisplay.add(tmpView);		
		}

	}
	private void setAnimations(){
		_animFadeIn = new AlphaAnimation(0,1);
		_animFadeIn.setDuration(300);
		// Fill-after keeps the final alpha once each animation ends, so the popup stays visible
		// after fading in and invisible after fading out.
		_animFadeIn.setFillAfter(true);
		_animFadeIn.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		
		_animFadeOut = new AlphaAnimation(1,0);
		_animFadeOut.setDuration(300);
		_animFadeOut.setFillAfter(true);
		_animFadeOut.setAnimationListener(new Animation.AnimationListener() {

			// The view stays in its parent at alpha 0; only its layout params are reset to wrap
			// content.
			public void onAnimationEnd(Animation animation) {
				setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}
	public void show(){
		// Each line is preceded by a 5 px spacer; views from an earlier show() are removed
		// before the lines are added again.
		removeAllViews();
		for(int i=0; i<toDisplay.size(); i++){
			
			View tmpView = new View(_context);
			tmpView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,5));
			addView(tmpView);
			toDisplay.get(i).setPadding(5, 2, 5, 2);
			addView(toDisplay.get(i));
		}
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		startAnimation(_animFadeIn);
		// Each show makes its own Timer, whose task runs on the timer's thread and posts dismiss
		// to the handler so views are touched on the handler's thread. An earlier show's pending
		// task can therefore fade out a later display early.
		Date timeToRun = new Date(System.currentTimeMillis() + _time);
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				_handler.post(new Runnable() {
					public void run() {
						dismiss();
					}
				});
			}
		};
		timer.schedule(task, timeToRun);
	}
	
	public void dismiss(){
		startAnimation(_animFadeOut);	
	}
	
	public void setTimeInMillis(long _timeInMillis){
		_time = _timeInMillis;
	}
	public long getTimeInMillis(){
		return _time;
	}
}
