/*
 * Drop-down answer picker for a quiz element: the choice text view shows the picked answer, and
 * clicking the layout element opens a popup list of the description's choices below it, unless
 * editing was stopped. onPreload builds the adapter and then the popup, so it must run before any
 * click, and buildPopupFolder relies on _spinnerAdapter already existing. Picking a row copies its
 * text into the choice view and closes the popup. The popup accepts focus and touches only while
 * it is shown. Its list width follows the widest row, at least _popupDefaultWidth and at most 400
 * dp.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle;
import com.ralvavan.framework.utils.view.Pixels;

public class LEMultiChoice extends LEChoice {

    protected PopupWindow _answersPopup;
    protected ArrayAdapter<String> _spinnerAdapter;
    protected ListView _popupListView;
    protected int _popupDefaultWidth;

    public LEMultiChoice(Context context, LEElementQuizz elementQuiz) {
        super(context, elementQuiz);
    }

    @Override
    public void buildUI() {
        super.buildUI();
        // Read only when the popup list is measured, as the lower bound for its width.
        _popupDefaultWidth = Pixels.convertDipsToPixels(150);
    }

    @Override
    protected void initChoiceTextView() {
        _choiceText = new EllipsizingTextView(_context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches are handled only while the view has focus; otherwise false is returned
                // and the event is left unconsumed.
                return _choiceText.isFocused() && super.onTouchEvent(event);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // While scaling, the size comes straight from the parent's specs and ignores the
                // text, so the content cannot change the element's size mid-scale.
                if (!_layoutElementIsScaling) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                    setMeasuredDimension(widthSize, heightSize);
                }
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
            }

        };

        // Fits the text to the view's current height after each layout, first by shrinking the
        // font and then by capping the visible lines.
        _choiceText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int lineCount = _choiceText.getLineCount();
                int textHeight = _choiceText.getHeight();
                int lineHeight = _choiceText.getLineHeight();
                double lineRatio = (double) lineHeight / (double) textHeight;

                // A font taller than the view is cut to 75% of the height, e.g. size 80 px in a 60
                // px view becomes 45 px, and the line height is re-read for the check below.
                if(_choiceText.getTextSize() > textHeight){
                    _choiceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textHeight * 0.75));
                    lineHeight = _choiceText.getLineHeight();
                }
                // Example: height 60, line height 25, 4 lines need 100 px, so maxLine is
                // floor(2.4) = 2; a line taller than the view gives 0, which is raised to 1 so
                // some text stays visible.
                if ((lineHeight * lineCount) > textHeight) {
                    int maxLine = (int) Math.floor((double) textHeight / lineHeight);
                    if (maxLine == 0) {
                        maxLine = 1;
                    }
                    _choiceText.setMaxLines(maxLine);
                } else {
                    _choiceText.setMaxLines(lineCount);
                }
            }
        });

        _choiceText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only Done is consumed: it hides the keyboard. Other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        _choiceText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        _choiceText.setSingleLine(false);
        _choiceText.setEllipsize(TextUtils.TruncateAt.END);

    }

    @Override
    public void onPreload() {
        super.onPreload();
        // Row views come from the layout resource and show the description's choices in order.
        _spinnerAdapter = new ArrayAdapter<String>(_context, R.layout.afdpreaderengine_quizzelement_popup_item, _LEElementQuiz.getLayoutElementDescription().getChoices()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Styling runs on every call because convertView may be a recycled row; the
                // drop-down path is styled the same way.
                QuizTextStyle.initChoiceSize(view, _textStyle);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                QuizTextStyle.initChoiceSize(view, _textStyle);
                return view;
            }

        };

        buildPopupFolder();
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);

        _choiceText.setText(_spinnerAdapter.getItem(position));
        // Made unfocusable and untouchable again before dismissing, so the next opening starts
        // from the same closed state.
        _answersPopup.setFocusable(false);
        _answersPopup.setTouchable(false);
        _answersPopup.dismiss();
    }

    @Override
    public void onLayoutElementClick() {
        super.onLayoutElementClick();
        // Once stopEdition has been called, clicks no longer open the answer list.
        if (!_stopEdition) {
            _answersPopup.setFocusable(true);
            _answersPopup.setTouchable(true);
            _answersPopup.showAsDropDown(_choiceText);
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        _popupListView.setItemChecked(-1, true);
    }

    @Override
    public void saveState() {
        super.saveState();
        // Closes the list after the parent's save so it is not left open over the page.
        _answersPopup.dismiss();
    }

    private void buildPopupFolder() {
        _answersPopup = new PopupWindow(_context);
        _answersPopup.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.afdpreaderengine_popup_background));
        _answersPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        _answersPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, this lets a touch outside the popup dismiss it.
        _answersPopup.setOutsideTouchable(true);
        _answersPopup.setFocusable(false);
        _answersPopup.setTouchable(false);

        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        _popupListView = new ListView(_context) {

            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

                // Forces an exact width of min(widest row + horizontal padding, 400 dp) and keeps
                // the height spec; e.g. widest row 200 px with 10 px padding on each side gives
                // 220 px.
                super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(meathureWidthByChilds() + getPaddingLeft() + getPaddingRight(), Pixels.convertDipsToPixels(400)), MeasureSpec.EXACTLY), heightMeasureSpec);
            }

            // Measures each row unconstrained, reusing one view as convertView, and returns the
            // largest width, or _popupDefaultWidth if no row is wider or the adapter is empty.
            public int meathureWidthByChilds() {

                View view = null;

                int minWidth = _popupDefaultWidth;

                for (int i = 0; i < getAdapter().getCount(); i++) {
                    view = getAdapter().getView(i, view, this);
                    view.measure(0, 0);
                    if (view.getMeasuredWidth() > minWidth) {
                        minWidth = view.getMeasuredWidth();
                    }
                }
                return minWidth;
            }

        };

        _popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Row clicks go to the owning quiz element rather than to this class.
        _popupListView.setOnItemClickListener(_LEElementQuiz);
        _popupListView.setAdapter(_spinnerAdapter);
        _popupListView.setBackgroundColor(Color.DKGRAY);

        LinearLayout rootPopupLayout = new LinearLayout(_context);
        rootPopupLayout.setOrientation(LinearLayout.VERTICAL);
        rootPopupLayout.addView(_popupListView, listViewParams);

        _answersPopup.setContentView(rootPopupLayout);

    }

}
