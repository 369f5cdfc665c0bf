package com.ralvavan.utils.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Scroll bar thumb drawn over a view of maxRight x maxBottom pixels, along its right edge
 * (vertical) or its bottom edge (horizontal). The value, 0 to 1, places the thumb along the track.
 * After each move the bar stays visible a moment then fades out, unless it is always visible; the
 * fade is driven by draw(), which asks the callback for new frames while it lasts. A draw style of
 * 0 (the reader's "no indicator") hides the bar.
 */
public class ScrollBarDrawable extends Drawable {

    /**
     * In milliseconds: the bar is fully gone 1.5 s after the last show.
     */
    private static final long VISIBLE_DURATION = 1000;
    private static final long FADE_DURATION = 500;
    private static final int THICKNESS_DP = 4;
    private static final int MARGIN_DP = 2;
    private static final int MIN_SIZE_DP = 16;

    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _rect = new RectF();
    private final float _density;

    private boolean _vertical;
    private int _drawStyle = 1;
    private int _maxRight;
    private int _maxBottom;
    private int _requestedSize;
    private float _currentValue;
    private boolean _alwaysVisible;
    private boolean _shownAtStart;
    /** Uptime of the last show, or -1 when hidden. */
    private long _shownTime = -1;
    /**
     * Lets shownAtStart act on the first draw only; shownAtStart resets it.
     */
    private boolean _drawnOnce;

    public ScrollBarDrawable(Context context, boolean vertical) {
        _vertical = vertical;
        _density = context.getResources().getDisplayMetrics().density;
        // A base alpha of 160 of 255, which the fade scales and setAlpha replaces.
        _paint.setColor(Color.argb(160, 90, 90, 90));
    }

    public void setVertical(boolean vertical) {
        _vertical = vertical;
        invalidateSelf();
    }

    public boolean isVertical() {
        return _vertical;
    }

    public void setStyle(int drawStyle) {
        _drawStyle = drawStyle;
        invalidateSelf();
    }

    public int getDrawStyle() {
        return _drawStyle;
    }

    /**
     * Whether the bar shows (then fades) when first drawn, before any move.
     */
    public void shownAtStart(boolean shown) {
        _shownAtStart = shown;
        _drawnOnce = false;
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        _alwaysVisible = alwaysVisible;
        invalidateSelf();
    }

    /**
     * No redraw is asked for; the new bounds apply at the next draw.
     */
    public void setMaxRight(int maxRight) {
        _maxRight = maxRight;
    }

    public void setMaxBottom(int maxBottom) {
        _maxBottom = maxBottom;
    }

    /**
     * The thumb length in pixels along the track.
     */
    public void setSize(int size) {
        _requestedSize = size;
    }

    public int getRequestedSize() {
        return _requestedSize;
    }

    /**
     * The drawn thumb length: the requested one, at least a finger-readable minimum.
     */
    public int getSize() {
        // At density 2 the minimum is 16 * 2 = 32 px; the + 0.5 rounds to the nearest pixel.
        return Math.max(_requestedSize, (int) (MIN_SIZE_DP * _density + 0.5f));
    }

    public boolean isSizeReady() {
        // A size of 0 means not set yet, and nothing is drawn until it is.
        return _requestedSize > 0;
    }

    /**
     * Moves the thumb; value is clamped to 0..1. With show, the bar appears and its fade restarts.
     */
    public void setCurrentValue(float value, boolean show) {
        // Math.max and Math.min let NaN through, hence the explicit test.
        _currentValue = Float.isNaN(value) ? 0 : Math.max(0, Math.min(1, value));
        // Without show the thumb moves but the fade is not restarted, and a hidden bar stays
        // hidden.
        if (show) {
            _shownTime = SystemClock.uptimeMillis();
        }
        invalidateSelf();
    }

    public void setCurrentValue(float value) {
        setCurrentValue(value, true);
    }

    public void hide() {
        _shownTime = -1;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!_drawnOnce) {
            _drawnOnce = true;
            // Only when setCurrentValue has not already shown the bar.
            if (_shownAtStart && _shownTime < 0) {
                _shownTime = SystemClock.uptimeMillis();
            }
        }
        // currentAlpha runs before the early return because it also clears _shownTime once the
        // fade is over.
        int alpha = currentAlpha();
        if (_drawStyle == 0 || alpha <= 0 || _maxRight <= 0 || _maxBottom <= 0 || !isSizeReady()) {
            return;
        }
        float thickness = THICKNESS_DP * _density;
        float margin = MARGIN_DP * _density;
        int size = getSize();
        if (_vertical) {
            // The thumb travels the view length minus its own. With value 0.5, a height of 1000
            // and a size of 100, top = 450.
            float top = _currentValue * Math.max(0, _maxBottom - size);
            _rect.set(_maxRight - margin - thickness, top, _maxRight - margin, top + size);
        } else {
            float left = _currentValue * Math.max(0, _maxRight - size);
            _rect.set(left, _maxBottom - margin - thickness, left + size, _maxBottom - margin);
        }
        int baseAlpha = _paint.getAlpha();
        // At base 160 and fade alpha 128, the thumb is drawn at 80.
        _paint.setAlpha(baseAlpha * alpha / 255);
        canvas.drawRoundRect(_rect, thickness / 2, thickness / 2, _paint);
        // Restoring the base keeps the next frame from scaling an already scaled alpha.
        _paint.setAlpha(baseAlpha);
        // The redraws stop once currentAlpha sets _shownTime back to -1.
        if (!_alwaysVisible && alpha < 255 || !_alwaysVisible && _shownTime >= 0) {
            // Next frame of the fade, or the start of it once the visible time is over.
            invalidateSelf();
        }
    }

    private int currentAlpha() {
        if (_alwaysVisible) {
            return 255;
        }
        if (_shownTime < 0) {
            return 0;
        }
        long elapsed = SystemClock.uptimeMillis() - _shownTime;
        if (elapsed <= VISIBLE_DURATION) {
            return 255;
        }
        if (elapsed >= VISIBLE_DURATION + FADE_DURATION) {
            _shownTime = -1;
            return 0;
        }
        // 250 ms into the fade gives 255 * 0.5 = 127.
        return (int) (255 * (1 - (elapsed - VISIBLE_DURATION) / (float) FADE_DURATION));
    }

    @Override
    public void setAlpha(int alpha) {
        // Sets the base alpha that the fade then scales.
        _paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        _paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since the thumb is drawn with alpha over the view.
        return PixelFormat.TRANSLUCENT;
    }
}
