/*
 * A LinearLayout that passes its display, hide, toggle and removal calls, along with its display
 * state and animation-end listener, to a RemoveableAnim built around itself in the constructor.
 * The window attach and detach callbacks run the superclass step first and only then notify the
 * helper.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.utils.DisplayStateType;

public class RemoveableLinearLayout extends LinearLayout {

	private RemoveableAnim<LinearLayout> _anim;
	
	public RemoveableLinearLayout(Context context) {
		super(context);
		
		_anim = new RemoveableAnim<LinearLayout>(this);
	}

	public DisplayStateType getDisplayStateType() { return _anim.getDisplayStateType(); }
	public void setOnAnimationEnd(OnAnimationEndListener onAnimationEndListener) { _anim.setOnAnimationEnd(onAnimationEndListener); }

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		_anim.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
    {
	    super.onDetachedFromWindow();
	    
		_anim.onDetachedFromWindow();
    }
	
	public void removeFromParentView() {
		_anim.removeFromParentView();
	}

	public void toggleVisibility(ViewGroup target) {
		_anim.toggleVisibility(target);
	}

	public void hide() {
		_anim.hide();
	}
	
	public void forceHide() {
		_anim.forceHide();
	}
	
	public void display(ViewGroup target) {
		_anim.display(target);
	}

    public void displayWithAnimation()
    {
        _anim.displayWithAnimation();
    }
	
	public boolean isBeingAnimated() {
		return _anim.isAnimationRunning();
	}
	
	/**
	 * Runs only LinearLayout's own attach handling and skips the helper notification that
	 * onAttachedToWindow adds.
	 */
	public void superclassOnAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
