/*
 * Loads one image from the slice description's list and shows only a band of it, given by a start
 * offset and a size ratio along the strip axis, through a PartialImageDrawable built in
 * transformDrawable. Offset, size and orientation are kept in fields so that a drawable created
 * later starts from them, and the setters also forward them to the current drawable. changeState
 * runs a two-step flip: the strip collapses, onAnimationEnd swaps the content (a new offset in
 * puzzle mode, a new image index otherwise), the strip expands again, and only then is the
 * StripAnimationListener called. setImageIndex can crop the file to the parent container's aspect
 * ratio before loading it through BitmapCache.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache;

import java.io.File;
import java.util.List;

/**
 * An cropped ImageView to display a part of an image
 */
public class PartialImageView extends AsyncImageView implements ScaleAnimation.AnimationListener {

    /**
     * Built on the first changeState call and reused after that; onAnimationEnd tells the collapse
     * and expand steps apart by comparing instances.
     */
    private ScaleAnimation _scaleUpAnimation;
    private ScaleAnimation _scaleDownAnimation;

    /**
     * Fractions of the image along the strip axis: where the shown band starts and how wide it is.
     */
    private float _startOffset;
    private float _finalSizeRatio = 0F;

    private StripAnimationListener _listener;
    /**
     * Holds an image index in non-puzzle mode and a float offset in puzzle mode; it is read when
     * the collapse ends and by the listener through getNextState.
     */
    private Number _nextState;

    private boolean _isVerticallyOrientated;
    private List<FileSource> _images;
    /**
     * When set, setImageIndex crops each image to this rectangle's aspect ratio; when null, the
     * whole file is loaded.
     */
    private Rect _parentContainer;
    private Bitmap _bitmap;

    private boolean _isPuzzle;
    /**
     * Run once after the next bitmap load, then cleared in onBitmapLoaded.
     */
    private Runnable _loadedCallback;

    public PartialImageView(Context context, LESliceDescription options, LESliceDescription.SliceGameSettings rules) {
        super(context);
        _images = options.getImages();
        _isPuzzle = rules.getSliceMode().isPuzzle();
    }

    public void setOffset(float floatProperty) {
        _startOffset = floatProperty;

        // The cast relies on the drawable coming from transformDrawable; before any load it is
        // null and only the field is updated.
        PartialImageDrawable imageDrawable = (PartialImageDrawable) getDrawable();
        if (imageDrawable != null) {
            imageDrawable.setOffset(floatProperty);
        }
    }

    public float getOffset() {
        return _startOffset;
    }

    public void setFinalSize(float finalSize) {
        _finalSizeRatio = finalSize;

        PartialImageDrawable imageDrawable = (PartialImageDrawable) getDrawable();
        if (imageDrawable != null) {
            imageDrawable.setFinalSize(finalSize);
        }
    }

    @Override
    protected Drawable transformDrawable(Bitmap bmp) {
        // Keeps the raw bitmap so getBitmap can return it apart from the wrapping drawables.
        _bitmap = bmp;
        return new PartialImageDrawable(new BitmapDrawable(getResources(), bmp), _startOffset, _finalSizeRatio, _isVerticallyOrientated);
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    public float getActualSize() {
        // Strip thickness in pixels across the strip axis, for example a width of 800 with a ratio
        // of 0.25 gives 200; dispatchTouchOnStrips adds these up to find the tapped strip.
        return _isVerticallyOrientated ? getWidth() * _finalSizeRatio : getHeight() * _finalSizeRatio;
    }

    public float getMiddlePoint() {
        // Integer division, so an odd height or width is rounded down before the tap side is
        // compared against it.
        return _isVerticallyOrientated ? getHeight() / 2 : getWidth() / 2;
    }

    /**
     * Sets if this view must be aligned horizontally or vertically
     *
     * @param orientation
     */
    public void setOrientation(LESliceDescription.SliceOrientation orientation) {
        _isVerticallyOrientated = orientation.isVertical();
        PartialImageDrawable draw = (PartialImageDrawable) getDrawable();
        if (draw != null) {
            draw.setOrientation(_isVerticallyOrientated);
        }

    }

    public void setParentContainer(Rect parentContainer) {
        _parentContainer = parentContainer;
    }

    /**
     * Updates the image to display
     *
     * @param nextState
     * @param stripAnimationListener
     */
    public void changeState(Number nextState, StripAnimationListener stripAnimationListener) {
        // The animation axis comes from the orientation at the first call, so a later
        // setOrientation does not rebuild the animations.
        if (_scaleDownAnimation == null || _scaleUpAnimation == null) {
            if (_isVerticallyOrientated) {
                // Vertical strips squash along Y, with the pivot on the right edge and halfway
                // down; horizontal strips squash along X, with the pivot halfway across and on the
                // bottom edge.
                _scaleDownAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                _scaleUpAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            } else {
                _scaleDownAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
                _scaleUpAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
            }
            _scaleDownAnimation.setDuration(150);
            // fillAfter keeps the strip collapsed after the first step until the expand animation
            // starts, so the content swap is not visible.
            _scaleDownAnimation.setFillAfter(true);
            _scaleDownAnimation.setAnimationListener(this);
            _scaleUpAnimation.setDuration(150);
            _scaleUpAnimation.setFillAfter(true);
            _scaleUpAnimation.setAnimationListener(this);
        }

        // Both values are stored before the animation starts, because onAnimationEnd reads them
        // once the collapse finishes.
        _listener = stripAnimationListener;
        _nextState = nextState;
        startAnimation(_scaleDownAnimation);
    }

    public Number getNextState() {
        return _nextState;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == _scaleDownAnimation) {

            // In puzzle mode the state is the band offset into the same image; otherwise its
            // integer value indexes _images and a new file is loaded.
            if (_isPuzzle) {
                float nextOffset = _nextState.floatValue();
                setOffset(nextOffset);
            } else {
                setImageIndex(_nextState.intValue());
            }

            // The expand step starts only after the content has been swapped, and its own end is
            // what reports the flip.
            startAnimation(_scaleUpAnimation);
        } else if (animation == _scaleUpAnimation) {
            _listener.onStripFlipped(this);
        } else {
            Log.e("ERROR", "No such animation : " + animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void setImageIndex(int indexID) {
        if (_parentContainer == null) {
            FileSource image = _images.get(indexID);
            super.setImageFile(new File(image.getAbsoluteFilePath()));
        } else {
            FileSource fileSource = _images.get(indexID);
            File showerImage = new File(fileSource.getAbsoluteFilePath());

            Rect boundRect = new Rect();
            BitmapFactory.Options boundOptions = new BitmapFactory.Options();
            boundOptions.inJustDecodeBounds = true;
            // Because inJustDecodeBounds is set, only the image dimensions are read into outWidth
            // and outHeight, with no pixel data.
            BitmapFactory.decodeFile(fileSource.getAbsoluteFilePath(), boundOptions);
            int w = boundOptions.outWidth, h = boundOptions.outHeight;

            // r1 is the image aspect ratio and r2 the container's; for example a 1000x500 image
            // (r1 2.0) in an 800x800 container (r2 1.0) keeps the full height of 500 and a width
            // of 500.
            float r1 = ((float) w) / h;
            float r2 = ((float) _parentContainer.right) / _parentContainer.bottom;

            // Crop the image to the container's aspect ratio
            if (r2 > r1) {
                boundRect.right = w;
                boundRect.bottom = (int) (boundRect.right / r2);
            } else {
                boundRect.bottom = h;
                boundRect.right = (int) (boundRect.bottom * r2);
            }

            // Centers the crop: in that example offsetX is 250, giving the rectangle (250, 0, 750,
            // 500), and offsetY is 0 because the height is unchanged.
            int offsetX = (Math.abs(boundRect.right - w)) / 2;
            boundRect.left = offsetX;
            boundRect.right += offsetX;

            int offsetY = (Math.abs(boundRect.bottom - h)) / 2;
            boundRect.top = offsetY;
            boundRect.bottom += offsetY;

            // Registers the crop rectangle and the ARGB_8888 config under the file's cache key
            // before the load is requested.
            final BitmapCache.Key key = BitmapCache.getKey(showerImage);
            BitmapCache.reconfigure(key,
                    Bitmap.Config.ARGB_8888, 1, 0, 0, boundRect);
            super.load(key);
        }
    }

    /**
     * The callback is stored before the load starts, so a load that completes synchronously runs
     * it too.
     */
    public void setImageIndex(int indexID, Runnable callback) {
        _loadedCallback = callback;
        setImageIndex(indexID);
    }

    @Override
    public void onBitmapLoaded(@NonNull final BitmapCache.Key key, @NonNull final Bitmap value) {
        // The superclass is called first so the bitmap is in place before the callback runs.
        super.onBitmapLoaded(key, value);
        if (_loadedCallback != null) {
            // The callback runs directly on the main thread; from any other thread it is posted to
            // this view's queue.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                _loadedCallback.run();
            } else {
                PartialImageView.this.post(_loadedCallback);
            }
            // Cleared so each callback runs after one load only.
            _loadedCallback = null;
        }
    }

}
