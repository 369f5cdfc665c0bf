/*
 * Draws a strip with two rows. The top row holds an arrow with a thin line on each side and stays
 * invisible until updateTopBar() first runs. The bottom row is rebuilt by update() with one
 * clickable title per IndicatorModel and a size-toggle button in a reserved strip at the right
 * edge, and update() then moves the arrow over the segment that covers the view's middle. The
 * titles and the button share the StackBar as click listener, which tells them apart by their
 * tags. All positions come from getWidth(), which stays 0 until the view has been laid out.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBar;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class PagedArticleIndicator extends LinearLayout {

	private FrameLayout _topBar;
	private FrameLayout _bottomBar;
	private View vLeft;
	private View vCenter;
	private View vRight;
	
	private ImageView _increaseSizeButton;
	/**
	 * Tag of the size button, which lets the shared click listener tell it apart from title views,
	 * whose tag is a StackBarArticleModel.
	 */
	public static final String ACTION_FULLSCREEN_EXPAND = "ActionFullScreenExpand";
	
	private StackBar _controller;
	
	/**
	 * Kept across update() calls, because each call creates a new button that needs the stored
	 * icon state.
	 */
	private boolean _increaseSize;
	

	static Random random = new Random();

	public PagedArticleIndicator(final Context context, final StackBar controller) {
		super(context);
		
		_controller = controller;
		_increaseSize = false;
		
		buildUI();
	}

	private void buildUI() {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);
		
		//UPPER BAR
		_topBar = new FrameLayout(getContext());
		// The 27 is raw pixels, not dips; getHeightFixed() adds the same 27.
		_topBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 27));
		_topBar.setBackgroundColor(Color.TRANSPARENT);
		_topBar.setVisibility(View.INVISIBLE);
		
		
		//UPPER BAR CONTENT
		vLeft = new View(getContext());
		// Each line starts 0 wide until updateTopBar() sizes it, and is 2 pixels tall along the
		// bottom of the 27-pixel bar.
		FrameLayout.LayoutParams paramViewLeft = new FrameLayout.LayoutParams(0, 2, Gravity.BOTTOM);
		vLeft.setLayoutParams(paramViewLeft);
		vLeft.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow_line);
		
		vCenter = new View(getContext());
		// The arrow fills the bar's height, and updateTopBar() offsets it by half its width, 51 /
		// 2 = 25 by integer division.
		vCenter.setLayoutParams(new FrameLayout.LayoutParams(51, 27, Gravity.NO_GRAVITY));
		vCenter.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow);
		
		vRight = new View(getContext());
		FrameLayout.LayoutParams paramViewRight = new FrameLayout.LayoutParams(0, 2, Gravity.BOTTOM);
		vRight.setLayoutParams(paramViewRight);
		vRight.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow_line);
		
		_topBar.addView(vLeft);
		_topBar.addView(vCenter);
		_topBar.addView(vRight);
		
		_bottomBar = new FrameLayout(getContext());
		_bottomBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(40)));
		_bottomBar.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator);

		addView(_topBar);
		addView(_bottomBar);
	}

	/**
	 * Update the arrow and both lines' position and size.
	 * @param xCenter the new X position between 0 and {@link #getWidth()}
	 */
	public void updateTopBar(int xCenter){
		// With xCenter 200, the arrow starts at 200 - 25 = 175 and the left line spans 0 to 175.
		// The right line starts at 25 + 200 = 225 and is getWidth() - 225 wide, so it reaches the
		// right edge.
		_topBar.setVisibility(View.VISIBLE);

		//center the arrow on xCenter
		((FrameLayout.LayoutParams) vCenter.getLayoutParams()).leftMargin = xCenter
				- vCenter.getLayoutParams().width / 2;
		// The params are changed in place rather than passed back through setLayoutParams(), so
		// each view needs requestLayout() before the parent will measure it again.
		vCenter.requestLayout();

		//resize first bar width
		((FrameLayout.LayoutParams) vLeft.getLayoutParams()).width = xCenter
				- vCenter.getLayoutParams().width / 2;
		vLeft.requestLayout();

		//resize second bar width
		((FrameLayout.LayoutParams) vRight.getLayoutParams()).leftMargin = vCenter.getLayoutParams().width / 2
				+ xCenter;
		
		
		((FrameLayout.LayoutParams) vRight.getLayoutParams()).width = getWidth()
				- (vCenter.getLayoutParams().width / 2 + xCenter);
		
		vRight.requestLayout();
	}


	public int getHeightFixed(){
		// Matches buildUI(): a 40dp bottom bar plus a top bar 27 raw pixels tall.
		return Pixels.convertDipsToPixels(40) + 27;
	}

	public void update(final List<IndicatorModel> data) {
		// Clears the titles and button from any earlier call, so each call rebuilds the bar from
		// data alone.
		_bottomBar.removeAllViews();
		_bottomBar.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator);

		//init views
		for (final IndicatorModel model : data) {
			final int x = model.getX();
			int width = model.getWidth();
			
			// The right 44dp are kept for the size button. If 44dp is 88px on an 800px view, the
			// limit is 712, so a segment at x 600 with width 200 is cut to 112.
			if (x + width >= getWidth() - Pixels.convertDipsToPixels(44))
				width = getWidth() - Pixels.convertDipsToPixels(44) - x;
			
			// A segment that starts at or past the limit gets no view, but the arrow pass below
			// still looks at it.
			if(x < getWidth() - Pixels.convertDipsToPixels(44))
			{
				TextView titleArticleTextView = new TextView(getContext());
				FrameLayout.LayoutParams paramsTitleArticleTextView = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
				paramsTitleArticleTextView.leftMargin = x;
				titleArticleTextView.setLayoutParams(paramsTitleArticleTextView);
				titleArticleTextView.setGravity(Gravity.CENTER);
				titleArticleTextView.setTextSize(18);
				titleArticleTextView.setTextColor(Color.WHITE);
				titleArticleTextView.setSingleLine();
				titleArticleTextView.setEllipsize(TextUtils.TruncateAt.END);
				titleArticleTextView.setText(model.getArticleTitle());

				// Titles and the size button all report clicks to the controller, so the tag set
				// next is what tells them apart.
				titleArticleTextView.setOnClickListener(_controller);
				titleArticleTextView.setTag(model.getArticleModel());

				_bottomBar.addView(titleArticleTextView);
			}
		}

		//POST INIT STAGE
		int xCenter = getWidth() / 2;
		// Starting from the middle, 400 on an 800px view, a segment with x 300 and width 200 holds
		// it (300 < 400 < 500), so the arrow goes to 400. The test is strict and uses the
		// unclipped width. Later segments are compared with the updated xCenter. If no segment
		// holds it, the top bar is left unchanged.
		for (final IndicatorModel model : data) {
			if (xCenter > model.getX() && xCenter < model.getX() + model.getWidth()) {
				xCenter = model.getX() + model.getWidth()/2;
				updateTopBar(xCenter);
			}
		}
		
		_increaseSizeButton = new ImageView(getContext());
		FrameLayout.LayoutParams paramsButton = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(36), Pixels.convertDipsToPixels(36), Gravity.CENTER_VERTICAL);
		// Puts the button at the start of the reserved 44dp strip. At 36dp square it leaves 8dp to
		// the right edge.
		paramsButton.leftMargin = getWidth() - Pixels.convertDipsToPixels(44);
		_increaseSizeButton.setLayoutParams(paramsButton);
		_increaseSizeButton.setTag(PagedArticleIndicator.ACTION_FULLSCREEN_EXPAND);
		_increaseSizeButton.setScaleType(ScaleType.FIT_CENTER);
		_increaseSizeButton.setOnClickListener(_controller);
		// Restores the icon chosen before this rebuild.
		displayButtonSize(_increaseSize);
		_bottomBar.addView(_increaseSizeButton);
	}
	
	
	/**
	 * The flag is stored even when no button exists yet, so the next update() applies it.
	 */
	public void displayButtonSize(boolean increaseSize){
		_increaseSize = increaseSize;
		if (_increaseSizeButton != null) {
			if (_increaseSize) {
				_increaseSizeButton.setImageResource(R.drawable.afdpreader_stackbar_increase_size);
			} else	{
				_increaseSizeButton.setImageResource(R.drawable.afdpreader_stackbar_decrease_size);
			}
		}
	}
	
}
