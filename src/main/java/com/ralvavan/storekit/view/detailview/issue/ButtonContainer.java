/*
 * Wraps a TextView child that acts as a checkable, tintable button. Its checked state is stored
 * only as the presence of a left compound drawable on the text view, which isChecked reads back.
 * The text view is found in onFinishInflate, so checkButton, setEnabled and isChecked need
 * inflation to have finished.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;

public class ButtonContainer extends FrameLayout {
    private TextView _textView;
    private View.OnClickListener _onClickListener;

    public ButtonContainer(Context context) {
        super(context);
    }

    public ButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _textView = (TextView) findViewById(R.id.sk_issue_textview);
    }

    public TextView getTextView() {
        return _textView;
    }

    public void checkButton(boolean isChecked) {
        if(isChecked) {
            // Setting the done icon as the left drawable is what marks the button as checked for
            // isChecked.
            _textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_done_white_24dp), null, null, null);
            _textView.setCompoundDrawablePadding(Pixels.convertDipsToPixels(10));
            _textView.setPadding(0, 0, 10, 0);
        } else {
            // Clearing all compound drawables makes isChecked return false again.
            _textView.setCompoundDrawables(null, null, null, null);
            _textView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _textView.setEnabled(enabled);

        int COLOR = getResources().getColor(R.color.app_solid_text_light_color);
        // The tint goes over the existing background, so the background drawable must be non-null;
        // disabled buttons are tinted light gray.
        getBackground().setColorFilter(enabled ? COLOR : Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // A copy is kept because View offers no getter for its click listener.
        _onClickListener = l;
    }

    public View.OnClickListener getOnClickListener() {
        return _onClickListener;
    }

    public boolean isChecked() {
        return _textView.getCompoundDrawables()[0] != null;
    }
}
