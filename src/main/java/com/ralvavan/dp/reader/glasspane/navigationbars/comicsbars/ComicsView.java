/*
 * Full-size overlay whose left and right frame zones, found after inflation, forward taps as
 * previous and next to an INavigationBarListener. initialize must run before fadeIn or fadeOut,
 * because it creates the two 250 ms alpha animations and sets the starting alpha. Visibility is
 * kept in the view's own alpha property. displayButtons sets that alpha at once, while the fade
 * methods animate and then commit the end value in onAnimationEnd.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars.comicsbars;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;

public class ComicsView
    extends RelativeLayout
    implements Animation.AnimationListener {

    private static final String LOG_TAG = "FangaView";

    public static final int FADE_OUT_TIME_MS = 250;

    @SuppressWarnings({
        "FieldCanBeLocal",
        "UnusedDeclaration"
    })
    protected ImageView _previousButton, _nextButton;
    private INavigationBarListener _listener;
    private boolean _enabledNext = true, _enabledPrevious = true;
    private boolean _isRTL;

    private Animation _fadeOut, _fadeIn;

    public ComicsView(Context context) {
        super(context);
    }

    public ComicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComicsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ComicsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initialize(Context context, boolean isRTL, boolean onFinishInflate) {
        _isRTL = isRTL;

        // Both animations report back to this view, so onAnimationEnd can tell them apart by
        // identity and store the final alpha.
        _fadeIn = new AlphaAnimation(0.0f, 1.0f);
        _fadeIn.setDuration(FADE_OUT_TIME_MS);
        _fadeIn.setInterpolator(new AccelerateInterpolator());
        _fadeIn.setAnimationListener(this);

        _fadeOut = new AlphaAnimation(1.0f, 0.0f);
        _fadeOut.setDuration(FADE_OUT_TIME_MS);
        _fadeOut.setInterpolator(new AccelerateInterpolator());
        _fadeOut.setAnimationListener(this);

        // The flag only picks the starting alpha: true gives 1 (shown) and false gives 0
        // (transparent).
        if (onFinishInflate) {
            setAlpha(1);
        }
        else {
            setAlpha(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain R.id.left_layout and R.id.right_layout as FrameLayouts,
        // or the casts and setOnClickListener calls fail. The left zone maps to previous and the
        // right zone to next.
        FrameLayout leftView = (FrameLayout) this.findViewById(R.id.left_layout);
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previous();
            }
        });
        FrameLayout rightView = (FrameLayout) this.findViewById(R.id.right_layout);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    // Public methods
    //////////////////////////////////////////////////////////////////////////

    public void setNavigationListener(INavigationBarListener listener) {
        this._listener = listener;
    }

    public void setEnabledNext(boolean enabled) {
        _enabledNext = enabled;
    }

    public void setEnabledPrevious(boolean enabled) {
        _enabledPrevious = enabled;
    }

    public void fadeIn() {
        // This returns early when the view is already fully opaque. Otherwise any running
        // animation is cleared first, so the two fades never overlap.
        if (getAlpha() != 1.0f) {
            clearAnimation();
            startAnimation(_fadeIn);
        }
    }

    public void fadeOut() {
        // The same guard applies for a fully transparent view.
        if (getAlpha() != 0.0f) {
            clearAnimation();
            startAnimation(_fadeOut);
        }
    }

    public void displayButtons(boolean visible) {
        // Alpha changes here without animation, and at alpha 0 the view is invisible but, like any
        // Android view, still receives touches.
        if (visible) {
            this.setAlpha(1);
        }
        else {
            this.setAlpha(0);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Private methods
    //////////////////////////////////////////////////////////////////////////

    private void next() {
        // Taps that arrive before a listener is set are dropped.
        if (_listener != null) {
            _listener.toNext(this);
        }
    }

    private void previous() {
        if (_listener != null) {
            _listener.toPrevious(this);
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onAnimationEnd(Animation animation) {
        // A view animation does not change getAlpha, so the end value is written here. Without
        // this step the fade guards would keep seeing the old alpha and the view would snap back.
        if (animation == _fadeIn) {
            setAlpha(1.0f);
        }
        else if (animation == _fadeOut) {
            setAlpha(0.0f);
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
