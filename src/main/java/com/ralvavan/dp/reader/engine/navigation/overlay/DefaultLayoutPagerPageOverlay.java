/*
 * Fills itself with one progression view and hands model changes and teardown to it; the
 * constructor builds and adds that view before asking it to show the page.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Page;

@SuppressLint("ViewConstructor")
public class DefaultLayoutPagerPageOverlay extends AbsLayoutPagerPageOverlay{

	private PageProgressionOverlayView _progressionOverlay;

	public DefaultLayoutPagerPageOverlay(Context context, Page model) {
		super(context, model);

		_progressionOverlay = new PageProgressionOverlayView(context);

		buildUI();

		_progressionOverlay.updateUI(model);

	}

	private void buildUI(){
		// The updateUI call in the constructor then sets the dim or clear background that fits the
		// page's state.
		_progressionOverlay.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(_progressionOverlay, params);
	}

	@Override
	public void setModel(Page model) {
		// Only the child receives the new page; getModel still returns the page given to the
		// constructor.
		_progressionOverlay.setModel(model);
	}
	
	@Override
	public void destroy() {
		_progressionOverlay.resetProgressBar();
		_progressionOverlay.unbindPagePropertiesListener();
	}

}
