package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.framework.utils.graphics.CanvasUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

/**
 * Custom {@link SeekBar} that holds a draw for display numbers or thumbnails.
 */
public class SpreadSeekBar extends SeekBar {

    /**
     * Source of the thumbnails drawn by the bar.
     */
    public interface ThumbnailDataSource {
        /**
         * Get a thumbnail catalog.
         *
         * @param index Index of the item.
         * @param width Width of the thumbnail.
         * @return Return the bitmap thumb of the specific item Index
         */
        Bitmap getThumb(int index, float width);
    }

    /**
     * The width of the SpreadSeekBar;
     */
    private int _width = -1;

    /**
     * The height of the control.
     */
    private int _height = -1;

    /**
     * If the backbground is built or not.
     */
    private boolean _backgroundBuilt = false;

    /**
     * Private member to paint the number part.
     */
    private TextPaint _textPaint;

    /**
     * Private member to paint the dot part.
     */
    private Paint _dotPaint;

    /**
     * Boolean that indicates if the cursor is built.
     */
    private boolean _cursorBuilt = false;

    /**
     * Object containing specific information about the layout of the SpreadSeekBar.
     */
    private SpreadBarDescription _spreadBarDesc;

    /**
     * Drawable used as the slider.
     */
    private BitmapDrawable _thumbDrawable;

    /**
     * Names displayed for the pages.
     */
    private List<String> _displayNames;

    /**
     * Width of a single image in the thumbnail view.
     */
    private float _imageWitdhForThumbMode = 44f;

    /**
     * Height of a single image in the thumbnail view.
     */
    private int _imageHeigthForThumbMode = 44;

    /**
     * Interval between pages.
     */
    private float _interval;

    /**
     * Width of the content area, without padding.
     */
    private int _contentWidth;

    /**
     * Private field used as the saved right padding.
     */
    private int _savedPaddingRight = -1;

    /**
     * Private field used as the saved left padding.
     */
    private int _savedPaddingLeft = -1;

    /**
     * Extra left shift of the padding on SDK 11 and above.
     */
    private int _decalagePaddingSDK11Left = 0;

    /**
     * Extra right shift of the padding on SDK 11 and above.
     */
    private int _decalagePaddingSDK11Right = 0;

    /**
     * Maximum page value to display (in case case all pages arn't sent on UI part).
     */
    private int _maxDisplay;

    /**
     * Indicates if the view should be displayed in RTL.
     */
    private boolean _RTL = false;

    /**
     * {@link ThumbnailDataSource} used by the {@link SpreadSeekBar}.
     */
    private ThumbnailDataSource _dataSource;

    /**
     * Extra left inset added to the cursor offset in getCursorOffset; it is never assigned in this
     * class, so it stays 0 unless set elsewhere.
     */
    private float _leftInnerPadding;

    /**
     * Inflation constructors leave the paints null, so onSizeChanged would fail on them; the
     * (Context, boolean) constructor must be used.
     */
    public SpreadSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpreadSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor.
     *
     * @param context Context
     * @param RTL     the {@link SeekBar} is displayed as RTL
     */
    public SpreadSeekBar(Context context, boolean RTL) {
        super(context);

        _RTL = RTL;

        this.setMinimumHeight(Pixels.convertDipsToPixels(18));

        _textPaint = new TextPaint();
        _textPaint.setColor(Color.BLACK);
        _textPaint.setStyle(Paint.Style.FILL);
        _textPaint.setDither(true);
        _textPaint.setAntiAlias(true);
        _textPaint.setTextAlign(Paint.Align.CENTER);

        _dotPaint = new Paint();
        _dotPaint.setColor(Color.LTGRAY);
        _dotPaint.setStyle(Paint.Style.FILL);
        _dotPaint.setDither(true);
        _dotPaint.setAntiAlias(true);

        this.setSaveEnabled(true);
    }

    /**
     * Build the UI according to the __width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size invalidates the bitmaps, which were drawn at the old width and height.
        _backgroundBuilt = false;
        _width = w;
        _height = h;
        // Thumbnail height is the inner height; setPadding and setPaddingTopSpecialSDK11 keep it
        // in step when the padding changes.
        _imageHeigthForThumbMode = _height - getPaddingBottom() - getPaddingTop();
        // Text size tracks the height, e.g. a 56 px bar gives 20 px text.
        _textPaint.setTextSize(_height / 2.8f);
        if (_spreadBarDesc != null && !_backgroundBuilt) {
            // Dropping the old thumb makes updateThumb centre the new one again instead of reusing
            // stale bounds.
            _thumbDrawable = null;
            buildUI();
        }
    }

    /**
     * @param spreadBarDescription description of the layout of the bar
     */
    public void initWithDescription(SpreadBarDescription spreadBarDescription) {
        _spreadBarDesc = spreadBarDescription;
        // Building needs both a description and a measured size; whichever of the two arrives last
        // triggers buildUI.
        if (_width != -1 && !_backgroundBuilt) {
            buildUI();
        }
    }

    /**
     * @return the _maxDisplay
     */
    public int get_maxDisplay() {
        return _maxDisplay;
    }

    /**
     * @param _maxDisplay the _maxDisplay to set
     */
    public void setMaxDisplay(int _maxDisplay) {
        this._maxDisplay = _maxDisplay;
    }

    /**
     * Setter for the display names.
     *
     * @param names
     */
    public void setDisplayNames(List<String> names) {
        _displayNames = names;
        // The highest page label follows the list size; call setMaxDisplay afterwards to override
        // it.
        _maxDisplay = names.size();
    }

    /**
     * Build the background and the cursor.
     */
    private void buildUI() {
        // Thumbnail width is two thirds of the bar height, e.g. 60 px tall gives 40 px wide.
        _imageWitdhForThumbMode = _height / 1.5f;
        buildUIBackground();
        buildCursor();
        // Thumbnail mode with at most one item gives a background without a bitmap, so the slider
        // is removed too; any error from that is ignored.
        if (this.getBackground().getIntrinsicWidth() == 0) {
            try {
                setThumb(null);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Build the cursor according to the paint mode.
     */
    private void buildCursor() {
        // Page number mode builds its round cursor only once; thumbnail mode rebuilds its thumb on
        // every call, since it shows the current item.
        if (_spreadBarDesc.getPaintMode() == SpreadBarDescription.PAINT_MODE_PAGENUMBERS) {
            if (_cursorBuilt) {
                return;
            }
            Drawable d = getContext().getResources().getDrawable(R.drawable.afdpreader_spread_bar_rond);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            this.setThumb(d);
            this.setThumbOffset(-6);
        } else if (_spreadBarDesc.getPaintMode() == SpreadBarDescription.PAINT_MODE_MINI_THUMB) {
            updateThumb();
        }
        _cursorBuilt = true;
    }

    /**
     * Set a specific thumb.
     */
    public void updateThumb() {
        // Before SDK 11 the thumb is only rebuilt once the background exists, because its position
        // depends on the thumbnail layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB || _backgroundBuilt) {
            Rect bounds = null;
            if (_thumbDrawable != null) {
                bounds = _thumbDrawable.copyBounds();
                // The previous thumb bitmap is recycled here, so a data source must not return a
                // bitmap it still uses elsewhere.
                if (_thumbDrawable.getBitmap() != null)
                    _thumbDrawable.getBitmap().recycle();
            }
            // The slider thumbnail is drawn 1.7 times wider than those in the background so it
            // stands out.
            _thumbDrawable = new BitmapDrawable(getContext().getResources(),
                    _dataSource.getThumb(this.getProgress(), _imageWitdhForThumbMode * 1.7f));


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                int topPosForThumb = (int) (_imageHeigthForThumbMode / 2.0f - _thumbDrawable.getIntrinsicHeight() / 2.0f + .5f); // Center if for thumb.
                int bottomPosForThumb = topPosForThumb + _thumbDrawable.getIntrinsicHeight();

                // With no earlier bounds, the thumb starts at the progress slot; each slot is the
                // thumbnail width plus a 2 px gap.
                int left = bounds != null ? bounds.left : (int) ((_imageWitdhForThumbMode + 2) * this.getProgress());
                int rightPosForThumb = left + _thumbDrawable.getIntrinsicWidth();

                _thumbDrawable.setBounds(left, topPosForThumb, rightPosForThumb, bottomPosForThumb);
                this.setThumb(_thumbDrawable);
                this.setThumbOffset(0);
            } else {
                // On SDK 11 and above the thumb is centred vertically by moving the top padding,
                // because setPadding forces top and bottom to 0 in this mode.
                int topPosForThumb = (int) ((_height - _thumbDrawable.getIntrinsicHeight()) / 2.0f + .5f);

                setPaddingTopSpecialSDK11(topPosForThumb);

                // These shifts widen the padding in drawThumbnailBitmap so a thumb wider than one
                // thumbnail stays centred over it.
                _decalagePaddingSDK11Left = (int) (_thumbDrawable.getIntrinsicWidth() / 2.0f - _imageWitdhForThumbMode / 2.0f + .5f);
                _decalagePaddingSDK11Right = (int) (_thumbDrawable.getIntrinsicWidth() / 2.0f + _imageWitdhForThumbMode / 2.0f + .5f);

                this.setThumb(_thumbDrawable);
                this.setThumbOffset(-6);
            }
        }
    }

    /**
     * Build the bakcground of the Control.
     */
    private void buildUIBackground() {
        if (_spreadBarDesc.getPaintMode() == SpreadBarDescription.PAINT_MODE_PAGENUMBERS) {
            buildUIBackgroundPageNumbers();
        } else if (_spreadBarDesc.getPaintMode() == SpreadBarDescription.PAINT_MODE_MINI_THUMB) {
            buildUIBackgroundThumbnails();
        }
        _backgroundBuilt = true;
    }

    /**
     * Build the background for thumbnail mode.
     */
    private void buildUIBackgroundThumbnails() {
        BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), drawThumbnailBitmap());
        this.setProgressDrawable(null);
        AQViewUtils.setBackgroundDrawable(this, bd);
    }

    /**
     * Build the binckground for page numbers mode.
     */
    private void buildUIBackgroundPageNumbers() {
        Drawable d = new BitmapDrawable(getContext().getResources(), drawTextAndDotsBitmap());
        d.setBounds(new Rect(0, 0, _width, _height));

        this.setProgressDrawable(null);
        AQViewUtils.setBackgroundDrawable(this, d);
    }

    /**
     * Set the padding of the SeekBar.
     *
     * @param left   int
     * @param top    int
     * @param right  int
     * @param bottom int
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // In thumbnail mode on SDK 11 and above, vertical padding belongs to updateThumb, so
        // values from callers are dropped.
        if (_spreadBarDesc != null && _spreadBarDesc.getPaintMode() == SpreadBarDescription.PAINT_MODE_MINI_THUMB && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            top = 0;
            bottom = 0;
        }

        // The caller's horizontal padding is kept as the base that drawThumbnailBitmap adds its
        // centring margin to.
        _savedPaddingRight = right;
        _savedPaddingLeft = left;

        super.setPadding(left, top, right, bottom);
        _imageHeigthForThumbMode = _height - getPaddingBottom() - getPaddingTop();
    }

    /**
     * Set the padding of the SeekBar for Special SDK11r.
     *
     * @param top int
     */
    public void setPaddingTopSpecialSDK11(int top) {
        // Calls super directly so the vertical padding is not zeroed out again by the override.
        super.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        _imageHeigthForThumbMode = _height - getPaddingBottom() - getPaddingTop();
    }

    /**
     * Draw the thumbnails bitmap.
     *
     * @return The drawn bitmap, or null when there is at most one item.
     */
    private Bitmap drawThumbnailBitmap() {

        // Progress runs from 0 to getMax(), so there are getMax() + 1 items.
        int nOfArticles = getMax() + 1;

        Bitmap b = null;

        if (nOfArticles <= 1) {
            return b;
        }

        b = Bitmap.createBitmap(_width, _height,
                Bitmap.Config.ARGB_4444);

        Canvas c = new Canvas();
        c.setBitmap(b);
        // Each slot is the thumbnail width plus 3 px; e.g. a 300 px bar with 40 px thumbs fits 6.
        int nbImagesMax = (int) Math.floor(_width * 1f / (_imageWitdhForThumbMode + 3));
        int numLoop = Math.min(nbImagesMax, nOfArticles);
        float realWidth = numLoop * (_imageWitdhForThumbMode + 3) - 1;
        // The row is centred: e.g. 6 slots give 6*43-1 = 257 px, which leaves a left margin of 21.
        int marginLeft = (int) Math.floor((_width - realWidth) / 2);
        c.translate(marginLeft, 0);

        // The padding follows the centred row so that progress positions line up with the drawn
        // thumbnails.
        super.setPadding(_savedPaddingLeft + marginLeft - _decalagePaddingSDK11Left / 2,
                getPaddingTop(),
                _savedPaddingRight + marginLeft + _decalagePaddingSDK11Right,
                getPaddingBottom());

        _contentWidth = _width - getPaddingLeft() - getPaddingRight();

        int margin = 0;

        for (int i = 0; i < numLoop; i++) {
            // The slot's centre picks a proportional item; e.g. slot 2 of 257 px with 10 items
            // gives floor(106/257*10) = 4.
            float midXFrameImageInset = (i * (_imageWitdhForThumbMode + 3) + _imageWitdhForThumbMode / 2);

            int imgNum = (int) Math
                    .floor((midXFrameImageInset / realWidth * nOfArticles));

            // The last slot always shows the last item and the first slot always shows item 0,
            // whatever rounding gives.
            if (imgNum >= nOfArticles || i == numLoop - 1) {
                imgNum = nOfArticles - 1;
            }

            if (i == 0) {
                imgNum = 0;
            }

            Bitmap currentImage;
            currentImage = _dataSource.getThumb(imgNum, _imageWitdhForThumbMode);
            Constants.Size imageSize = new Constants.Size(currentImage.getWidth(), currentImage.getHeight());
            int realMargin = margin;

            Rect frameBorderView = new Rect(realMargin, (int) ((_height - (imageSize.height + 2.0)) / 2.0 + 0.5) + 1, (int) (realMargin + imageSize.width + 2.0 + 0.5), (int) ((_height - (imageSize.height + 2.0)) / 2.0 + imageSize.height + 2.0 + 0.5) + 1);

            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.BLACK);
            whitePaint.setStyle(Paint.Style.FILL);
            c.drawRect(frameBorderView, whitePaint);

            BitmapDrawable bd = new BitmapDrawable(getContext()
                    .getResources(), currentImage);
            bd.setBounds(frameBorderView.left + 1, frameBorderView.top + 1, frameBorderView.right - 1, frameBorderView.bottom - 1);
            bd.draw(c);
            // Each thumbnail is recycled once drawn, so the data source must return a new bitmap
            // on each call.
            currentImage.recycle();
            margin += (_imageWitdhForThumbMode + 3.0);
        }

        c.translate(-marginLeft, 0);
        return b;
    }


    /**
     * Draw the points and the texts.
     *
     * @return The drawn bitmap.
     */
    private Bitmap drawTextAndDotsBitmap() {

        Bitmap result = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);

        int contentWidth = getMeasuredWidth() - (getPaddingLeft() + getPaddingRight());
        int contentHeight = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());

        Drawable d = getContext().getResources().getDrawable(R.drawable.afdpreader_spread_bar_white);
        d.setBounds(new Rect((getPaddingLeft()), (getPaddingTop() - 1), (getPaddingLeft() + contentWidth), (getPaddingTop() + contentHeight)));
        d.draw(canvas);

        // Integer division truncates the height before it becomes a float, e.g. 22/5 gives 4.
        float pointSize = contentHeight / 5;

        float halfPointSize = pointSize / 2;

        final int xPadding = 15;

        float availableWidth = contentWidth - (xPadding * 2);

        // Each label slot is sized for four digits plus 10 px.
        float textSize = _textPaint.measureText("9999") + 10;

        float possibleLabels = availableWidth / textSize;

        // At least 2 ticks and never more than getMax(), so the divisor ticks - 1 used later is
        // never 0.
        int ticks = Math.max(2, Math.min((int) Math.floor(possibleLabels), this.getMax()));

        float tickSpace = availableWidth / ticks;
        float tickCentering = ((ticks * tickSpace) - availableWidth) / 2;
        float defaultLeft = getPaddingLeft() + tickCentering - halfPointSize + xPadding;
        float ticksOffsetX = defaultLeft + tickSpace;
        int ticksOffsetTop = (contentHeight / 2) + getPaddingTop();

        for (int i = 1; i < ticks; i++) {
            canvas.drawCircle(ticksOffsetX, ticksOffsetTop, pointSize, _dotPaint);
            ticksOffsetX += tickSpace;
        }

        // Integer division drops the remainder, so the labels in between may undershoot; the last
        // label is always forced to the true end.
        int pagesByBreaks = Math.round(_maxDisplay / (ticks - 1));

        int currentPage = 1;
        // In RTL the labels count down from the highest page to 1.
        if (_RTL) {
            currentPage = this._maxDisplay;
        }

        RectF textZone = new RectF(defaultLeft, getPaddingTop() + 1, defaultLeft + tickSpace, getPaddingTop() + contentHeight);

        for (int i = 0; i < ticks; ++i) {

            if (i == ticks - 1) {
                if (_RTL) {
                    currentPage = 1;
                } else {
                    currentPage = this._maxDisplay;
                }
            }

            CanvasUtils.drawUnwrapableTextInRect(canvas, String.valueOf(currentPage), textZone, _textPaint);

            textZone.offset(tickSpace, 0);

            currentPage += _RTL ? -pagesByBreaks : pagesByBreaks;
        }

        _contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        return result;

    }

    public int getCursorOffset() {
        // Maps progress onto the content width; e.g. progress 5 of 10 over 200 px is 100 px past
        // the left padding. A max of 0 gives NaN.
        int result = (int) (_leftInnerPadding + getPaddingLeft() + ((float) _contentWidth * (this.getProgress() * 1f / (float) this.getMax())) + 0.5f);
        // The shift is only non-zero in SDK 11 thumbnail mode, where the thumb exists, so adding
        // half its width there is safe.
        if (_decalagePaddingSDK11Left != 0) {
            result += (int) (_thumbDrawable.getIntrinsicWidth() / 2f + .5f);
        }
        return result;
    }

    public void setDataSource(ThumbnailDataSource spreadBar) {
        _dataSource = spreadBar;
    }

}
