/*
 * Displays one page thumbnail, loaded by path through ImageFileManager into an AsyncImageView,
 * with an overlay added on top when the page's resources are not all available. updateModel is the
 * entry point: it stores both models, sets padding from the gap, requests the thumbnail and then
 * shows or hides the overlay.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.navigation.overlay.AbsLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.engine.navigation.overlay.DefaultLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.ImageFileManager;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;

public class PagedPageItem extends FrameLayout implements AFIGenItem<StackBarPageModel> {

	// Model
	private StackBarPageModel _model;

	private AsyncImageView _imageView;

	protected AbsLayoutPagerPageOverlay _overlay;
	private Page _pageModel;

	public PagedPageItem(Context context) {
		super(context);
		buildUI();
	}

	protected void buildUI() {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// ImageView
		_imageView = new AsyncImageView(getContext());
		_imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
		imageProcessor.setShadowColor(Color.argb(125, 125, 125, 125));
		imageProcessor.setShadowSize(5);

		addView(_imageView);
	}

	/**
	 * If a page doesn't not have all resources needed, create an overlay
	 */
	private void createResourcesOverlay() {
		if (!_pageModel.getStatus().isResourcesAvailable()) {
			// The overlay is created once and reused through setModel on later updates; when
			// resources are available it is hidden with GONE rather than removed.
			if (_overlay == null) {
				_overlay = new DefaultLayoutPagerPageOverlay(getContext(), _pageModel);
				addView(_overlay);
			}
			else {
				_overlay.setModel(_pageModel);
			}
			_overlay.setVisibility(View.VISIBLE);
		}
		else {
			// Hide the overlay
			if (_overlay != null) {
				_overlay.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void updateModel(StackBarPageModel model) {
		_model = model;
		_pageModel = model.getPage();

		// Half the gap goes above and half below, truncated: a gap of 7 gives 3 each.
		int gapTop = (int) (_model.getGap() / 2f);
		int gapBottom = (int) (_model.getGap() / 2f);

		setPadding(0, gapTop, 0, gapBottom);

		// Clears any bitmap left from a previous model before asking ImageFileManager for this
		// model's thumbnail.
		_imageView.setImageBitmap(null);
		ImageFileManager.getInstance().displayImage(_model.getThumbnailPath(), _imageView);

		// Create needed overlay
		createResourcesOverlay();
	}

	/**
	 * Creates the wait bitmap which is the thumbnails style.
	 * 
	 * @param c
	 * @param size
	 * @return the wait bitmap, or null if a size is not positive
	 */
	public static Bitmap createBitmapWait(Context c, int[] size) {
		Bitmap localBitmap = null;

		// A zero or negative dimension returns null, which also rules out dividing by zero; size
		// needs at least two entries.
		if (size[0] > 0 && size[1] > 0) {

			// Width is fixed at 100 and height keeps the size ratio: size {200, 300} gives 100 /
			// (200/300) = 150, a 100x150 bitmap.
			localBitmap = Bitmap.createBitmap(100, (int) (100 / ((float) size[0] / (float) size[1])), Bitmap.Config.ARGB_8888);

			Canvas localCanvas = new Canvas();
			localCanvas.setBitmap(localBitmap);
			// Filled with white at alpha 128, a half-transparent white.
			localCanvas.drawColor(Color.argb(128, 255, 255, 255));
		}

		return localBitmap;
	}

	/**
	 * @return the _model
	 */
	public StackBarPageModel getModel() {
		return _model;
	}

}
