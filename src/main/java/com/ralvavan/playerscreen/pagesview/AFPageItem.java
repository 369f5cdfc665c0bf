/*
 * Builds one grid cell that shows a page thumbnail with its title centered below it, and rebinds
 * that cell to new page data. The constructor builds the view tree once. After that, updateModel
 * frees the previous thumbnail, tags the image view with the new URL and passes it to the shared
 * thumbnail loader, which shows the placeholder until its background thread posts the decoded
 * image.
 */
package com.ralvavan.playerscreen.pagesview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.playerscreen.AFPlayerRessources;
import com.ralvavan.utils.adapter.AFItem;

/**
 * The class {@link AFPageItem} is a sample of an item which have the role to
 * represent the page in the player (label to print the title of the page)
 * 
 */
public class AFPageItem extends AFItem<AFPageItemData> {

	/**
	 * Ids for the views, so the title's BELOW rule can refer to the thumbnail frame.
	 */
	private static final int idImageViewThumb = 13244;
	private static final int idTextViewTitle = 13245;

	private ImageView _imageViewThumb;
	private TextView _textViewTitle;

	/**
	 * The loader is one shared instance, created on first use and reused by every item.
	 */
	private AFThumbLoader _imageLoader = AFThumbLoader.getInstance(getContext());


	public AFPageItem(Context context) {
		super(context);
		buildUI();
	}

	public void buildUI() {
		
		RelativeLayout layoutItem = new RelativeLayout(getContext());

		int padding = Pixels.convertDipsToPixels(6);
		layoutItem.setPadding(padding, padding, padding, padding);
		AbsListView.LayoutParams layoutLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		layoutItem.setLayoutParams(layoutLP);

		FrameLayout layoutThumb = new FrameLayout(getContext());
		layoutThumb.setId(idImageViewThumb);

		// 120 dp square frame, the same value as the grid's column width in AFViewerPages.
		int size = Pixels.convertDipsToPixels(120);
		RelativeLayout.LayoutParams paramsImageView = new RelativeLayout.LayoutParams(size, size);
		paramsImageView.alignWithParent = true;
		paramsImageView.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		paramsImageView.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layoutThumb.setLayoutParams(paramsImageView);

		_imageViewThumb = new ImageView(getContext());
		_imageViewThumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		_imageViewThumb.setMaxWidth(size);
		_imageViewThumb.setMaxHeight(size);
		_imageViewThumb.setAdjustViewBounds(true);
		FrameLayout.LayoutParams paramsImageViewThumb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		paramsImageViewThumb.gravity = Gravity.CENTER;
		_imageViewThumb.setLayoutParams(paramsImageViewThumb);
		// Shows the placeholder until a model is bound.
		_imageViewThumb.setImageBitmap(AFPlayerRessources.getInstance(getContext()).no_thumb);
		layoutThumb.addView(_imageViewThumb);

		_textViewTitle = new TextView(getContext());
		_textViewTitle.setId(idTextViewTitle);
		_textViewTitle.setSingleLine(true);
		_textViewTitle.setTextSize(20);
		_textViewTitle.setShadowLayer((float) 0.2, 0, 1, Color.BLACK);
		_textViewTitle.setTextColor(Color.rgb(255, 252, 215));
		_textViewTitle.setTypeface(Typeface.create(_textViewTitle.getTypeface(), Typeface.BOLD));

		RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTextView.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		paramsTextView.addRule(RelativeLayout.BELOW, layoutThumb.getId());
		_textViewTitle.setLayoutParams(paramsTextView);

		layoutItem.addView(layoutThumb);
		layoutItem.addView(_textViewTitle);
		
		
		this.addView(layoutItem);

	}

	/**
	 * Recycles the bitmap currently shown unless it is the loader's placeholder, then clears the
	 * view.
	 */
	public void releaseMemory() {
		_imageLoader.releaseMemoryImage(_imageViewThumb);
	}

	@Override
	public void updateModel(AFPageItemData model) {
		// Frees the previous page's bitmap when the grid reuses this cell for another page.
		releaseMemory();
		// The tag must be set before queuing, because the loader compares it with the URL and
		// recycles any result that no longer matches.
		_imageViewThumb.setTag(model.getUrl());
		_imageLoader.DisplayImage(model.getUrl(), _imageViewThumb);
		_textViewTitle.setText(model.getTitle());
	}

}
