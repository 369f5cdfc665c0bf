package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.ralvavan.framework.utils.view.Pixels;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;

/**
 * CacheSimpleDraweeView whose image has rounded corners and a thin border, set up in init(), which
 * every constructor calls and subclasses extend.
 */
public class BorderRoundedDraweeView extends CacheSimpleDraweeView {

    private static final int CORNER_RADIUS_IN_DP = 4;
    private static final int BORDER_WIDTH_IN_DP = 1;
    private static final int BORDER_COLOR = Color.LTGRAY;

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

    public void init() {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(Pixels.convertDipsToPixels(CORNER_RADIUS_IN_DP));
        roundingParams.setBorder(BORDER_COLOR, Pixels.convertDipsToPixels(BORDER_WIDTH_IN_DP));
        getHierarchy().setRoundingParams(roundingParams);
    }
}
