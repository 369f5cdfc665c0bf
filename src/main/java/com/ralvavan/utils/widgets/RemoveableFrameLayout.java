package com.ralvavan.utils.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * A FrameLayout that can auto remove itself from its parent.
 */
public class RemoveableFrameLayout extends FrameLayout
{
    /**
     * Animation and removal logic lives in this helper; every public method below only forwards to
     * it.
     */
    private RemoveableAnim<FrameLayout> _anim;

    public RemoveableFrameLayout(Context context)
    {
        super(context);

        _anim = new RemoveableAnim<FrameLayout>(this);
    }

    public DisplayStateType getDisplayStateType() { return _anim.getDisplayStateType(); }

    public void setDisplayStateType(DisplayStateType displayStateType) { _anim.setDisplayStateType(displayStateType); }

    public void setOnAnimationEnd(OnAnimationEndListener onAnimationEndListener) { _anim.setOnAnimationEnd(onAnimationEndListener); }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The helper is notified after the framework has attached the view, so it sees the view
        // already in a window.
        _anim.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Forwarded after the framework detach, mirroring the attach order.
        _anim.onDetachedFromWindow();
    }

    /**
     * Remove the object from its parent view.
     */
    public void removeFromParentView()
    {
        _anim.removeFromParentView();
    }

    /**
     * Toggle displayed component.
     * @param target Parent view to which the object will be added
     */
    public void toggleVisibility(ViewGroup target)
    {
        _anim.toggleVisibility(target);
    }

    /**
     * Hide the object
     */
    public void hide()
    {
        _anim.hide();
    }

    public void forceHide()
    {
        _anim.forceHide();
    }

    public void displayWithAnimation()
    {
        _anim.displayWithAnimation();
    }

    /**
     * Display object without animation.
     * @param target New parent View.
     */
    public void display(ViewGroup target)
    {
        _anim.display(target);
    }

    public boolean isBeingAnimated()
    {
        return _anim.isAnimationRunning();
    }

    /**
     * Runs only the FrameLayout attach step and skips the helper, so the helper can trigger it
     * without re-entering onAttachedToWindow.
     */
    public void superclassOnAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
