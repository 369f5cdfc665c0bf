/*
 * A row of three buttons (create note, show notes, bookmark toggle) that fades in when shown and
 * fades itself out again. Button clicks and configuration changes are passed on to every
 * registered InteractionListener. setNumberOfNotes and isBookmarked update the counter badge and
 * the toggle, then recompute _maxAlpha, the opacity that show() fades in to. Child views are found
 * in onFinishInflate, so the setters and applyReaderTheme depend on inflation having happened
 * first.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.ButtonUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActionButtonsView extends LinearLayout implements IActionButtonsView {

	protected ImageView _createNoteButton;
	protected ImageView _notesButton;
	protected View _notesCounterContainer;
	protected TextView _notesCounter;
	protected CheckBox _bookmarkToggleButton;
	protected int _numberOfNotes;
	/**
	 * Copy-on-write, so a listener can add or remove listeners while a perform loop is iterating
	 * without a ConcurrentModificationException.
	 */
	protected CopyOnWriteArrayList<InteractionListener> _listeners;
	/**
	 * Opacity show() animates to. computeMaxAlpha sets it to 0.5 or 1; click handlers override it
	 * briefly.
	 */
	public float _maxAlpha = 1;
	protected UserInterfaceService.Theme _readerTheme;

	public ActionButtonsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_listeners = new CopyOnWriteArrayList<ActionButtonsView.InteractionListener>();
	}

	public ActionButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_listeners = new CopyOnWriteArrayList<ActionButtonsView.InteractionListener>();
	}

	public ActionButtonsView(Context context) {
		super(context);
		_listeners = new CopyOnWriteArrayList<ActionButtonsView.InteractionListener>();
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		// These ids must all exist in the inflated layout, because the lines below call methods on
		// the views without null checks.
		_createNoteButton = (ImageView) findViewById(R.id.button_create_note);
		_notesButton = (ImageView) findViewById(R.id.button_show_notes);
		_notesCounterContainer = findViewById(R.id.button_show_notes_container);
		_bookmarkToggleButton = (CheckBox) findViewById(R.id.button_bookmark);

		_bookmarkToggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forces full opacity for this one show(), so a tap lights up a bar dimmed to 0.5.
				// The target is restored before listeners run. show() reads _maxAlpha when it
				// starts the animation, so restoring it afterwards does not affect this fade-in.
				float lastMaxAlpha = _maxAlpha;
				_maxAlpha = 1;
				show();
				_maxAlpha = lastMaxAlpha;
				performToggleBookmark();
			}
		});

		_notesCounter = (TextView) findViewById(R.id.notes_counter);

		_notesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float lastMaxAlpha = _maxAlpha;
				_maxAlpha = 1;
				show();
				_maxAlpha = lastMaxAlpha;
				performShowNotes();
			}
		});

		_createNoteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float lastMaxAlpha = _maxAlpha;
				_maxAlpha = 1;
				show();
				_maxAlpha = lastMaxAlpha;
				performCreateNote();
			}
		});

	}

	void performCreateNote() {
		for (InteractionListener listener : _listeners) {
			listener.onCreateNote();
		}
	}

	void performShowNotes() {
		for (InteractionListener listener : _listeners) {
			listener.onShowNotes();
		}
	}

	void performOnConfigurationChanged() {
		for (InteractionListener listener : _listeners) {
			listener.onConfigurationChanged();
		}
	}

	void performToggleBookmark() {
		for (InteractionListener listener : _listeners) {
			listener.onToggleBookmark();
		}
	}

	/**
	 * Dim only when there is nothing to show. For example, 0 notes and unchecked gives 0.5, while
	 * 2 notes, or 0 notes with a checked toggle, gives 1.
	 */
	private void computeMaxAlpha() {
		_maxAlpha = 1f;
		if (_numberOfNotes == 0 && !_bookmarkToggleButton.isChecked()) {
			_maxAlpha = 0.5f;
		}
	}

	@Override
	public void setNumberOfNotes(int numberOfNotes) {
		_numberOfNotes = numberOfNotes;
		// Zero hides the badge and leaves its old text in place; any other value, including a
		// negative one, is written out and shown.
		if (numberOfNotes == 0) {
			_notesCounterContainer.setVisibility(GONE);
		} else {
			_notesCounterContainer.setVisibility(VISIBLE);
			_notesCounter.setText(Integer.toString(numberOfNotes));
		}

		computeMaxAlpha();
	}

	@Override
	public void isBookmarked(boolean isBookmarked) {
		_bookmarkToggleButton.setChecked(isBookmarked);
		computeMaxAlpha();
	}

	@Override
	public void addInteractionListener(InteractionListener listener) {
		// Null and repeated listeners are ignored, so each listener hears each action once.
		if (listener != null && !_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	@Override
	public void removeInteractionListener(InteractionListener listener) {
		if (listener != null) {
			_listeners.remove(listener);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the bar brings it back to full view before normal touch handling runs.
		show();
		return super.onTouchEvent(event);
	}

	@Override
	public void show() {
		// Cancelling first stops an earlier fade-out from overriding this fade-in. The cycle is
		// 800 ms fade-in, a 1500 ms hold, then a 1000 ms fade to 0.
		animate().cancel();
		animate().alpha(_maxAlpha).setStartDelay(0).setDuration(800).setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animate().alpha(0).setStartDelay(1500).setDuration(1000);
				// The animator keeps its listener across animations; clearing it stops the end of
				// the fade-out from starting another cycle.
				animate().setListener(null);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		performOnConfigurationChanged();
	}

	@Override
	public void hide() {
		// Fades to transparent over 400 ms without cancelling a running animation. The view stays
		// VISIBLE and still receives touches.
		animate().alpha(0f).setDuration(400);

	}

	@Override
	public void disable() {
		// GONE takes the bar out of layout entirely, unlike hide; enable makes it VISIBLE again.
		setVisibility(GONE);
	}

	@Override
	public void enable() {
		setVisibility(VISIBLE);

	}

	@Override
	public void applyReaderTheme(final UserInterfaceService.Theme readerTheme) {

		Drawable toggleDrawable = AQViewUtils.getDrawable(getContext(), R.drawable.afdpreader_toggle_button_bookmark);

		_readerTheme = readerTheme;

		// SRC_ATOP paints the colour only over a drawable's opaque pixels. Backgrounds take the UI
		// background colour; icons, the counter and the toggle's check drawable take the primary
		// text colour.
		final ColorFilter backgroundColorFilter = new PorterDuffColorFilter(_readerTheme.getUIBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

		final ColorFilter vibrantColorFilter = new PorterDuffColorFilter(_readerTheme.getTextPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

		// Tinting is skipped until onFinishInflate has found the buttons.
		if (_createNoteButton != null) {

			_createNoteButton.getBackground().setColorFilter(backgroundColorFilter);
			_notesButton.getBackground().setColorFilter(backgroundColorFilter);

			_bookmarkToggleButton.getBackground().setColorFilter(backgroundColorFilter);

			_notesCounter.setTextColor(_readerTheme.getTextPrimaryColor());

			_createNoteButton.setColorFilter(vibrantColorFilter);
			_notesButton.setColorFilter(vibrantColorFilter);

			toggleDrawable.setColorFilter(vibrantColorFilter);

			_bookmarkToggleButton.setButtonDrawable(toggleDrawable);

		}

		// Each button gets a touch listener built from its normal background filter and a filter
		// in the theme's dark primary colour.
		final ColorFilter pressedFilter = new PorterDuffColorFilter(_readerTheme.getDarkPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

		_notesButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(backgroundColorFilter, pressedFilter));
		_createNoteButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(backgroundColorFilter, pressedFilter));
		_bookmarkToggleButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(backgroundColorFilter, pressedFilter));

	}

}
