/*
 * A CacheSimpleDraweeView that can draw its content through an extra matrix and tracks the Fresco
 * scale type of the visible image. setCustomTransform stores the matrix, and onDraw concatenates
 * it onto the canvas around the normal drawing; resetCustomTransform returns to plain drawing. The
 * scale type is read from the drawable hierarchy at construction and whenever a controller given
 * to setController reports an intermediate or final image. A read that finds a ScaleTypeDrawable
 * passes its type to the registered OnScaleTypeUpdateListener, which is how
 * TransformDraweeTransition learns about changes.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

@Deprecated
public class TransformDraweeView extends CacheSimpleDraweeView {

    /**
     * Used when no visible ScaleTypeDrawable is found; in that case the listener is not notified.
     */
    private static final ScalingUtils.ScaleType DEFAULT_ACTUAL_SCALE_TYPE = ScalingUtils.ScaleType.FIT_CENTER;

    /**
     * Meaningful only while _hasCustomTransform is true; reset to identity whenever the transform
     * is cleared.
     */
    protected Matrix _customTransform = new Matrix();
    protected boolean _hasCustomTransform = false;
    /**
     * setFrescoScaleType overwrites this without notifying the listener, and the next image set
     * overwrites it again.
     */
    protected ScalingUtils.ScaleType _scaleType;
    /**
     * A single listener; setting another replaces it, and null stops notifications.
     */
    private OnScaleTypeUpdateListener _listener;

    public TransformDraweeView(Context context) {
        super(context);
        init();
    }

    public TransformDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransformDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TransformDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();

    }

    /**
     * Each constructor calls this after super, so a subclass override runs before that subclass's
     * own field initializers.
     */
    protected void init() {
        updateFrescoScaleType();
    }

    public ScalingUtils.ScaleType getFrescoScaleType() {
        return _scaleType;
    }

    public void setFrescoScaleType(ScalingUtils.ScaleType scaleType) {
        _scaleType = scaleType;
    }

    public boolean hasCustomTransform() {
        return _hasCustomTransform;
    }

    /**
     * Leaves m untouched when there is no custom transform, so callers check hasCustomTransform
     * first.
     */
    public void getCustomTransform(Matrix m) {
        if (hasCustomTransform()) {
            m.set(_customTransform);
        }
    }

    /**
     * The matrix is copied, so the caller may keep changing its own instance; invalidate triggers
     * a redraw with the new transform.
     */
    public void setCustomTransform(@NonNull Matrix m) {
        _hasCustomTransform = true;
        _customTransform.set(m);
        invalidate();
    }

    public void resetCustomTransform() {
        _hasCustomTransform = false;
        _customTransform.reset();
        invalidate();
    }

    public interface OnScaleTypeUpdateListener {
        void onScaleTypeUpdate(ScalingUtils.ScaleType scaleType);
    }

    public void setOnScaleTypeUpdateListener(OnScaleTypeUpdateListener listener) {
        _listener = listener;
    }

    @Override
    public void setController(@Nullable DraweeController draweeController) {
        super.setController(draweeController);

        // Only an AbstractDraweeController exposes addControllerListener; other controllers never
        // trigger scale-type updates.
        if (draweeController != null && draweeController instanceof AbstractDraweeController) {
            ((AbstractDraweeController) draweeController).addControllerListener(mControllerListener);
        }
    }

    /**
     * Reads the scale type from the current top-level drawable. A miss falls back to FIT_CENTER
     * silently, while a hit is stored and reported to the listener.
     */
    private void updateFrescoScaleType() {
        ScaleTypeDrawable scaleTypeDrawable = getScaleTypeDrawable(getTopLevelDrawable());
        if (scaleTypeDrawable == null) {
            _scaleType = DEFAULT_ACTUAL_SCALE_TYPE;
            return;
        }
        _scaleType = scaleTypeDrawable.getScaleType();
        if (_listener != null) {
            _listener.onScaleTypeUpdate(_scaleType);
        }
    }

    /**
     * Get the topmost Drawable that has ScaleType information in the hierarchy.
     *
     * @param drawable top-level Drawable.
     * @return ScaleType-aware Drawable.
     */
    private static ScaleTypeDrawable getScaleTypeDrawable(Drawable drawable) {
        // A visible ScaleTypeDrawable is returned directly. A ForwardingDrawable is followed
        // through getCurrent, and a FadeDrawable tries its layers that are on in index order,
        // keeping the first hit; any other drawable gives null.
        ScaleTypeDrawable scaleTypeDrawable = null;
        if (drawable instanceof ScaleTypeDrawable && drawable.isVisible()) {
            scaleTypeDrawable = (ScaleTypeDrawable) drawable;
        } else if (drawable instanceof ForwardingDrawable) {
            scaleTypeDrawable = getScaleTypeDrawable(drawable.getCurrent());
        } else if (drawable instanceof FadeDrawable) {
            FadeDrawable fadeDrawable = (FadeDrawable) drawable;
            for (int i = 0; i < fadeDrawable.getNumberOfLayers(); i++) {
                if (fadeDrawable.isLayerOn(i)) {
                    scaleTypeDrawable = getScaleTypeDrawable(fadeDrawable.getDrawable(i));
                    if (scaleTypeDrawable != null) {
                        break;
                    }
                }
            }
        }
        return scaleTypeDrawable;
    }

    /**
     * Intermediate and final images both trigger a re-read of the scale type; a null imageInfo
     * skips the update.
     */
    private final ControllerListener mControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            if (imageInfo != null) {
                onImageSet();
            }
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            super.onIntermediateImageSet(id, imageInfo);
            if (imageInfo != null) {
                onImageSet();
            }
        }

        private void onImageSet() {
            updateFrescoScaleType();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // save, concat and restoreToCount confine the matrix to this view's drawing, so the canvas
        // state after onDraw is unchanged.
        if (!hasCustomTransform()) {
            super.onDraw(canvas);
        } else {
            int saveCount = canvas.save();
            canvas.concat(_customTransform);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
