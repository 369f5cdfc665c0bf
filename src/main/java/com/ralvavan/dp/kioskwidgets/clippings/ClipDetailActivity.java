/*
 * Shows one clipping image full screen in a pan-and-zoom view above a share menu bar, and can
 * return to the reader with a result code. onCreate takes the file path from the intent, then
 * buildUI stacks the image view and the menu bar in a vertical layout. The inner image view loads
 * its bitmap through a BitmapWrapper, and once the bitmap is present scaleToFit sets the scale
 * limits and scroll bounds. Pinch, drag and fling changes all go through setImageMatrix, which
 * clamps scale and translation to those bounds and caches the applied values in _tmpBuff for the
 * next gesture. The menu bar asks this activity for the file to share through onTakePicture.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.media.BitmapWrapper.BitmapUnloadedException;
import com.ralvavan.utils.media.BitmapWrapper.BitmapWrapperListener;
import com.ralvavan.utils.media.BitmapWrapper.SimpleImageViewProviderListener;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout.DefaultButtonType;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout.OnShareButtonListener;

import java.io.File;

/**
 * Display a {@link ClippingClip} in fullscreen. User can pan and zoom the
 * image. A small back button allows user to go back to reader activity.
 */
public class ClipDetailActivity extends AQReportableActivity implements
        OnShareButtonListener
{
    public static final String LOG_TAG = "ClipDetailActivity";
    /**
     * Key for a serialized ClippingClip; when present, its own file path replaces whatever
     * EXTRA_CLIPPATH held.
     */
    public static final String EXTRA_CLIPPING_CLIP = "ExClippingClip";
    /**
     * EXTRA_RESULT_GOTOREADER serves twice: as the key of the clip in the result intent and as the
     * tag under which the back-to-reader button is added to the menu bar.
     */
    public static final String EXTRA_CLIPPATH = "ExClipPath",
            EXTRA_RESULT_GOTOREADER = "GoToReader";
    /**
     * Result code set by the back-to-reader button; the returned clip is null when the activity
     * was started with only a path.
     */
    public static final int RESULTCODE_GOTOREADER = 2;

    /**
     * Created in buildUI; it also reads the outer activity's LOG_TAG and calls its finish on load
     * failure, which is why it is an inner class.
     */
    protected PanZoomableImageView _imageView;
    protected String _clipPath;
    protected ClippingClip _currentClip;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intentData = getIntent();
        // The plain path is read first so a clip passed alongside it takes precedence.
        _clipPath = intentData.getStringExtra(EXTRA_CLIPPATH);
        _currentClip = (ClippingClip) intentData
                .getSerializableExtra(EXTRA_CLIPPING_CLIP);
        if (_currentClip != null)
            _clipPath = _currentClip.getFilePath();

        // Ensure we have a path
        if (TextUtils.isEmpty(_clipPath))
        {
            // Neither extra produced a non-empty path, so the activity is closed.
            Log.e(LOG_TAG,
                    "EXTRA_CLIPPATH null, empty or not passed in intent");
            finish();
        }
        buildUI();
    }

    private void buildUI()
    {
        // Weight 1 with MATCH_PARENT lets the image take all space the weight-0, wrap-content menu
        // bar leaves free.
        _imageView = new PanZoomableImageView(this);
        _imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.f));
        // Starts loading the clip; the view sizes itself only after onValidBitmap hands over the
        // bitmap.
        _imageView.reuse(_clipPath);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View menubar = buildMenuBar();
        menubar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.f));

        // Adding the image first places it above the menu bar in the vertical layout.
        content.addView(_imageView);
        content.addView(menubar);

        content.setBackgroundColor(getResources().getColor(
                R.color.afdpkw_clipping_detail_background_color));

        setContentView(content);
    }

    /**
     * Creates and configures the menubar
     */
    protected View buildMenuBar()
    {

        // This activity is passed as the share listener, so the bar's buttons call onTakePicture
        // and the getShare methods below.
        ClippingMenuBarLayout menubar = ClippingMenuBarLayout
                .createDefaultMenuBar(this, this);
        // Divider drawables and setShowDividers on LinearLayout exist only from Honeycomb on, so
        // older systems get no dividers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            menubar.setDividerDrawable(
                    getResources().getDrawable(R.drawable.afau_clipping_button_divider_shape));
            menubar.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING
                    | LinearLayout.SHOW_DIVIDER_MIDDLE
                    | LinearLayout.SHOW_DIVIDER_END);
        }
        menubar.setGravity(Gravity.CENTER);
        // 7 dp of padding on every side, converted to pixels for the current screen density.
        menubar.setPadding(Pixels.convertDipsToPixels(7),
                Pixels.convertDipsToPixels(7), Pixels.convertDipsToPixels(7),
                Pixels.convertDipsToPixels(7));
        menubar
                .setBackgroundColor(getResources()
                        .getColor(
                                R.color.afdpkw_clipping_detail_menubar_color));
        // The save button is dropped from the default set and the back-to-reader button is
        // appended in its place at the end.
        menubar.removeView(DefaultButtonType.TYPE_SAVE_FILE);

        menubar.addView(createGoToReaderButton(), EXTRA_RESULT_GOTOREADER);
        return menubar;
    }

    public View createGoToReaderButton()
    {
        int defaultIconId = R.drawable.afdpkw_clipping_detail_backtoreader;
        ImageView resultView = new ImageView(this);
        resultView.setBackgroundColor(Color.TRANSPARENT);
        // The icon is decoded through a BitmapWrapper that pushes the result into resultView via
        // SimpleImageViewProviderListener.
        BitmapWrapper _bitmapWrapper = new BitmapWrapper(this, defaultIconId,
                new SimpleImageViewProviderListener(resultView));
        _bitmapWrapper.load();

        LinearLayout.LayoutParams paramsSaveButton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 15 dp on left and right only, keeping the icon spaced from its neighbours and dividers.
        paramsSaveButton.setMargins(Pixels.convertDipsToPixels(15),
                0,
                Pixels.convertDipsToPixels(15), 0);
        resultView.setLayoutParams(paramsSaveButton);
        resultView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hands the current clip back with RESULTCODE_GOTOREADER so the caller can tell
                // this exit from a plain back press.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(EXTRA_RESULT_GOTOREADER, _currentClip);
                setResult(RESULTCODE_GOTOREADER, returnIntent);
                finish();
            }
        });
        return resultView;
    }

    @Override
    public File onTakePicture(DefaultButtonType type)
    {
        // The button type is ignored, so every share button receives the same clip file.
        File result = new File(_clipPath);
        return result;
    }

    @Override
    public String getShareSubject(DefaultButtonType type)
    {
        // Subject, body and URL are null for every button type; only the file from onTakePicture
        // is supplied.
        return null;
    }

    @Override
    public String getShareBody(DefaultButtonType type)
    {
        return null;
    }

    @Override
    public String getShareURL(DefaultButtonType type)
    {
        return null;
    }

    /**
     * Imageview with multitouch pan/zoom capabilities.
     */
    protected class PanZoomableImageView extends ImageView
            implements OnGestureListener, OnScaleGestureListener,
            BitmapWrapperListener
    {
        /**
         * Upper zoom is this factor times the scale at which the image fills the view along its
         * tighter side.
         */
        public static final float MAX_SCALE_RATIO = 2;
        /**
         * The nine values of the last matrix applied by setImageMatrix; gestures, fling animation
         * and scrollbar methods all read scale and translation from here.
         */
        protected float[] _tmpBuff = new float[9];
        protected BitmapWrapper _wrapper;
        protected ScaleGestureDetector _scaleDetector;
        protected GestureDetector _gestureDetector;
        protected OverScroller _scroller;
        /**
         * Both start at 1 and get real values in scaleToFit once the bitmap and the view size are
         * known.
         */
        protected float _minScale = 1, _maxScale = 1;
        /**
         * Allowed range of the matrix translation in pixels; recomputed whenever the scale
         * changes.
         */
        protected int _minScrollX = 0, _maxScrollX = 0, _minScrollY = 0,
                _maxScrollY = 0;

        public PanZoomableImageView(Context context)
        {
            super(context);
            _gestureDetector = new GestureDetector(context, this);
            _scaleDetector = new ScaleGestureDetector(context, this);
            _scroller = new OverScroller(context);
            // MATRIX scale type makes the image matrix alone decide how the bitmap is drawn.
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(new Matrix());
            // Registering this view as listener routes load results to onValidBitmap and
            // onInvalidBitmap.
            _wrapper = new BitmapWrapper(context, this);
        }

        /**
         * Reuse the view. Reclaim the view to display the contents of the path
         * passed in parameter.
         * 
         * @param imagePath
         *            - the path to the image to display.
         */
        public void reuse(String imagePath)
        {
            _wrapper.reuse(imagePath);
            _wrapper.load();
        }

        /**
         * Compute the scale limits and scale the imageview so that it perfectly
         * fits inside of its parent bounds.
         */
        public void scaleToFit()
        {
            // Does nothing until a bitmap is present; it is called from both onLayout and
            // onValidBitmap so whichever comes last performs the fit.
            if (_wrapper.loaded())
            {
                int parentWidth = getMeasuredWidth(), parentHeight = getMeasuredHeight();
                int imgWidth = _wrapper.get().getWidth(), imgHeight = _wrapper
                        .get().getHeight();

                // Example: view 1080x1920, image 2160x1920 gives min(0.5, 1) = 0.5; the image is
                // larger, so minimum zoom is 0.5 and maximum is max(0.5, 1) * 2 = 2. An image of
                // 540x960 would fit at 2, but the minimum stays 1 so small images are never
                // enlarged to fit.
                float scaleW = Math.min((float) parentWidth / imgWidth,
                        (float) parentHeight / imgHeight);
                _minScale = imgWidth <= parentWidth && imgHeight <= parentHeight ? 1.f
                        : scaleW;

                _maxScale = Math.max((float) parentWidth / imgWidth,
                        (float) parentHeight / imgHeight)
                        * MAX_SCALE_RATIO;

                // Recompute scroll bounds then apply new scale
                computeScrollLimits(_minScale, _minScale);
                // Scroll limits are set before the matrix because setImageMatrix clamps
                // translation against them. With the example above the centering offset is (540 -
                // 540, 960 - 480) = (0, 480).
                Matrix mat = getImageMatrix();
                mat.setScale(_minScale, _minScale);
                mat.postTranslate(
                        (int) (parentWidth / 2
                                - imgWidth * _minScale / 2.f),
                        (int) (parentHeight / 2
                                - imgHeight * _minScale / 2.f));
                setImageMatrix(mat);
            }
        }

        /**
         * Compute horizontal and vertical scrolling limits relative to current
         * imagematrix values.
         */
        public void computeScrollLimits(float scaleX, float scaleY)
        {
            if (_wrapper.loaded())
            {
                float scaledImageWidth = _wrapper.get().getWidth() * scaleX;
                float scaledImageHeight = _wrapper.get().getHeight() * scaleY;
                int parentWidth = getMeasuredWidth(), parentHeight = getMeasuredHeight();
                // A scaled image narrower than the view gets equal minimum and maximum, pinning it
                // centered; a wider one may move from its right edge on the view's right (parent
                // minus scaled width) to its left edge on the view's left (0). Example: view 1080,
                // scaled width 2160 gives the range -1080 to 0.
                _minScrollX = parentWidth > scaledImageWidth
                        ? (int) (parentWidth / 2 - scaledImageWidth / 2.f)
                        : (int) (parentWidth - scaledImageWidth);
                _maxScrollX = parentWidth > scaledImageWidth
                        ? (int) (parentWidth / 2 - scaledImageWidth / 2.f)
                        : 0;
                _minScrollY = parentHeight > scaledImageHeight
                        ? (int) (parentHeight / 2 - scaledImageHeight / 2.f)
                        : (int) (parentHeight - scaledImageHeight);
                _maxScrollY = parentHeight > scaledImageHeight
                        ? (int) (parentHeight / 2 - scaledImageHeight / 2.f)
                        : 0;
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);
            // Refitting only on a real size or position change keeps ordinary relayouts from
            // resetting the user's zoom.
            if (changed)
            {
                scaleToFit();
            }
        }

        @Override
        public void computeScroll()
        {
            super.computeScroll();
            // While a fling runs, the matrix is rebuilt from the cached scale and the scroller's
            // position; setImageMatrix clamps it and invalidate asks for the next frame.
            if (_scroller.computeScrollOffset())
            {
                Matrix mat = getImageMatrix();
                mat.setScale(_tmpBuff[Matrix.MSCALE_X],
                        _tmpBuff[Matrix.MSCALE_Y]);
                mat.postTranslate(_scroller.getCurrX(), _scroller.getCurrY());
                setImageMatrix(mat);
                invalidate();
            }
        }

        protected int computeHorizontalScrollOffset()
        {
            // Scrollbar position is the distance the image has moved off the view's origin, so the
            // negative translations of a panned image count as positive offsets.
            return (int) Math.abs(_tmpBuff[Matrix.MTRANS_X]);
        }

        protected int computeHorizontalScrollExtent()
        {
            return getMeasuredWidth();
        }

        protected int computeHorizontalScrollRange()
        {
            // Range is the scaled image width, compared against the view width given as the
            // extent.
            return (int) (_wrapper.get().getWidth() * _tmpBuff[Matrix.MSCALE_X]);
        }

        protected int computeVerticalScrollOffset()
        {
            return (int) Math.abs(_tmpBuff[Matrix.MTRANS_Y]);
        }

        protected int computeVerticalScrollExtent()
        {
            return getMeasuredHeight();
        }

        protected int computeVerticalScrollRange()
        {
            // Same as the horizontal case, using image height and the vertical scale.
            return (int) (_wrapper.get().getHeight() * _tmpBuff[Matrix.MSCALE_Y]);
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap result)
        {
            setImageBitmap(result);
            scaleToFit();
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable t)
        {
            // BitmapUnloadedException is passed over; any other load failure logs and closes the
            // activity.
            if (!(t instanceof BitmapUnloadedException))
            {
                Log.e(LOG_TAG, "Couldn't load clip:");
                t.printStackTrace();
                finish();
            }
        }

        @Override
        public void setImageMatrix(Matrix imgMatrix)
        {
            imgMatrix.getValues(_tmpBuff);

            // Translation
            int tx = (int) Math.max(_minScrollX,
                    Math.min(_tmpBuff[Matrix.MTRANS_X], _maxScrollX));
            int ty = (int) Math.max(_minScrollY,
                    Math.min(_tmpBuff[Matrix.MTRANS_Y], _maxScrollY));

            // Scale bounds are computed in scaleToFit()
            float sx = Math.max(_minScale,
                    Math.min(_tmpBuff[Matrix.MSCALE_X], _maxScale));
            float sy = Math.max(_minScale,
                    Math.min(_tmpBuff[Matrix.MSCALE_Y], _maxScale));

            // Apply new values
            Matrix mat = getImageMatrix();
            mat.setScale(sx, sy);
            mat.postTranslate(tx, ty);
            super.setImageMatrix(mat);

            // Recompute values because final values might differ from the ones
            // wanted in case
            // for example the translation could not be clamped in bounds
            imgMatrix.getValues(_tmpBuff);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // The scale detector sees every event; the gesture detector is fed only when no pinch
            // is in progress, so a pinch is not also read as a drag or fling.
            boolean res = _scaleDetector.onTouchEvent(event);
            if (!_scaleDetector.isInProgress())
                res = _gestureDetector.onTouchEvent(event);
            return res || super.onTouchEvent(event);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true accepts the pinch so onScale keeps receiving updates.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Proposed scale is the cached scale times this step's factor, clamped. Example:
            // cached 1.0, factor 1.1, maximum 2 gives 1.1; at 2.0 a factor of 1.1 clamps back to
            // 2.0, equal to the cached value, so the zoom block is skipped.
            float newScaleX = Math.max(_minScale,
                            Math.min(_tmpBuff[Matrix.MSCALE_X] * detector.getScaleFactor(), _maxScale)),
                    newScaleY = Math.max(_minScale,
                            Math.min(_tmpBuff[Matrix.MSCALE_Y] * detector.getScaleFactor(), _maxScale));

            // Make actions if scale factor is allowed
            if (_tmpBuff[Matrix.MSCALE_X] != newScaleX
                    && _tmpBuff[Matrix.MSCALE_Y] != newScaleY)
            {
                // Recompute scrolling bounds
                computeScrollLimits(newScaleX, newScaleY);
                // Apply the zoom in the matrix
                Matrix mat = getImageMatrix();
                // Scaling around the fingers' focus point keeps the spot between them still;
                // setImageMatrix then clamps the result.
                mat.postScale(detector.getScaleFactor(),
                        detector.getScaleFactor(), detector.getFocusX(),
                        detector.getFocusY());
                setImageMatrix(mat);

                // Enable scrollbars
                float imgWidth = _wrapper.get().getWidth()
                        * _tmpBuff[Matrix.MSCALE_X];
                float imgHeight = _wrapper.get().getHeight()
                        * _tmpBuff[Matrix.MSCALE_Y];

                // Scrollbars are switched on once the zoomed image exceeds the view in that
                // direction.
                if (imgWidth > getMeasuredWidth()
                        && !isHorizontalScrollBarEnabled())
                    setHorizontalScrollBarEnabled(true);
                if (imgHeight > getMeasuredHeight()
                        && !isVerticalScrollBarEnabled())
                    setVerticalScrollBarEnabled(true);

                invalidate();
            }

            awakenScrollBars();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Stopping a running fling lets a new touch catch the image where it is.
            if (!_scroller.isFinished())
                _scroller.forceFinished(true);
            // Returning true lets the gesture detector go on reporting scroll and fling for this
            // touch.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY)
        {
            Matrix mat = getImageMatrix();
            // The detector reports distance as previous minus current position, so it is negated
            // to move the image with the finger.
            mat.postTranslate(-distanceX, -distanceY);
            setImageMatrix(mat);
            awakenScrollBars();
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY)
        {
            // Starts from the cached translation and bounds the fling by the scroll limits;
            // computeScroll then animates the matrix frame by frame.
            _scroller.fling((int) _tmpBuff[Matrix.MTRANS_X],
                    (int) _tmpBuff[Matrix.MTRANS_Y],
                    (int) velocityX, (int) velocityY,
                    _minScrollX, _maxScrollX, _minScrollY, _maxScrollY);
            awakenScrollBars();
            invalidate();
            return true;
        }
    }

    class MenuBarButton extends ImageView
    {

        public MenuBarButton(Context context, int resDrawableId)
        {
            super(context);
            setImageResource(resDrawableId);
            // Padding is in raw pixels, not converted from dp.
            setPadding(16, 32, 16, 32);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            switch (event.getActionMasked())
            {
            case MotionEvent.ACTION_DOWN:
                // Greys the button while pressed; the filter is removed when the finger lifts.
                setColorFilter(0x99999999);
                break;
            case MotionEvent.ACTION_UP:
                setColorFilter(null);
                break;
            }
            return super.onTouchEvent(event);
        }
    }
}
