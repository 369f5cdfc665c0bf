package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ralvavan.framework.utils.view.Pixels;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;

/**
 * CacheSimpleDraweeView whose image has rounded corners and a thin border, set up in init(), which
 * every constructor calls and subclasses extend.
 */
public class BorderRoundedDraweeView extends CacheSimpleDraweeView {

    /**
     * Sizes are in dp and converted to pixels where they are used.
     */
    private static final int CORNER_RADIUS_IN_DP = 4;
    private static final int BORDER_WIDTH_IN_DP = 1;
    private static final int BORDER_COLOR = Color.LTGRAY;

    /**
     * Sides of the view's own border lines, or-ed in setOnBorders; with relative borders, left and
     * right are the start and end sides.
     */
    public static final int BORDER_LEFT = 1;
    /**
     * The flags are powers of two so they can be or-ed, e.g. BORDER_LEFT | BORDER_BOTTOM is 9.
     */
    public static final int BORDER_TOP = 2;
    public static final int BORDER_RIGHT = 4;
    public static final int BORDER_BOTTOM = 8;

    protected int _onBorders;
    protected boolean _relativeBorders;
    protected Paint _borderPaint;

    public BorderRoundedDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public BorderRoundedDraweeView(Context context) {
        super(context);
        init();
    }

    public BorderRoundedDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderRoundedDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * It is called from the constructors, so an override runs before the subclass's own field
     * initializers.
     */
    public void init() {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(Pixels.convertDipsToPixels(CORNER_RADIUS_IN_DP));
        // This is the rounded border around the image, apart from the side lines drawn in onDraw.
        roundingParams.setBorder(BORDER_COLOR, Pixels.convertDipsToPixels(BORDER_WIDTH_IN_DP));
        getHierarchy().setRoundingParams(roundingParams);
    }

    /**
     * Draws a line of the border colour on each side set in borders (BORDER_* flags), over the
     * image; 0 draws none.
     */
    public void setOnBorders(int borders) {
        _onBorders = borders;
        invalidate();
    }

    /**
     * This colours only the side lines of onDraw, not the rounded border set in init.
     */
    public void setBorderColor(int color) {
        getBorderPaint().setColor(color);
        invalidate();
    }

    /**
     * True reads BORDER_LEFT and BORDER_RIGHT as the start and end sides of the layout direction.
     */
    public void setRelativeBorders(boolean relativeBorders) {
        _relativeBorders = relativeBorders;
        invalidate();
    }

    /**
     * The Paint is built only on first use. It starts in the same colour as the rounded border.
     */
    private Paint getBorderPaint() {
        if (_borderPaint == null) {
            _borderPaint = new Paint();
            _borderPaint.setColor(BORDER_COLOR);
        }
        return _borderPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The lines are drawn after super so they lie over the image.
        super.onDraw(canvas);
        if (_onBorders != 0) {
            int width = getWidth();
            int height = getHeight();
            // The lines are as thick as the rounded border.
            int size = Pixels.convertDipsToPixels(BORDER_WIDTH_IN_DP);
            // Sides swap only when the borders are relative and the layout runs right to left.
            boolean swap = _relativeBorders && getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            boolean left = (_onBorders & (swap ? BORDER_RIGHT : BORDER_LEFT)) != 0;
            boolean right = (_onBorders & (swap ? BORDER_LEFT : BORDER_RIGHT)) != 0;
            Paint paint = getBorderPaint();
            if (left) {
                // Lines are drawn inside the view's bounds; where two sides meet, their corners
                // overlap.
                canvas.drawRect(0, 0, size, height, paint);
            }
            if ((_onBorders & BORDER_TOP) != 0) {
                canvas.drawRect(0, 0, width, size, paint);
            }
            if (right) {
                canvas.drawRect(width - size, 0, width, height, paint);
            }
            if ((_onBorders & BORDER_BOTTOM) != 0) {
                canvas.drawRect(0, height - size, width, height, paint);
            }
        }
    }
}
