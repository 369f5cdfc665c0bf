/*
 * Slides a GroupGalleryItem sideways according to its distance from the gallery centre, with that
 * distance clamped against the view's width and its text size.
 */
package com.ralvavan.dp.reader.gallery;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

import com.ralvavan.utils.widgets.galleryview.AbsGalleryAnimation;

public class GalleryItemGroupAnimation extends AbsGalleryAnimation {

	private Camera _camera;
	private float _centerX;
	private float _centerY;
	public float _distance;
	private float _maxZoom;
	private float _textViewSize;
	private GroupGalleryItem _view;

	public GalleryItemGroupAnimation(View view) {
		_view = (GroupGalleryItem) view;
		_centerX = _view.getLayoutParams().height / 2;
		_centerX = _view.getLayoutParams().width / 2;
		_maxZoom = _view.getWidth();
		_textViewSize = _view.getTextViewSize();
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation uses this camera, so initialize must run before the animation draws.
		_camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Only a negative distance moves the view: the camera shifts it by the absolute value, so
		// -120 gives a shift of 120, and any positive distance gives none.
		float translateX = _distance < 0 ? _distance : 0;
		final float centerX = _centerX;
		final float centerY = _centerY;
		final Camera camera = _camera;

		final Matrix matrix = t.getMatrix();
		camera.save();
		
		camera.translate(Math.abs(translateX), 0, 0);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public void setDistanceFromCenter(float distance) {
		// With width 300 and text size 50, -100 is kept, -260 is clamped to -250, and -400, beyond
		// the width, gives 0.
		if(_maxZoom-1 > -distance +_textViewSize)
			_distance = distance;
		else if (_maxZoom-1 < -distance)
			_distance = 0;
		else
			_distance = -(_maxZoom - _textViewSize);
	}
}
