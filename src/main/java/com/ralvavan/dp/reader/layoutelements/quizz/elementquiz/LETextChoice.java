/*
 * Free-text answer variant: the choice view is an editable single-line field that handles touches
 * only while focused. Clicking the layout element, unless editing was stopped, makes the field
 * focusable and clickable, focuses it and asks for the soft keyboard.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;

public class LETextChoice extends LEChoice {

    public LETextChoice(Context context, LEElementQuizz elementQuiz) {
        super(context, elementQuiz);
    }

    @Override
    public void buildUI() {
        super.buildUI();
    }

    @Override
    protected void initChoiceTextView() {
        _choiceText = new AppCompatEditText(_context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Unfocused, the field leaves touches unconsumed, so it becomes interactive only
                // through onLayoutElementClick.
                return _choiceText.isFocused() && super.onTouchEvent(event);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // While scaling, the size is taken as given by the parent specs instead of from
                // the text.
                if (!_layoutElementIsScaling) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                    int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

                    setMeasuredDimension(widthSize, heightSize);
                }
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
            }

        };
        _choiceText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        _choiceText.setSingleLine(true);
    }

    @Override
    public void onLayoutElementClick() {
        super.onLayoutElementClick();
        if (!_stopEdition) {
            // Focusability is granted here on each click, before requestFocus, which would
            // otherwise not take effect on a field that cannot take focus.
            _choiceText.setFocusable(true);
            _choiceText.setFocusableInTouchMode(true);
            _choiceText.setClickable(true);
            _choiceText.requestFocus();

            InputMethodManager mgr = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not explicitly made by the user.
            mgr.showSoftInput(_choiceText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
