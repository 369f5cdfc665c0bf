/*
 * Keeps a clear button as the end compound drawable exactly while the field holds text,
 * re-checking after every edit. A touch released over that button's area empties the field.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText showing a clear button at its end while it holds text; tapping the button empties it.
 */
public class ClearableEditText extends EditText {

    private Drawable _clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Bounds are set by hand because setCompoundDrawables draws each drawable with the bounds
        // it already has.
        _clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        _clearDrawable.setBounds(0, 0, _clearDrawable.getIntrinsicWidth(), _clearDrawable.getIntrinsicHeight());
        // Run once here so that text already set from XML attributes during the super constructor
        // shows the button straight away.
        updateClearButton();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? _clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The button zone is a strip as wide as the drawable, just left of the right padding:
        // width 400, padding 16 and drawable 48 give x above 336. Consuming the up event skips the
        // normal click handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - _clearDrawable.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
