/*
 * Masks everything outside a focus rectangle by filling four rectangles that frame it: top and
 * bottom span the container's width, while left and right span only the focus height.
 * parentBoundsUpdated sets the outer edges from the parent container, and adjustMaskForRect sets
 * the inner edges from a focus rectangle and asks the parent to redraw. As an AnimationMultiple
 * listener it moves the focus from the previous rectangle to the current one while the parent pans
 * and zooms, sharing _lastFocus, _currentFocus, _rectDelta, _distDelta, _fromValues and _animate
 * across the start, change and end callbacks. setCurrentFocus has to be called before an animation
 * starts so that the start callback can compare the old and new focus.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.AnimationMultiple;

public class RectMask implements AnimationMultiple.AnimationMultipleListener {

    private static final String LOG_TAG = "RectMask";

    protected static final Paint.Style DEFAULT_STYLE = Paint.Style.FILL;

    protected static final int DEBUG_COLOR = Color.argb(128, 255, 0, 0);

    private Paint _maskPaint;
    private Paint _debugPaint;
    /**
     * _currentFocus and _lastFocus are in the page's original coordinates; adjustToLayoutContainer
     * and adjustToScale map them into the container.
     */
    private Rect _currentFocus;
    private Rect _lastFocus;
    private Rect _tmpFocus;
    private Rect _topMask;
    private Rect _bottomMask;
    private Rect _leftMask;
    private Rect _rightMask;
    /**
     * Per-edge change from the scaled last focus to the scaled current focus; _distDelta is the
     * translation distance of the whole animation, which frame progress is measured against.
     */
    private Rect _rectDelta;
    private LayoutContainer _parentContainer;

    private float _distDelta = 0;
    private float[] _fromValues;
    private boolean _animate = false;

    private static final float OFFSET_FOR_FULL_PAGE_PANEL = 0.0001f;

    public RectMask(@NonNull LayoutContainer parent, int maskColor, Paint.Style style) {
        this.initialize();
        // A MASK_COLOR setting of -1 means no colour is configured, so the constructor argument is
        // used; any other value overrides it.
        if (ReaderEngineSettings.MASK_COLOR == -1) {
            this.setMaskColor(maskColor);
        } else {
            this.setMaskColor(ReaderEngineSettings.MASK_COLOR);
        }
        this.setMaskStyle(style);
        this._parentContainer = parent;
        // Each constructor ends by computing the outer mask edges, which reads the parent, so the
        // parent must be assigned first.
        this.parentBoundsUpdated();
    }

    public RectMask(@NonNull LayoutContainer parent, Paint maskPaint) {
        if (maskPaint == null) {
            Log.w(LOG_TAG,
                    "RectMask(LayoutContainer, Paint)::{@param maskPaint} is null, this._maskPaint will be initialized as null.");
        }
        this.initialize();
        // This replaces the paint made by initialize, so a null argument leaves the mask without a
        // paint, and setMaskColor and setMaskStyle then only log.
        this._maskPaint = maskPaint;
        this._parentContainer = parent;
        this.parentBoundsUpdated();
    }

    public RectMask(@NonNull LayoutContainer parent) {
        this(parent,
                ContextCompat.getColor(parent.getContext(), R.color.white_mask_comics_transparent),
                DEFAULT_STYLE);
    }

    public RectMask(@NonNull LayoutContainer parent, int maskColor) {
        this(parent, maskColor, DEFAULT_STYLE);
    }

    public RectMask(@NonNull LayoutContainer parent, Paint.Style style) {
        this(parent, ContextCompat.getColor(parent.getContext(), R.color.white_mask_comics_transparent), style);
    }

    private void initialize() {
        this._maskPaint = new Paint();
        this._debugPaint = new Paint();
        this._debugPaint.setColor(DEBUG_COLOR);
        this._debugPaint.setStyle(DEFAULT_STYLE);

        this._rectDelta = new Rect();
        this._topMask = new Rect();
        this._bottomMask = new Rect();
        this._leftMask = new Rect();
        this._rightMask = new Rect();

        this._tmpFocus = new Rect();
    }

    public void setMaskColor(int newColor) {
        if (this._maskPaint != null) {
            this._maskPaint.setColor(newColor);
        } else {
            Log.e(LOG_TAG, "setMaskColor::this._maskPaint is null.");
        }
    }

    public void setMaskStyle(Paint.Style newStyle) {
        if (this._maskPaint != null) {
            this._maskPaint.setStyle(newStyle);
        } else {
            Log.e(LOG_TAG, "setMaskStyle::this._maskPaint is null.");
        }
    }

    public void setCurrentFocus(Rect newFocus) {
        // The previous focus is kept so the next animation start can interpolate from it; the
        // reference is stored as given.
        this._lastFocus = this._currentFocus;
        this._currentFocus = newFocus;
    }

    public void focusContainer() {
        if (this._parentContainer != null) {
            // The container's current bounds are used directly as container coordinates, with no
            // scaling.
            Rect containerBounds = new Rect((int) this._parentContainer.getBounds().left(),
                    (int) this._parentContainer.getBounds().top(),
                    (int) this._parentContainer.getBounds().right(),
                    (int) this._parentContainer.getBounds().bottom());
            this.adjustMaskForRect(containerBounds);
        }
    }

    public void focusOriginalContainer() {
        if (this._parentContainer != null) {
            // Unlike focusContainer, this uses the page's unscaled size anchored at the origin.
            Rect containerBounds = new Rect(0, 0, (int) this._parentContainer.getOriginalSize().width,
                    (int) this._parentContainer.getOriginalSize().height);
            this.adjustMaskForRect(containerBounds);
        }
    }

    /**
     * Must be called when parent bounds have been update
     *
     * <pre>
     *     parent.setBounds(newBounds); // or any fct that update model
     *     rectMask.parentBoundsUpdated();
     * </pre>
     */
    public void parentBoundsUpdated() {
        try {
            if (_topMask != null && _bottomMask != null && _leftMask != null && _rightMask != null) {
                // Negative left and top are clamped to 0, and right and bottom take the
                // container's width and height as coordinates: bounds with left -40 and width 300
                // give outer edges at 0 and 300.
                int left = (int) Math.max(0, this._parentContainer.getBounds().left());
                int right = (int) (this._parentContainer.getBounds().size.width);
                int top = (int) Math.max(0, this._parentContainer.getBounds().top());
                int bottom = (int) (this._parentContainer.getBounds().size.height);

                _topMask.top = top;
                _topMask.left = left;
                _topMask.right = right;

                _bottomMask.bottom = bottom;
                _bottomMask.left = left;
                _bottomMask.right = right;

                // The left and right masks only get their outer edge here; their top and bottom
                // follow the focus in adjustMaskForRect.
                _leftMask.left = left;

                _rightMask.right = right;

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Null parent in parentBoundsUpdated() !");
        }
    }

    public void draw(Canvas canvas) {

        // Nothing is drawn until a focus is set, even if the mask rectangles already have sizes.
        if (this._currentFocus != null) {

            canvas.drawRect(_topMask, _maskPaint);

            canvas.drawRect(_bottomMask, _maskPaint);

            canvas.drawRect(_leftMask, _maskPaint);

            canvas.drawRect(_rightMask, _maskPaint);

            if (ReaderEngineConstants.DEBUG_MASK) {
                // While animating, the debug overlay shows the interpolated rectangle; otherwise
                // it shows the current focus mapped into the container.
                if (_animate) {
                    canvas.drawRect(_tmpFocus, this._debugPaint);
                } else {
                    canvas.drawRect(adjustToLayoutContainer(this._currentFocus), this._debugPaint);
                }
            }
        }
    }

    private void resetDelta() {
        if (_rectDelta != null) {
            _rectDelta.left = 0;
            _rectDelta.right = 0;
            _rectDelta.top = 0;
            _rectDelta.bottom = 0;
        } else {
            _rectDelta = new Rect();
        }

        _distDelta = 0;

    }

    public void forceUpdate() {
        if (_currentFocus != null) {
            adjustMaskForRect(adjustToLayoutContainer(this._currentFocus));
        }
    }

    /**
     * Position and size are scaled by the ratio of the container's unpadded size to the page's
     * original size, then offset by the page padding times the container's current scale. A null
     * rectangle or parent yields an empty 0,0,0,0 rectangle.
     */
    private Rect adjustToLayoutContainer(Rect toAdjust) {
        Rect adjusted = new Rect();

        if (_parentContainer != null && toAdjust != null) {
            // translate to scale container
            Constants.Rect layoutContainerBounds = this._parentContainer.getBoundsWithoutPadding();
            Constants.Size pageOriginalSize = this._parentContainer.getOriginalSize();
            int x = (int) ((toAdjust.left / pageOriginalSize.width) * layoutContainerBounds.size.width);
            int y = (int) ((toAdjust.top / pageOriginalSize.height) * layoutContainerBounds.size.height);

            int w = (int) ((toAdjust.width() / pageOriginalSize.width) * layoutContainerBounds.size.width);
            int h = (int) ((toAdjust.height() / pageOriginalSize.height) * layoutContainerBounds.size.height);

            adjusted.left = (int) (this._parentContainer.getPageHorizontalPadding() * this._parentContainer.getScale()) + x;
            adjusted.right = adjusted.left + w;

            adjusted.top = (int) (this._parentContainer.getPageVerticalPadding() * this._parentContainer.getScale()) + y;
            adjusted.bottom = adjusted.top + h;

        }
        return adjusted;
    }

    /**
     * Uses an explicit zoom for both content and padding, so animation frames can use the scale in
     * the animation values: left 50, width 30, horizontal padding 10 and scale 2 give left 120 and
     * right 180.
     */
    private Rect adjustToScale(Rect toAdjust, double scale) {
        Rect adjusted = new Rect();

        if (_parentContainer != null && toAdjust != null) {
            // translate to scale container
            int x = (int) (toAdjust.left * scale);
            int y = (int) (toAdjust.top * scale);

            int w = (int) (toAdjust.width() * scale);
            int h = (int) (toAdjust.height() * scale);

            adjusted.left = (int) (this._parentContainer.getPageHorizontalPadding() * scale) + x;
            adjusted.right = adjusted.left + w;

            adjusted.top = (int) (this._parentContainer.getPageVerticalPadding() * scale) + y;
            adjusted.bottom = adjusted.top + h;

        }
        return adjusted;
    }

    /**
     * Sets only the inner edges, the ones that touch the focus, so the focus must already be in
     * container coordinates.
     */
    private void adjustMaskForRect(Rect focus) {
        if (focus != null) {
            _topMask.bottom = focus.top;

            _leftMask.right = focus.left;
            _leftMask.top = focus.top;
            _leftMask.bottom = focus.bottom;



            _bottomMask.top = focus.bottom;

            _rightMask.left = focus.right;
            _rightMask.top = focus.top;
            _rightMask.bottom = focus.bottom;

            if (_parentContainer != null) {
                _parentContainer.invalidate();
            }
        }
    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {

        // Delta is cleared first so a run that ends up not interpolating keeps no stale values.
        resetDelta();

        _animate = true;
        // Interpolation needs two distinct focus rectangles, and since references are compared, a
        // new Rect equal to the old one still counts as different.
        if ((_currentFocus != null) && (_lastFocus != null) && (_currentFocus != _lastFocus)) {

            if (sender instanceof AnimationMultiple) {
                // Indexes 0 and 1 are used as the translation and index 2 as the scale, which is
                // why at least three entries are required.
                _fromValues = ((AnimationMultiple) sender).getFromValues();
                float[] toValues = ((AnimationMultiple) sender).getToValues();

                if (_fromValues != null && toValues != null && _fromValues.length >= 3 && toValues.length >= 3) {

                    // Each end is scaled with its own zoom, the last focus with the start scale
                    // and the current focus with the target scale, so _rectDelta covers both the
                    // move and the zoom.
                    Rect scaledCurrent = adjustToScale(_currentFocus, toValues[2]);
                    Rect scaledLast = adjustToScale(_lastFocus, _fromValues[2]);

                    this._rectDelta.top = (scaledCurrent).top - (scaledLast).top;
                    this._rectDelta.bottom = (scaledCurrent).bottom - (scaledLast).bottom;

                    this._rectDelta.left = (scaledCurrent).left - (scaledLast).left;
                    this._rectDelta.right = (scaledCurrent).right - (scaledLast).right;

                    // calculate delta
                    float xDelta = toValues[0] - _fromValues[0];
                    float yDelta = toValues[1] - _fromValues[1];

                    this._distDelta = (float) Math.sqrt(xDelta * xDelta + yDelta * yDelta);

                    if (this._distDelta == 0) {
                        // the translation doesn't move (e.g. scale only): shift the start
                        // slightly so the distance used for the progress is never zero
                        this._fromValues[0] += OFFSET_FOR_FULL_PAGE_PANEL;
                        this._fromValues[1] += OFFSET_FOR_FULL_PAGE_PANEL;

                        // After the nudge the total is about 0.000141; a frame whose translation
                        // still equals the original start measures that same distance, so progress
                        // is about 1 and the mask goes almost straight to the final rectangle.
                        xDelta = toValues[0] - _fromValues[0];
                        yDelta = toValues[1] - _fromValues[1];

                        this._distDelta = (float) Math.sqrt(xDelta * xDelta + yDelta * yDelta);
                        Log.i(LOG_TAG, "onAnimationMultipleStarted :: Not animating : Delta = 0.");
                    }
                } else {
                    _animate = false;
                    Log.i(LOG_TAG, "onAnimationMultipleStarted :: Not animating : Invalid animations values.");
                }
            } else {
                _animate = false;
                Log.i(LOG_TAG, "onAnimationMultipleStarted :: Not animating : Invalid sender.");
            }
        } else {
            _animate = false;
            Log.i(LOG_TAG, "onAnimationMultipleStarted :: Not animating : lastFocus(" + this._lastFocus + ") _ currentFocus("
                    + this._currentFocus + ")");
        }

        // Without interpolation the mask snaps to the current focus at once, and _tmpFocus gets a
        // copy of it in original page coordinates.
        if (!_animate && _currentFocus != null) {
            adjustMaskForRect(adjustToLayoutContainer(this._currentFocus));
            this._tmpFocus = new Rect(_currentFocus);
        }
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {
        // Before any start callback _fromValues is null, so frames fall through to the last branch
        // and simply follow the current focus at the frame's scale.
        if (_fromValues != null && _fromValues.length >= 3 && this._parentContainer != null) {
            if (_animate) {
                if (values != null && values.length >= 3) {

                    // value between 0 & 1
                    float progress = 0;

                    if (_distDelta != 0) {
                        float dx = values[0] - _fromValues[0];
                        float dy = values[1] - _fromValues[1];

                        float distance = (float) Math.sqrt(dx * dx + dy * dy);
                        progress = distance / _distDelta;
                    }
                    // Progress is the distance already travelled divided by the whole distance:
                    // going from (0, 0) to (100, 0), a frame at (50, 0) gives 0.5, so a scaled
                    // last left of 100 with a delta of 60 becomes 130.
                    progress = Math.abs(progress);


                    Rect scaledLastFocus = adjustToScale(_lastFocus, _fromValues[2]);

                    this._tmpFocus = new Rect((int) (scaledLastFocus.left + this._rectDelta.left * progress),
                            (int) (scaledLastFocus.top + this._rectDelta.top * progress),
                            (int) (scaledLastFocus.right + this._rectDelta.right * progress),
                            (int) (scaledLastFocus.bottom + this._rectDelta.bottom * progress));

                    adjustMaskForRect(this._tmpFocus);
                }
            } else {
                // When not interpolating, the current focus is mapped at the frame's scale if the
                // values carry one, otherwise at the container's own scale.
                if (_currentFocus != null) {
                    if (values != null && values.length >= 3) {
                        adjustMaskForRect(adjustToScale(this._currentFocus, values[2]));
                    } else {
                        adjustMaskForRect(adjustToLayoutContainer(this._currentFocus));
                    }
                }
            }
        } else {
            if (_currentFocus != null) {
                if (values != null && values.length >= 3) {
                    adjustMaskForRect(adjustToScale(_currentFocus, values[2]));
                } else {
                    adjustMaskForRect(adjustToLayoutContainer(_currentFocus));
                }
            }
        }
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
        if (this._currentFocus != null && this._parentContainer != null) {

            this._animate = false;
            adjustMaskForRect(adjustToLayoutContainer(this._currentFocus));
            this._tmpFocus = new Rect(_currentFocus);
            // Recording the finished focus as the last one makes the animation after the next
            // setCurrentFocus start from here.
            this._lastFocus = this._currentFocus;
        }
        resetDelta();
    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {
        // A stop during an animation leaves the mask at the last interpolated rectangle; otherwise
        // the current focus is mapped in, and a null focus becomes an empty rectangle.
        if (this._animate && this._tmpFocus != null) {
            adjustMaskForRect(this._tmpFocus);
        } else {
            adjustMaskForRect(adjustToLayoutContainer(this._currentFocus));
        }
    }
}
