/*
 * A ToggleButton that relays clicks to its IActionButtonView listeners and fades itself in and
 * out. A click calls performToggle, which calls onToggle on each registered listener. The checked
 * method sets the toggle state and the peak opacity that show uses. show fades in over 800 ms and
 * then schedules a fade-out, hide fades straight out, and disable/enable switch visibility.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.animation.Animator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import java.util.concurrent.CopyOnWriteArrayList;

public class QuickActionButtonView extends ToggleButton implements IActionButtonView
{
    /**
     * Peak alpha used by show: 1.0 when checked and 0.5 otherwise, recomputed only in checked.
     */
    public float _maxAlpha = 1.0f;
    /**
     * Copy-on-write lets performToggle iterate over a snapshot, so a listener added during
     * onToggle causes no ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<InteractionListener> _interactionListeners = new CopyOnWriteArrayList<InteractionListener>();

    /**
     * Create a toggle button.
     * @param context application context.
     */
    public QuickActionButtonView(Context context)
    {
        super(context);

        // notify the listeners when the button is clicked
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                performToggle();
            }
        });
    }

    /**
     * Tell the listeners the user want to toggle the current value
     */
    protected void performToggle()
    {
        for (InteractionListener listener : _interactionListeners)
        {
            listener.onToggle();
        }

    }

    @Override
    public void addInteractionListener(final InteractionListener listener)
    {
        if (listener != null)
        {
            _interactionListeners.add(listener);
        }
    }

    /**
     * Show the view on the screen
     */
    @Override
    public void show()
    {
        // Cancelling first stops a fade from hide or an earlier show before the new fade-in is set
        // up.
        animate().cancel();
        animate().alpha(_maxAlpha).setStartDelay(0l).setDuration(800l).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Once fully shown, the button waits 1.5 s and then fades to 0 over 1 s. Clearing
                // the listener stops the end of this fade-out from starting another cycle.
                animate().alpha(0.f).setStartDelay(1500).setDuration(1000);
                animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }
        });
    }

    /**
     * Hide the view to the screen
     */
    @Override
    public void hide()
    {
        // Only alpha changes here, so the button stays VISIBLE and still receives touches while
        // transparent.
        animate().alpha(0.f).setDuration(400);
    }

    @Override
    public void disable()
    {
        // GONE frees the button's layout space and stops all input until enable restores it.
        setVisibility(View.GONE);
    }

    @Override
    public void enable()
    {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void checked(boolean activated)
    {
        setChecked(activated);
        computeMaxAlpha();
    }

    private void computeMaxAlpha()
    {
        _maxAlpha = 1.f;
        if (!isChecked())
        {
            _maxAlpha = .5f;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
