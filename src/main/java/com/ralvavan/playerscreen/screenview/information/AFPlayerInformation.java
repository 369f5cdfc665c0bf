package com.ralvavan.playerscreen.screenview.information;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.playerscreen.AFPlayerMainFrame;
import com.ralvavan.playerscreen.globalization.AFLocalizedStrings;

/**
 * View used to display information message over the player on a transparent screen
 */
public class AFPlayerInformation extends FrameLayout {

    /**
     * View for display zones
     */
    private AFBackgroundView _backgroundView;

    /**
     * Zone for previous shot
     */
    private Rect _leftZoneClick;
    /**
     * Zone for next shot
     */
    private Rect _rightZoneClick;

    /**
     * current message
     */
    private AFTextViewRounded _message;

    FrameLayout.LayoutParams params;

    /**
     * Flag for know if view is removing
     */
    private boolean _isRemoving;

    /**
     * Animation used for appear player information's view
     */
    private AlphaAnimation _animFadeIn;

    /**
     * Animation used for hide player information's view
     */
    private AlphaAnimation _animFadeOut;

    /**
     * Constructor of information view.
     * @param context the application context
     */
    public AFPlayerInformation(Context context) {
        super(context);

        buildUI();
        buildAnimation();
    }

    /**
     * Build all UI needed
     */
    private void buildUI()
    {
        // build all controls
        _message = new AFTextViewRounded(getContext());
        // The text comes from the "instructions_startup_content" key of the shared localized
        // strings.
        _message.setText(AFLocalizedStrings.getInstance().getString("instructions_startup_content"));
        _message.setTextColor(Color.WHITE);
        _message.setGravity(Gravity.CENTER);

        _backgroundView = new AFBackgroundView(getContext());

        params = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // The background is added first, so the message is drawn on top of it.
        addView(_backgroundView);
        addView(_message, params);
    }

    /**
     * Build all animations
     */
    public void buildAnimation() {
        // Fade in.
        _animFadeIn = new AlphaAnimation(0.0f, 1.0f);
        _animFadeIn.setDuration(375);
        // Fill-after keeps the final alpha once the animation ends; without it the view would snap
        // back to its start alpha.
        _animFadeIn.setFillAfter(true);

        // Fade out
        _animFadeOut = new AlphaAnimation(1.0f, 0.0f);
        _animFadeOut.setDuration(375);
        _animFadeOut.setFillAfter(true);
        _animFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // remove this layout
                AFPlayerMainFrame parent = (AFPlayerMainFrame)AFPlayerInformation.this.getParent();
                parent.removeView(AFPlayerInformation.this);

                // no more removing
                _isRemoving = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Know if current view is removing
     * @return true if the view is being removed, false otherwise
     */
    public boolean isRemoving()
    {
        return _isRemoving;
    }

    /**
     * Update all UI :
     *  - update click zones
     *  - update message width
     */
    private void updateUI()
    {
        // update click zones
        Rect boundsScreen = getBoundsScreen();
        // Each click zone is 100 pixels wide below a 400-pixel width, and a quarter of the width
        // otherwise; at 800 pixels it is 200 pixels.
        int widthZoneClick = boundsScreen.width() < 400?100:boundsScreen.width() * 1/4;
        // The zone edges come from getRight and getBottom, which are parent coordinates, while
        // drawing uses local coordinates; they match only when the view sits at (0,0).
        _leftZoneClick = new Rect(0, 0, widthZoneClick, boundsScreen.bottom);
        _rightZoneClick = new Rect(boundsScreen.right - widthZoneClick, 0, boundsScreen.right, boundsScreen.bottom);

        // update message size
        int sizeMessage = boundsScreen.width() / 2;
        // The message width is half of the shorter side; at 800x480 that gives min(400, 240) =
        // 240, and 200 after the 40-pixel margin.
        sizeMessage = sizeMessage > boundsScreen.height() / 2 ? boundsScreen.height() / 2:sizeMessage;
        _message.setWidth(sizeMessage - 40);

        // The message shows only when the zones are wider than 100 pixels, which means the view is
        // wider than 400.
        if (widthZoneClick > 100)
        {
            _message.setVisibility(View.VISIBLE);
        }
        else
        {
            _message.setVisibility(View.INVISIBLE);
        }

        _backgroundView.buildGraphics(_leftZoneClick, _rightZoneClick);
    }

    /**
	 * Remove the current player information from its parent
	 * 
	 */
	public void removeFromParent()
	{
        // Repeated calls during the fade are ignored, so the animation is not restarted.
        if (!_isRemoving) {
            // remove this layout in animation
            _isRemoving = true;
            startAnimation(_animFadeOut);
        }
    }

    /**
     * Get current bounds of the player information view
     * @return a rect with the bounds
     */
    public Rect getBoundsScreen()
    {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The zones and the message width are rebuilt on every size change, so rotating the screen
        // relayouts both.
        updateUI();
    }
}
