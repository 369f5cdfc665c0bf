/*
 * Builds a semi-transparent bar pinned to the bottom of the reader view, holding an animated
 * one-line title and a button that opens the reflow web view through the activity's reflow
 * controller. The constructor builds the bar, adds it to the reader view and leaves it invisible.
 * enableTitleBar fades it in or out, and setText swaps the title with the switcher's enter and
 * exit animations. Hiding runs a 200 ms fade-out, then a delayed post makes the bar invisible once
 * that fade has played.
 */
package com.ralvavan.dp.reader.reflow;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.SafeHandler;

/**
 * Display a title bar containing the current article title. 
 * When the user click on the button, the reflow webview will be open. 
 */
public class ReflowTitleBar 
{
	
	private ReaderActivity _controller;
	private ReaderView _readerView;	
	private Handler _handler;
	private TextSwitcher _titleBarTextView;
	private LinearLayout _barTitleLayout;
	private AlphaAnimation _fadeInAnim;
	private AlphaAnimation _fadeOutAnim;

	public ReflowTitleBar(ReaderActivity controller, ReaderView readerView)
	{
		_controller = controller;
		_readerView = readerView;
		// Used only to delay the visibility change that follows a fade-out.
		_handler = SafeHandler.getInstance().createHandler();

		// Must run after both fields are set, since the build reads them; each instance adds one
		// more bar to the reader view.
		buildTitleBar();
	}
	
	/**
	 * Build the view of the title bar.
	 */
	private void buildTitleBar()
	{
		ImageView btnGoToReflow = new ImageView(_controller);
		btnGoToReflow.setImageResource(R.drawable.afdpreader_reflow_button);
		btnGoToReflow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams btnReflowLayoutParam = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(55), Pixels.convertDipsToPixels(55));
		btnGoToReflow.setLayoutParams(btnReflowLayoutParam);

		btnGoToReflow.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// If performGoToReflow throws, the stack trace is printed and hideTitleBar is
				// skipped, so the bar stays on screen.
				try
				{
					_controller.getReflowController().performGoToReflow();
					hideTitleBar();					
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		
		_titleBarTextView = new TextSwitcher(_controller);
		_titleBarTextView.setInAnimation(_controller, R.anim.afdpof_text_enter);
		_titleBarTextView.setOutAnimation(_controller, R.anim.afdpof_text_exit);
		FrameLayout.LayoutParams barTitleLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		_titleBarTextView.setLayoutParams(barTitleLP);
		// The switcher alternates between two views made here; each is single-line and cut with an
		// ellipsis at the end, so long titles never change the bar height.
		_titleBarTextView.setFactory(new ViewSwitcher.ViewFactory() 
 		{
		       @Override
		       public View makeView() 
		       {
		           TextView txtPopupTitle = new TextView(_controller);
		           txtPopupTitle.setSingleLine();
		           txtPopupTitle.setEllipsize(TextUtils.TruncateAt.END);
		           txtPopupTitle.setGravity(Gravity.CENTER_VERTICAL);
		           txtPopupTitle.setPadding(Pixels.convertDipsToPixels(10), Pixels.convertDipsToPixels(10), Pixels.convertDipsToPixels(10), Pixels.convertDipsToPixels(10));
		           txtPopupTitle.setTextColor(Color.WHITE);
		           FrameLayout.LayoutParams bartitleMsgLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
	                       LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		           txtPopupTitle.setLayoutParams(bartitleMsgLP);
		           return txtPopupTitle;
		       }
		});
		
		_barTitleLayout = new LinearLayout(_controller);
		int titleBarColor = Color.BLACK;
		// Alpha 192 of 255 gives black at about 75% opacity; the RGB parts come from
		// titleBarColor, so changing that color keeps the same transparency.
		_barTitleLayout.setBackgroundColor(Color.argb(192, Color.red(titleBarColor), Color.green(titleBarColor), Color.blue(titleBarColor)));
		final FrameLayout.LayoutParams bartitleLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(55), Gravity.BOTTOM);
		_barTitleLayout.setLayoutParams(bartitleLayoutParam);
		// Weight 1 lets the text take all width left over after the 55 dp button.
		LinearLayout.LayoutParams bartitleMsgLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(55), 1f);
		_barTitleLayout.addView(_titleBarTextView, bartitleMsgLP);
		_barTitleLayout.addView(btnGoToReflow);
		// isShown stays false until enableTitleBar(true) makes the bar visible.
		_barTitleLayout.setVisibility(View.INVISIBLE);
		_readerView.addView(_barTitleLayout);
	}
		
	/** 
	 * Method to hide the title bar.
	 */
	private void hideTitleBar()
	{
		// isShown is also false while any parent is hidden, and then no fade or delayed hide is
		// scheduled.
		if (_barTitleLayout != null && _barTitleLayout.isShown()) 
		{
			fadOutAnimation(_barTitleLayout);
			// The 200 ms delay equals the fade-out duration, so the bar turns invisible just as
			// the fade ends rather than cutting it short.
			_handler.postDelayed(new Runnable() 
			{
				
				@Override
				public void run()
				{
					_barTitleLayout.setVisibility(View.INVISIBLE);
				}
			}, 200);
		}
	}

	/**
	 * Method to set the title in the texSwitcher
	 * 
	 * @param text
	 */
	public void setText(String text) 
	{
		_titleBarTextView.setText(text);
	}

	/**
	 * This method is used to display or hide the title bar.
	 * @param enable
	 */
	public void enableTitleBar(boolean enable) 
	{
		if (enable) 
		{
			// Skips the fade-in when the bar already shows, so repeated calls do not restart the
			// animation.
			if (!_barTitleLayout.isShown()) 
			{
				_barTitleLayout.setVisibility(View.VISIBLE);	
				fadInAnimation(_barTitleLayout);
			}
		}
		else
		{
			hideTitleBar();			
		}
	}

	private void fadInAnimation(View view) 
	{
		_fadeInAnim = new AlphaAnimation(0f, 1f);
		_fadeInAnim.setDuration(300);
		// Attached without starting, so the fade begins on the view's next drawn frame, which
		// follows from it having just become visible.
		view.setAnimation(_fadeInAnim);
	}

	private void fadOutAnimation(View view) 
	{
		_fadeOutAnim = new AlphaAnimation(1f, 0f);
		_fadeOutAnim.setDuration(200);
		view.setAnimation(_fadeOutAnim);
		// Started at once so the fade runs during the delay before the bar is made invisible.
		view.startAnimation(_fadeOutAnim);
	}
}
