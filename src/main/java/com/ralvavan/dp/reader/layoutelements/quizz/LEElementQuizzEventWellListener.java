/*
 * Turns gestures from the event well into quiz-element behavior. When the base listener accepts a
 * gesture, a confirmed single tap becomes an element click and is reported handled, while a double
 * tap only clears focus from focused EditText children and is reported unhandled. When the base
 * listener rejects a gesture, the soft keyboard is hidden and focus is cleared. Scrolls are never
 * claimed.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LEElementQuizzEventWellListener extends LayoutElementEventWellListener<LEElementQuizz> {

    public LEElementQuizzEventWellListener(LEElementQuizz layoutElementButton) {
        super(layoutElementButton);
    }

    @Override
    public boolean beginGesture(final ITouchEventWell.GestureType gestureType,
                                final ITouchEventWell.GestureDirection gestureDirection,
                                final Constants.Point point) {

        boolean isHandledGesture = super.beginGesture(gestureType, gestureDirection, point);

        if (isHandledGesture) {
            // From here the gesture counts as handled only if it is a confirmed single tap; every
            // other accepted gesture is passed on as unhandled.
            isHandledGesture = false;

            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                 getLayoutElement().onLayoutElementClick();
                isHandledGesture = true;
            } else if (gestureType == ITouchEventWell.GestureType.DoubleTap) {
                for (int i = 0; i < getLayoutElement().getChildCount(); i++) {
                    View currentView = getLayoutElement().getChildAt(i);
                    if (currentView != null && currentView instanceof EditText && currentView.isFocused()){
                        currentView.clearFocus();
                    }

                }
            }
        } else {
            // Only the element's direct children are checked, not their descendants. Each
            // ScrollView child clears its focus and also triggers an element click, so several
            // ScrollView children give several clicks.
            InputMethodManager imm = (InputMethodManager) getLayoutElement().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getLayoutElement().getWindowToken(), 0);
            }
            for (int i = 0; i < getLayoutElement().getChildCount(); i++) {
                View currentView = getLayoutElement().getChildAt(i);
                if(currentView != null) {

                    if (currentView instanceof EditText || currentView instanceof AppCompatEditText ){
                        if (currentView.isFocused()) {
                            currentView.clearFocus();
                        }

                    } else if(currentView instanceof ScrollView){
                        currentView.clearFocus();
                        getLayoutElement().onLayoutElementClick();
                    }
                }

            }
        }

        return isHandledGesture;
    }

    /**
     * Always returns false, so this element never claims scroll gestures.
     */
    @Override
    public boolean isHandledScroll(final ITouchEventWell.GestureType gestureType,
                                   final ITouchEventWell.GestureDirection gestureDirection) {
        return false;
    }
}
