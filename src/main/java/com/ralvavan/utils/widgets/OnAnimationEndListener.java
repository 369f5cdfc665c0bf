/*
 * Callbacks that receive the animated view when a fade-in or fade-out finishes.
 */
package com.ralvavan.utils.widgets;

import android.view.View;

public interface OnAnimationEndListener
{
	public void onFinishedAppear(View layout);
	public void onFinishedDisappear(View layout);
}
