/*
 * Adds two decorations to the sliding panel: a translucent black dim behind it that fades in or
 * out when its state changes, and a 16dp shadow strip on the panel edge that faces the open
 * screen. setContentView keeps the caller's view and then calls setSlidingSide. setSlidingSide
 * builds a LinearLayout wrapper around that view, puts the shadow on the right side of it and
 * installs the wrapper as the real content. The base setSlidingSide also resets the state to
 * hidden without animation, so each call to setContentView or setSlidingSide leaves the panel
 * hidden.
 */
package com.ralvavan.framework.utils.widgets.sliding;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;

public class DecoratedSlidingView extends SlidingView {

    public DecoratedSlidingView(Context context) {
        this(context, null);
    }

    public DecoratedSlidingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecoratedSlidingView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The caller's view. After setSlidingSide, _contentView holds the generated wrapper instead.
     * This field is null until setContentView runs, and setSlidingSide adds no wrapper while it is
     * null.
     */
    private View _wrappedView;

    @Override
    public void setContentView(View contentView) {
        _wrappedView = contentView;
        super.setContentView(_wrappedView);
        // super.setContentView has just attached the raw view as content, and this call then swaps
        // it for the shadowed wrapper on the current side.
        setSlidingSide(_side);
    }

    @Override
    public void setState(boolean visible, boolean withAnimation, boolean force) {
        // Animates only on API 11 and above, and only when the visibility really changes; in all
        // other cases the end colour is applied at once. ObjectAnimator calls setBackgroundColor
        // by property name and ArgbEvaluator blends each channel. For example, showing fades from
        // fully transparent to black with alpha 0x90 over 250 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && _visible != visible) {
            ObjectAnimator backgroundAnim = ObjectAnimator.ofObject(this, "backgroundColor",
                    new ArgbEvaluator(), visible ? 0x00000000 : 0x90000000, !visible ? 0x00000000 : 0x90000000);
            backgroundAnim.setDuration(250);
            backgroundAnim.start();
        }else {
            if (visible) {
                setBackgroundColor(0x90000000);
            }else {
                // Hiding without animation clears the drawable rather than setting a transparent
                // colour.
                AQViewUtils.setBackgroundDrawable(this, null);
            }
        }
        super.setState(visible, withAnimation, force);
    }

    @Override
    public void setSlidingSide(int side) {
        super.setSlidingSide(side);
        if (_wrappedView != null) {
            if (_contentView != null) {
                // A wrapper from an earlier call still holds _wrappedView, and a view can have
                // only one parent, so the view must be detached before a new LinearLayout adopts
                // it. On the first call _contentView is the raw view itself, so the index check
                // fails and nothing is detached.
                if (_contentView instanceof ViewGroup && ((ViewGroup)_contentView).indexOfChild(_wrappedView) != -1) {
                    ((ViewGroup)_wrappedView.getParent()).removeView(_wrappedView);
                }
            }
            // This goes around the overridden removeView, so _contentView keeps pointing at the
            // old view until super.setContentView replaces it.
            removeAllViews();

            // The shadow sits between the panel and the open area. For RIGHT/END it comes before
            // the view, for LEFT/START after it, for TOP below it and for BOTTOM above it. Other
            // side values add no wrapper.
            switch (side) {
            case Gravity.END:
            case Gravity.RIGHT:
                super.setContentView(new LinearLayout(getContext()){{
                    setOrientation(LinearLayout.HORIZONTAL);
                    addView(new View(getContext()){{
                        // Inside the LinearLayout subclass, LayoutParams resolves to
                        // LinearLayout.LayoutParams, so the third argument is a weight of 0. The
                        // strip is 16dp wide and as tall as the wrapper, and setAlpha(0x40) draws
                        // it at 64 of 255 opacity.
                        setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(16), ViewGroup.LayoutParams.MATCH_PARENT, 0));
                        setBackgroundResource(R.drawable.af_shadow15_right);
                        getBackground().setAlpha(0x40);
                    }});
                    addView(_wrappedView);
                }});
                break;
            case Gravity.START:
            case Gravity.LEFT:
                super.setContentView(new LinearLayout(getContext()){{
                    setOrientation(LinearLayout.HORIZONTAL);
                    addView(_wrappedView);
                    addView(new View(getContext()){{
                        setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(16), ViewGroup.LayoutParams.MATCH_PARENT, 0));
                        setBackgroundResource(R.drawable.af_shadow15_left);
                        getBackground().setAlpha(0x40);
                    }});
                }});
                break;

            case Gravity.TOP:
                super.setContentView(new LinearLayout(getContext()){{
                    setOrientation(LinearLayout.VERTICAL);
                    addView(_wrappedView);
                    addView(new View(getContext()){{
                        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(16), 0));
                        setBackgroundResource(R.drawable.af_shadow15_up);
                        getBackground().setAlpha(0x40);
                    }});
                }});
                break;

            case Gravity.BOTTOM:
                super.setContentView(new LinearLayout(getContext()){{
                    setOrientation(LinearLayout.VERTICAL);
                    addView(new View(getContext()){{
                        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(16), 0));
                        setBackgroundResource(R.drawable.af_shadow15_down);
                        getBackground().setAlpha(0x40);
                    }});
                    addView(_wrappedView);
                }});
                break;
            }
        }
    }
}
