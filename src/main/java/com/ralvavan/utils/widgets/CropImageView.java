/*
 * Draws its image only through an image matrix that maps the whole drawable into a sub-rectangle
 * of the view. That rectangle is held as fractions of the view size and filled according to the
 * ScaleToFit mode. Setting an image records the intrinsic size, and onSizeChanged records the view
 * size; both call applyTransform, which rebuilds the matrix with setRectToRect once both sizes are
 * known. The content-rect setters only store values, which take effect at the next applyTransform.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    protected int _viewWidth;
    protected int _viewHeight;
    protected int _imgWidth;
    protected int _imgHeight;
    /**
     * Image size after fitting, in view pixels; it is computed only while _fitImgWidth is 0 or
     * less, so it keeps its first value until reset() clears it.
     */
    protected float _fitImgWidth;
    protected float _fitImgHeight;

    protected Matrix.ScaleToFit _fitMode;
    protected Matrix _currentCropMatrix;
    protected RectF _originRect;
    protected RectF _destRect;
    protected RectF _relativeContentRect;

    protected float _fitImgScaleX;
    protected float _fitImgScaleY;

    /**
     * Reusable 9-value buffer for Matrix.getValues.
     */
    protected float[] _matrixRecycle;

    public CropImageView(Context context) {
        super(context);
        // The default of (0, 0, 1, 1) makes the content area the whole view.
        _relativeContentRect = new RectF(0, 0, 1, 1);

        _viewWidth = 0;
        _viewHeight = 0;

        _fitMode = Matrix.ScaleToFit.CENTER;

        _originRect = new RectF();
        _destRect = new RectF();

        _matrixRecycle = new float[9];

        // force matrix scaletype
        super.setScaleType(ScaleType.MATRIX);

        _currentCropMatrix = new Matrix();

    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // ignore calls to setter, force matrix scaletype
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            // Uses the drawable's intrinsic size, and the transform is applied only once the view
            // has a size.
            applySize(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            applySize(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        }
    }

    protected void applySize(int width, int height) {
        _imgWidth = width;
        _imgHeight = height;

        if ((_imgWidth > 0) && (_imgHeight > 0)) {
            _originRect = new RectF(0, 0, _imgWidth, _imgHeight);
            if ((_viewWidth > 0) && (_viewHeight > 0))
                applyTransform(_viewWidth, _viewHeight);
        }
    }

    /**
     * Clears the matrix, the cached fit sizes and the image size, and restores the full-view rect;
     * it neither reapplies the matrix nor clears _originRect.
     */
    public void reset() {
        _currentCropMatrix.reset();

        _fitImgWidth = 0;
        _fitImgHeight = 0;
        _imgWidth = 0;
        _imgHeight = 0;

        _relativeContentRect.set(0, 0, 1, 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        _viewWidth = w;
        _viewHeight = h;

        applyTransform(w, h);
    }

    protected void applyTransform() {
        applyTransform(getWidth(), getHeight());
    }

    public void setMatrixFitMode(Matrix.ScaleToFit fitMode) {
        _fitMode = fitMode;
    }

    public Matrix.ScaleToFit getFitMode() {
        return _fitMode;
    }

    /**
     * Example: a view of 1000x800 with relative rect (0.1, 0.1, 0.9, 0.9) gives a dest of (100,
     * 80, 900, 720); a 400x400 image with CENTER is scaled by min(800/400, 640/400) = 1.6 to
     * 640x640 and placed with its left edge at 180.
     */
    protected void applyTransform(int viewWidth, int viewHeight) {
        if (!_relativeContentRect.isEmpty()) {

            _currentCropMatrix.reset();

            _destRect.left = _relativeContentRect.left * viewWidth;
            _destRect.top = _relativeContentRect.top * viewHeight;
            _destRect.right = _destRect.left + (_relativeContentRect.width() * viewWidth);
            _destRect.bottom = _destRect.top + (_relativeContentRect.height() * viewHeight);

            _currentCropMatrix.setRectToRect(_originRect, _destRect, _fitMode);

            // compute matrix values beforehand, use a recycled float array to
            // prevent garbage collection
            if ((_fitImgWidth <= 0) && (_imgWidth > 0) && (_imgHeight > 0)) {
                _currentCropMatrix.getValues(_matrixRecycle);
                _fitImgScaleX = _matrixRecycle[Matrix.MSCALE_X];
                _fitImgScaleY = _matrixRecycle[Matrix.MSCALE_Y];
                _fitImgWidth = _imgWidth * _fitImgScaleX;
                _fitImgHeight = _imgHeight * _fitImgScaleY;
            }
        }

        // When the relative rect is empty, the previous matrix is set again unchanged.
        setImageMatrix(_currentCropMatrix);

    }

    public void setRelativeContentRect(RectF relativeContentRect) {
        // The values are copied; the view changes only at the next applyTransform.
        _relativeContentRect.set(relativeContentRect);
    }

    public RectF getRelativeContentRect() {
        return _relativeContentRect;
    }

    public void setAbsoluteContentRect(RectF absContentRect) {
        if ((_imgWidth == 0) || (_imgHeight == 0))
            throw new IllegalStateException(
                    "setAbsoluteContentRect() need a bitmap to be set in order to compute relative coords !");

        // Turns pixel coordinates into fractions of the image size; for example image 400x200 and
        // rect (100, 50, 300, 150) give (0.25, 0.25, 0.75, 0.75).
        _relativeContentRect.set(absContentRect.left * 1.f / _imgWidth, absContentRect.top * 1.f / _imgHeight,
                absContentRect.right * 1.f / _imgWidth, absContentRect.bottom * 1.f / _imgHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
