/*
 * Shows a preview image first and cross-fades to the final image once it is set: child 0 holds the
 * preview bitmap, child 1 the loaded one, and reset returns to child 0 so the switcher can be
 * reused for another image.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.animation.Animations;

/**
 * Custom class for animate and switch ImageView.
 */
public class ImageViewWaitSwitcher extends ViewSwitcher {

	private ImageView _waitingImageView;
	private ImageView _newImageView;

	public ImageViewWaitSwitcher(Context context) {
		super(context);
		buildUI();
	}

	protected void buildUI() {
		_waitingImageView = new ImageView(getContext());
		_newImageView = new ImageView(getContext());

		final FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp0.gravity = Gravity.CENTER;
		addView(_waitingImageView, 0, lp0);
		final FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp1.gravity = Gravity.CENTER;
		addView(_newImageView, 1, lp1);
	}

	@Override
	public void reset() {
		super.reset();
		// Clearing the in animation first makes the jump back to the preview child immediate
		// rather than faded.
		setInAnimation(null);
		setDisplayedChild(0);
		_newImageView.setImageBitmap(null);
	}

	public void setPreviewBitmap(Bitmap bm) {
		_waitingImageView.setImageBitmap(bm);
	}

	public void setImageBitmap(Bitmap bm) {
		// The fade animations are set before setDisplayedChild(1) because the switch uses
		// whichever animations are current at that moment.
		setInAnimation(Animations.getInAlphaAnimation());
		setOutAnimation(Animations.getOutAlphaAnimation());
		_newImageView.setImageBitmap(bm);
		setDisplayedChild(1);
	}

}
