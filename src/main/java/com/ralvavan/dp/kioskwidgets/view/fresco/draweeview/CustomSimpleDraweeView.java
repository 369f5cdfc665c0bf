/*
 * A SimpleDraweeView subclass that adds no behaviour of its own: each of its four constructors
 * passes its arguments unchanged to the matching SimpleDraweeView constructor, so subclasses can
 * be built in all the same ways.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Base of the kiosk's drawee views.
 */
public class CustomSimpleDraweeView extends SimpleDraweeView {

    public CustomSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CustomSimpleDraweeView(Context context) {
        super(context);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
