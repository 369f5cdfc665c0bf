/*
 * Chooses the image's scale type by comparing the bitmap's width-to-height ratio with that of the
 * view's padded content area. Both onSizeChanged and setImageBitmap store their side of the
 * comparison and then call refreshScaleType, so the choice is made as soon as both sides are
 * known, whichever comes first. Bitmaps relatively wider than the area get FIT_END and all others
 * get FIT_CENTER.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;

public class FitBottomImageView extends AsyncImageView {

	public FitBottomImageView(Context context) {
		super(context);
	}

	/**
	 * -1 marks that no bitmap has been seen yet; refreshScaleType does nothing until this is set.
	 */
	private float _imgRatio = -1;
	private int _thisImgMaxWidth;
	private int _thisImgMaxHeight;
	private boolean _enableFitBottom = true;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		_thisImgMaxWidth = w - getPaddingLeft() - getPaddingRight();
		_thisImgMaxHeight = h - getPaddingTop() - getPaddingBottom();
		refreshScaleType();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null) {
			// For example, a 400x200 bitmap gives 2.0. A null bitmap keeps the previous ratio.
			_imgRatio = (1.0f * bm.getWidth()) * (1f / bm.getHeight());
		}
		refreshScaleType();
		super.setImageBitmap(bm);
	}

	private void refreshScaleType() {
		// Turning fit-bottom off leaves whichever scale type was last set. Example: a 300x300
		// content area gives 1.0, and a bitmap ratio of 2.0 is greater than that, so FIT_END is
		// chosen.
		if (_enableFitBottom && (_imgRatio != -1) && (_thisImgMaxWidth > 0) && (_thisImgMaxHeight > 0)) {
			float _thisImgRatio = (1.0f * _thisImgMaxWidth) / _thisImgMaxHeight;
			// wider images than the view are pushed to the bottom
			if (_imgRatio > _thisImgRatio) {
				// setScaleType is only called when the type actually differs.
				if (!getScaleType().equals(ScaleType.FIT_END) ){
					setScaleType(ScaleType.FIT_END);
				}
			} else {
				if (!getScaleType().equals(ScaleType.FIT_CENTER) ){
					setScaleType(ScaleType.FIT_CENTER);
				}
			}
		} 
		
	}

	@Override
	public void setEnableFitBottom(boolean enableFitBottom) {
		_enableFitBottom = enableFitBottom;
		refreshScaleType();
	}

	@Override
	public boolean isEnableFitBottom() {
		return _enableFitBottom;
	}

}
