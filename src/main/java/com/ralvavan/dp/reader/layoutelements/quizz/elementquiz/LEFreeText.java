/*
 * Free-text quiz element: an EditText inside a ScrollView that fills the quiz container. Editing
 * is off by default. A tap on the scroll view turns it on, places the cursor at the touch and
 * shows the keyboard, unless stopHandlingFreetext rejects the touch for being near a clipped edge
 * of a partly visible element. Losing focus or clicking the layout element turns editing off
 * again. The typed text is saved, restored and submitted without a score.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizSubmitResult;
import com.ralvavan.dp.reader.model.Constants;

public class LEFreeText extends LEParentElementQuiz
{

    private EditText _editText;
    /**
     * Set only by a tap in the scroll view and cleared by onLayoutElementClick; the edit text
     * passes touches on only while it is true.
     */
    private boolean canEdit = false;
    private ScrollView scrollView;
    /**
     * Track the current gesture: whether a down was seen and how many moves followed it.
     */
    private boolean _scrollDown = false;
    private int _scrollMove = 0;

    public static final int TEXT_SIZE = 14;

    public LEFreeText(Context context, LEElementQuizz LEElementQuiz)
    {
        super(context, LEElementQuiz);
    }

    @Override
    public void buildUI()
    {
        scrollView = new ScrollView(_context)
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                boolean haveToHandle;
                // With edition stopped no touch is consumed, so the view neither scrolls nor
                // starts editing.
                if (_stopEdition)
                {
                    haveToHandle = false;
                }
                else
                {
                    Constants.Point touchPoint = new Constants.Point(event.getX(), event.getY());
                    // False means the touch lies near a clipped edge; the edit text is then made
                    // non-focusable and the event is not consumed.
                    haveToHandle = stopHandlingFreetext(touchPoint);
                    if (haveToHandle)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            _scrollDown = true;
                            haveToHandle = super.onTouchEvent(event);
                        }
                        else if (event.getAction() == MotionEvent.ACTION_MOVE)
                        {
                            _scrollMove++;
                            haveToHandle = super.onTouchEvent(event);
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // An up after a down with at most six move events counts as a tap and
                            // starts editing; seven or more moves count as a scroll.
                            if (_scrollDown && _scrollMove <= 6)
                            {
                                canEdit = true;
                                _editText.setFocusable(true);
                                _editText.setFocusableInTouchMode(true);
                                _editText.setClickable(true);
                                _editText.requestFocus();
                                // Adding scrollY turns the touch's y from the visible area into a
                                // position in the scrolled text content; x is used unchanged.
                                _editText.setSelection(_editText.getOffsetForPosition(event.getX(), getScrollY() + event.getY()));
                                final InputMethodManager mgr = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.showSoftInput(_editText, InputMethodManager.SHOW_IMPLICIT);
                            }
                            // The gesture counters reset on every up, whether or not it was a tap.
                            _scrollDown = false;
                            _scrollMove = 0;
                        }
                    }
                    else
                    {
                        _editText.setFocusable(false);
                        _editText.setFocusableInTouchMode(false);
                        _editText.setClickable(false);
                    }
                }

                return haveToHandle;

            }
        };
        FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollLayoutParams);

        _editText = new AppCompatEditText(_context)
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                Constants.Point touchPoint = new Constants.Point(event.getX(), event.getY());
                boolean haveToHandle = stopHandlingFreetext(touchPoint);
                // The edit text consumes a touch only while editing is on and the touch is not
                // near a clipped edge; super.onTouchEvent runs only when both hold.
                return (canEdit && haveToHandle) && (canEdit && super.onTouchEvent(event));
            }

        };
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        _editText.setLayoutParams(layoutParams);
        _editText.setFocusable(false);
        _editText.setFocusableInTouchMode(false);
        _editText.setClickable(false);
        // Multi-line input that scrolls inside the ScrollView.
        _editText.setSingleLine(false);
        _editText.setScrollContainer(true);
        _editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (v == _editText)
                {
                    if (!hasFocus)
                    {
                        _editText.setFocusable(false);
                        _editText.setFocusableInTouchMode(false);
                        _editText.setClickable(false);
                    }
                }
            }
        });

        _editText.setHint(_LEElementQuiz.getLayoutElementDescription().getDefaultText());
        QuizTextStyle.initTextStyle(_editText, _textStyle, QuizTextStyle.QuizElementType.FREETEXT);
        scrollView.addView(_editText);
        this._LEElementQuiz.addView(scrollView);
    }

    @Override
    public void setFactorScale(Handler handler, double factor)
    {
        // setTextSize(float) uses sp units: the size from getTextSize(TEXT_SIZE) times the parent
        // scale.
        _editText.setTextSize((float) (_LEElementQuiz.getTextSize(TEXT_SIZE) * this._LEElementQuiz.getParentScale()));
    }

    @Override
    public void onPreload()
    {

    }

    @Override
    public void onLayoutElementClick()
    {
        // Ends editing, making the field non-focusable and dropping its focus.
        canEdit = false;
        _editText.setFocusable(false);
        _editText.setFocusableInTouchMode(false);
        _editText.setClickable(false);
        _editText.clearFocus();
    }

    @Override
    public void onStart()
    {
        _editText.setTextSize((float) (_LEElementQuiz.getTextSize(TEXT_SIZE) * this._LEElementQuiz.getParentScale()));
    }

    @Override
    public void resetState()
    {
        _editText.setText("");
    }

    /**
     * Saves the typed text.
     */
    @Override
    public void saveState()
    {
        saveState(_editText.getText().toString());
    }

    /**
     * Restores the saved text.
     */
    @Override
    public void restoreState()
    {
        String resultLoaded = loadState();
        // A null or empty saved state restores as empty text.
        _editText.setText(TextUtils.isEmpty(resultLoaded) ? "" : resultLoaded);
    }

    @Override
    public void sendCheckResult(LEQuizz Sender)
    {

    }

    @Override
    public void sendScoreToSubmit(LEQuizz Sender)
    {
        // Free text is always marked correct, with no score required and no min score. It counts
        // as completed when the text is non-empty.
        QuizSubmitResult result = new QuizSubmitResult();

        result.setIsCorrect(true);

        result.setRequireScore(false);

        result.setMaxScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMaxScore());
        result.setQuestion(_LEElementQuiz.getLayoutElementDescription().getQuestion());
        result.setDisplayName(_LEElementQuiz.getLayoutElementDescription().getDisplayName());
        result.setResultsNames(_editText.getText().toString());
        result.setIsCompleted(!TextUtils.isEmpty(_editText.getText().toString()));
        result.setObjectId(_LEElementQuiz.createElementIdentifier());
        result.setInteractionPattern(buildInteractionPattern(_LEElementQuiz.getLayoutElementDescription().getElementType()));
        Sender.addScoreToSubmit(result);
    }

    @Override
    public void executeGenAction()
    {

    }

    @Override
    public void showAnswer()
    {

    }

    @Override
    public void checkAnswer()
    {

    }

    /**
     * Returns false when the element is more than 5 px wider than its visible part and the touch
     * is within 150 px of a clipped edge. For example, width 1000 with visible left 300 and right
     * 1000: x 400 lies 100 px from the left edge and gives false, while x 600 gives true.
     */
    public boolean stopHandlingFreetext(Constants.Point point)
    {
        boolean result;
        int freetextWidth = (int) (this._LEElementQuiz.getBounds().toRectF().right - this._LEElementQuiz.getBounds().toRectF().left);
        int margin = 150;
        Rect localRect = new Rect();
        this._LEElementQuiz.getLocalVisibleRect(localRect);
        int localXLeft = localRect.left;
        int localXRight = localRect.right;
        int localWidth = localXRight - localXLeft;
        // Left side clipped: the visible rect starts after x 0.
        if (localWidth < (freetextWidth - 5) && localXLeft > 0 && (point.x - localXLeft) < margin)
        {
            result = false;
        }
        else if (localWidth < (freetextWidth - 5) && (localXLeft == 0 || localXLeft > 0) && localXRight < freetextWidth && (localXRight - point.x) < margin)
        {
            result = false;
        }
        else
        {
            result = true;
        }

        return result;
    }
}
