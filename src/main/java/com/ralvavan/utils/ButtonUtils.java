/*
 * Swaps color filters on a view's background, or on an ImageView's image when there is no
 * background, as it is pressed and released; widens a button's right padding by its left compound
 * drawable's width; and paints a horizontal progress fill as a view background. The progress
 * methods clamp the percentage to 0..100 and turn it into a ClipDrawable level. The resource and
 * color-string overloads resolve their inputs and hand off to the Drawable overload.
 */
package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvavan.framework.utils.view.AQViewUtils;

/**
 * Utils method for Button.
 * 
 * 
 */
public class ButtonUtils
{

	/**
	 * Filter Border Listener.
	 */
	public static View.OnTouchListener getFilterTouchListener()
	{
		// SRC_ATOP tints only the pixels the background already draws. The one-argument overload
		// then passes null as the released filter.
		return getFilterTouchListener(new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP));
	}

	/**
	 * Filter Border Listener.
	 * 
	 * @param pressedColorFilter
	 */
	public static View.OnTouchListener getFilterTouchListener(ColorFilter pressedColorFilter)
	{
		// With a null default filter, releasing clears whatever filter was set on press.
		return getFilterTouchListener(null, pressedColorFilter);
	}

	/**
	 * Filter Border Listener.
	 * 
	 * @param defaultColorFilter
	 * @param pressedColorFilter
	 */
	public static View.OnTouchListener getFilterTouchListener(final ColorFilter defaultColorFilter, final ColorFilter pressedColorFilter)
	{
		return new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The background wins: a view that has one never gets its ImageView filter changed
				// here.
				if (v.getBackground() != null)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						v.getBackground().setColorFilter(pressedColorFilter);
						// Re-apply the background, keeping the current padding
						int paddingB = v.getPaddingBottom();
						int paddingT = v.getPaddingTop();
						int paddingL = v.getPaddingLeft();
						int paddingR = v.getPaddingRight();
						AQViewUtils.setBackgroundDrawable(v, v.getBackground());
						v.setPadding(paddingL, paddingT, paddingR, paddingB);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
					{
						// Release, cancel and outside all restore the default filter. Other
						// actions, such as moves, change no filter but still reach the relayout
						// below.
						v.getBackground().setColorFilter(defaultColorFilter);

						// Re-apply the background, keeping the current padding
						int paddingB = v.getPaddingBottom();
						int paddingT = v.getPaddingTop();
						int paddingL = v.getPaddingLeft();
						int paddingR = v.getPaddingRight();
						AQViewUtils.setBackgroundDrawable(v, v.getBackground());
						v.setPadding(paddingL, paddingT, paddingR, paddingB);
					}
				}
				else if (v instanceof ImageView)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						((ImageView) v).setColorFilter(pressedColorFilter);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
					{
						((ImageView) v).setColorFilter(defaultColorFilter);
					}
				}

				// Runs for every touch event, even ones that changed nothing.
				v.requestLayout();
				v.invalidate();

				// Returning false leaves the event unconsumed, so the view's own press and click
				// handling still run.
				return false;
			}
		};
	}

	/**
	 * Center text with Drawable
	 * 
	 * @param button
	 */
	public static void centerTextWithDrawables(Button button)
	{
		Drawable[] drawables = button.getCompoundDrawables();

		// Index 0 of getCompoundDrawables is the left drawable. Top, right and bottom drawables
		// are ignored.
		if (drawables != null && drawables.length > 0 && drawables[0] != null)
		{

			// Only a left drawable is handled; any drawable type provides its width.
			Drawable drawableLeft = drawables[0];

			int width = drawableLeft.getIntrinsicWidth();

			// The extra right padding balances the space the left icon takes, so the text sits
			// centred. For example, a 24px icon with a right padding of 10 gives 34. Each call
			// adds the width again.
			button.setPadding(button.getPaddingLeft(), button.getPaddingTop(), button.getPaddingRight() + width, button.getPaddingBottom());
		}
	}

	public static void drawProgressBarBackground(Context context, View button, String backgroundColorCode, int barDrawableResource, int percentage)
	{
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		Drawable backgroundDrawable = new ColorDrawable(Color.parseColor(backgroundColorCode));
		Drawable barDrawable = context.getResources().getDrawable(barDrawableResource);

		drawProgressBarBackground(context, button, backgroundDrawable, barDrawable, percentage);
	}

	public static void drawProgressBarBackground(Context context, View button, int backgroundDrawableResource, int barDrawableResource, int percentage)
	{
		Drawable backgroundDrawable = context.getResources().getDrawable(backgroundDrawableResource);
		Drawable barDrawable = context.getResources().getDrawable(barDrawableResource);

		drawProgressBarBackground(context, button, backgroundDrawable, barDrawable, percentage);
	}

	@SuppressLint("NewApi")
	public static void drawProgressBarBackground(final Context context, final View button, Drawable backgroundDrawable, Drawable barDrawable, int percentage)
	{
		// Out-of-range input is clamped, e.g. 150 becomes 100 and -5 becomes 0.
		if (percentage < 0)
			percentage = 0;
		else if (percentage > 100)
			percentage = 100;

		Drawable[] layers = new Drawable[2];

		ClipDrawable bar = new ClipDrawable(barDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// ClipDrawable levels run from 0 to 10000, so 45 percent gives level 4500 and shows the
		// left 45% of the bar.
		bar.setLevel(percentage * 100);
		layers[0] = backgroundDrawable;
		layers[1] = bar;
		// Layer 0 is drawn first, so the background sits beneath the clipped bar.
		LayerDrawable dlayer = new LayerDrawable(layers);

		// setBackground exists only from Jelly Bean on, so older versions take
		// setBackgroundDrawable. The SuppressLint annotation covers this newer call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			button.setBackgroundDrawable(dlayer);
		else
			button.setBackground(dlayer);
	}

	@SuppressLint("NewApi")
	public static void drawProgressBar9patchBackground(final Context context, final View button, int barDrawableResource, int percentage)
	{
		if (percentage < 0)
			percentage = 0;
		else if (percentage > 100)
			percentage = 100;

		// A single layer means nothing is drawn under the bar, so the clipped-away part shows
		// through.
		Drawable[] layers = new Drawable[1];

		Drawable barDrawable = context.getResources().getDrawable(barDrawableResource);

		ClipDrawable bar = new ClipDrawable(barDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		bar.setLevel(percentage * 100);
		layers[0] = bar;
		LayerDrawable dlayer = new LayerDrawable(layers);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			button.setBackgroundDrawable(dlayer);
		else
			button.setBackground(dlayer);
	}
}
