/*
 * Animates a view from a begin rectangle to an end rectangle: it scales the view uniformly about
 * its own center and moves that center onto the end rectangle's center. Both constructors store
 * the rectangles and derive their centers and sizes once; the View variant first computes the
 * view's bounds relative to the root view. initialize creates the Camera that applyTransformation
 * needs, and each frame builds the matrix from these stored values.
 */
package com.ralvavan.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewBoundsAnimation extends Animation {
    private float _minScale = 0;
    private float _centerY;
    private float _centerX;
    private float _finalHeight;
    private float _finalWidth;
    private float _finalCenterX;
    private float _finalCenterY;
    private float _viewCenterX;
    private float _viewCenterY;
    private float _viewWidth;
    private float _viewHeight;
    float mPivotX;
    float mPivotY;

    private Rect _beginPosition, _endPosition;
    private Camera _camera;

    public ViewBoundsAnimation(Rect view, Rect end) {
        this._beginPosition = view;
        this._endPosition = end;

        // Local center of the view, used as the scale pivot; height() / 2 is integer division, so
        // an odd height of 101 gives 50.
        this._centerY = this._beginPosition.height() / 2;
        this._centerX = this._beginPosition.width() / 2;

        this._finalHeight = this._endPosition.height();
        this._finalWidth = this._endPosition.width();

        this._finalCenterX = this._endPosition.exactCenterX();
        this._finalCenterY = this._endPosition.exactCenterY();

        this._viewCenterX = this._beginPosition.exactCenterX();
        this._viewCenterY = this._beginPosition.exactCenterY();

        this._viewWidth = this._beginPosition.width();
        this._viewHeight = this._beginPosition.height();

    }

    public ViewBoundsAnimation(View view, Rect end) {
        // Bounds of the view in root-view coordinates
        Rect rect = new Rect();

        // Offsets are summed from getTop and getLeft up the parent chain, so a view at left 10
        // inside a parent at left 20 that sits directly under the root gets left 30.
        rect.bottom = view.getHeight() + getMarginTop(view);
        rect.top = getMarginTop(view);
        rect.left = getMarginLeft(view);
        rect.right = view.getWidth() + getMarginLeft(view);

        this._beginPosition = rect;
        this._endPosition = end;

        this._centerY = this._beginPosition.height() / 2;
        this._centerX = this._beginPosition.width() / 2;

        this._finalHeight = this._endPosition.height();
        this._finalWidth = this._endPosition.width();

        this._finalCenterX = this._endPosition.exactCenterX();
        this._finalCenterY = this._endPosition.exactCenterY();

        this._viewCenterX = this._beginPosition.exactCenterX();
        this._viewCenterY = this._beginPosition.exactCenterY();

        this._viewWidth = this._beginPosition.width();
        this._viewHeight = this._beginPosition.height();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here rather than in the constructors; applyTransformation uses it
        // without a null check, so initialize must run first.
        _camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float adjustedCenterX = _centerX;
        final float adjustedCenterY = _centerY;
        // Scaling by the smaller ratio keeps the aspect ratio: a 200x100 begin and a 100x100 end
        // give min(0.5, 1.0) = 0.5, so at time 0.5 the scale is 1 + (0.5 - 1) * 0.5 = 0.75.
        _minScale = Math.min(_finalWidth / _viewWidth, _finalHeight / _viewHeight);

        final float scale = 1.f + (_minScale - 1.f) * interpolatedTime;

        final Matrix matrix = t.getMatrix();

        final float translateX = (_finalCenterX - _viewCenterX) * interpolatedTime;
        // The subtraction is reversed because the Camera's y axis points up while view coordinates
        // grow downward.
        final float translateY = (_viewCenterY - _finalCenterY) * interpolatedTime;

        final Camera camera = _camera;

        camera.save();
        // Divided by the final scale because postScale later scales this translation too; at time
        // 1 the scale equals _minScale, so the move equals the full center distance.
        camera.translate(translateX / _minScale, translateY / _minScale, 0.f);
        camera.getMatrix(matrix); // = pure camera transform
        camera.restore();
        matrix.postScale(scale, scale);
        // Translating by the local center before and after makes the scale pivot on the view's
        // center rather than its top-left corner.
        matrix.preTranslate(-adjustedCenterX, -adjustedCenterY);
        matrix.postTranslate(adjustedCenterX, adjustedCenterY);
    }

    private int getMarginLeft(View myView) {
        int marginLeft = 0;

        if (myView != null) {
            // The recursion stops once the parent is the root view, so the root's own offset is
            // not added; a null view yields 0.
            if (myView.getParent() == myView.getRootView()) {
                return (marginLeft + myView.getLeft());
            } else {
                return (marginLeft + myView.getLeft() + getMarginLeft((View) myView.getParent()));
            }
        }
        return (marginLeft);
    }

    private int getMarginTop(View myView) {
        int marginTop = 0;

        if (myView != null) {
            if (myView.getParent() == myView.getRootView()) {
                return (marginTop + myView.getTop());
            } else {
                return (marginTop + myView.getTop() + getMarginTop((View) myView.getParent()));
            }
        }
        return (marginTop);
    }
}
