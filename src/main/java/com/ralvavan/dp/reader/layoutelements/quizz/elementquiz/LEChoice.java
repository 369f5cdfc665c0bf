/*
 * Drives a single-answer quiz element whose answer is shown in a text view laid over a bitmap
 * preview of the element. buildUI creates the preview and the text view (the latter through the
 * subclass's initChoiceTextView) and adds only the text to the quiz container. onPreload then
 * applies hint, padding and style and records the styled size as the base for scaling. While
 * scaling, setFactorScale snapshots the container into the preview and hides the text, and a
 * delayed runnable later resizes and reshows the text and fades the preview out. Checking, scoring
 * and saved state all use the text view's current string.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizSubmitResult;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.List;
import java.util.Map;

public abstract class LEChoice extends LEParentElementQuiz
{

    protected TextView _choiceText;
    protected LEImage _preview;

    /**
     * Use to save preview.
     */
    protected Bitmap _previewBitmap;
    /**
     * Unscaled text size in pixels, set by onPreload from the styled text view; setFactorScale
     * multiplies it by the parent scale.
     */
    protected float _finalTextSize = DEFAULT_TEXT_SIZE;
    /**
     * True from the first makePreviewToFront of a scaling burst until the resizer runnable runs,
     * so one burst takes only one snapshot.
     */
    protected boolean _layoutElementIsScaling;
    protected static final int DEFAULT_TEXT_SIZE = 14;

    /**
     * Ends a scaling burst: sizes the text to the container's current bounds and shows it, fades
     * the preview out over 200 ms, and clears the scaling flag so the next scale call takes a
     * fresh snapshot.
     */
    private Runnable _editTextResizerRunnable = new Runnable()
    {
        @Override
        public void run() {
            if (_choiceText != null)
            {
                _choiceText.setLayoutParams(new FrameLayout.LayoutParams((int) _LEElementQuiz.getBounds().size.width, (int) _LEElementQuiz.getBounds().size.height));
                _choiceText.setVisibility(View.VISIBLE);
                _choiceText.invalidate();
            }
            _preview.setVisibilityWithAnimation(View.INVISIBLE, 200);
            _LEElementQuiz.requestLayout();
            _LEElementQuiz.invalidate();
            _layoutElementIsScaling = false;

        }
    };

    /**
     * Constructor.
     *
     * @param context         set the context of the current activity.
     * @param LEElementQuizz set the anchors parent.
     */
    public LEChoice(Context context, LEElementQuizz LEElementQuizz)
    {
        super(context, LEElementQuizz);
    }

    /**
     * Build View.
     */
    @Override
    public void buildUI()
    {
        _preview = new LEImage(_context);
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        _preview.setLayoutParams(layoutparams);
        _preview.setBackgroundColor(Color.TRANSPARENT);
        _preview.setVisibility(View.VISIBLE);

        LEImageDescription leImageDescription = new LEImageDescription();
        _preview.setLayoutElementDescription(leImageDescription);

        // The subclass must assign _choiceText here, because the following lines dereference it.
        initChoiceTextView();
        // The text starts non-focusable and non-clickable, so touches reach the container rather
        // than the text.
        _choiceText.setFocusable(false);
        _choiceText.setFocusableInTouchMode(false);
        _choiceText.setClickable(false);
        FrameLayout.LayoutParams layoutparams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        _choiceText.setLayoutParams(layoutparams2);
        // Losing focus puts the text back into the non-focusable, non-clickable state; gaining
        // focus changes nothing.
        _choiceText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (v == _choiceText)
                {
                    if (!hasFocus)
                    {
                        _choiceText.setFocusable(false);
                        _choiceText.setFocusableInTouchMode(false);
                        _choiceText.setClickable(false);
                    }
                    else
                    {

                    }
                }
            }
        });
        // Only the text is attached here; the preview is attached later by makePreviewVisible or
        // showAlternativeImage.
        this._LEElementQuiz.addView(_choiceText);
    }

    protected abstract void initChoiceTextView();

    /**
     * Compute the scale of the LayoutElementQuizz Should call makePreviewToFront
     * before changing factor scale.
     *
     * @param factor set the factorScale.
     */
    @Override
    public void setFactorScale(Handler handler, double factor)
    {
        // Removing and reposting the runnable restarts the one-second delay, so the text reappears
        // one second after the last call. For example, calls at 0, 400 and 800 ms restore it at
        // 1800 ms.
        handler.removeCallbacks(_editTextResizerRunnable);
        // The snapshot is taken before the new text size is applied, so the preview shows the
        // element as it looked before this change.
        makePreviewToFront();
        handler.postDelayed(_editTextResizerRunnable, 1000);
        // Pixel units keep the size from being scaled again by density. For example, 28 px at
        // parent scale 0.5 gives 14 px.
        _choiceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (_finalTextSize * this._LEElementQuiz.getParentScale()));
    }

    /**
     * Called when a layoutElement is create and load in the cache layoutElement.
     */
    @Override
    public void onPreload()
    {
        // Initialize
        _choiceText.setHint(_LEElementQuiz.getLayoutElementDescription().getDefaultText());
        FrameLayout.LayoutParams paramsPreview = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        _preview.setLayoutParams(paramsPreview);
        _preview.preload();
        // Use padding 10 pixel left and right.
        _choiceText.setPadding(10, 0, 10, 0);
        QuizTextStyle.initTextStyle(_choiceText, _textStyle, QuizTextStyle.QuizElementType.CHOICE);
        // getTextSize returns pixels after styling, and the int cast drops the fraction, so 28.6
        // becomes 28.
        _finalTextSize = (int) _choiceText.getTextSize();
    }

    /**
     * Called when a layoutElement is ready to be played.
     */
    @Override
    public void onStart()
    {
    }

    /**
     * Make a preview show in a specific animation for a preferred scale.
     * <p/>
     * Warning : Be sure to compute preview before changing the scale of
     * the LayoutElementQuizz. Else, the preview cannot produce the desired
     * result.
     */
    public void makePreviewToFront()
    {
        // Only the first call of a burst snapshots; later calls return at once until the runnable
        // clears the flag.
        if (!_layoutElementIsScaling)
        {
            _layoutElementIsScaling = true;
            try {
                _previewBitmap = _LEElementQuiz.getSelfBitmap(_previewBitmap);
                _preview.setImageBitmap(_previewBitmap);
                makePreviewVisible();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        }
    }

    public void makePreviewVisible()
    {
        // Handles four cases. A detached preview is attached and shown; an attached but invisible
        // preview is animated in with zero duration; a missing preview triggers buildUI. When
        // preview and text are both visible, any running animation, such as the runnable's
        // fade-out, is stopped and the preview is shown again. Each case hides the text; any other
        // state is left as it is.
        if (_preview != null && _preview.getParent() == null)
        {
            _preview.setVisibility(View.VISIBLE);
            _choiceText.setVisibility(View.INVISIBLE);
            _LEElementQuiz.addView(_preview);
        }
        else if (_preview != null && _preview.getParent() != null && _preview.getVisibility() == View.INVISIBLE)
        {
            _preview.setVisibilityWithAnimation(View.VISIBLE, 0);
            _choiceText.setVisibility(View.INVISIBLE);
        }
        else if (this._preview == null)
        {
            // buildUI also creates a new text view and adds it to the container before the preview
            // is added.
            this.buildUI();
            _LEElementQuiz.addView(_preview);
            _choiceText.setVisibility(View.INVISIBLE);
        }
        else if (_preview != null && _preview.getParent() != null && _preview.getVisibility() == View.VISIBLE && _choiceText.getVisibility() == View.VISIBLE)
        {
            _preview.stopVisibilityAnimation();
            _preview.setVisibility(View.INVISIBLE);
            _preview.setVisibilityWithAnimation(View.VISIBLE, 0);
            _choiceText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the text for the preview. The preview must have no parent, because ViewGroup.addView
     * rejects a child that already has one.
     */
    protected void showAlternativeImage()
    {
        if (_choiceText.getParent() != null)
        {
            ((ViewGroup) _choiceText.getParent()).removeView(_choiceText);
        }
        _LEElementQuiz.addView(_preview);
    }

    //GENERIC ACTION
    @Override
    public void onItemClick(int itemType)
    {
        QuizTextStyle.initTextStyle(_choiceText, _textStyle, QuizTextStyle.QuizElementType.CHOICE);
    }

    @Override
    public void onLayoutElementClick()
    {
        // Style is reapplied only while edition has not been stopped.
        if (!_stopEdition)
        {
            QuizTextStyle.initTextStyle(_choiceText, _textStyle, QuizTextStyle.QuizElementType.CHOICE);
        }
    }

    @Override
    public void showAnswer()
    {
        // Shows the first correct answer; a null or empty list clears the text.
        List<String> correctAnswer = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();
        if (correctAnswer != null && correctAnswer.size() > 0)
        {
            _choiceText.setText(correctAnswer.get(0));
        }
        else
        {
            _choiceText.setText("");
        }
    }

    @Override
    public void executeGenAction()
    {

    }

    /**
     * Check the answer.
     */
    @Override
    public void checkAnswer()
    {
        // Empty text leaves the colour unchanged; otherwise the colour is green for a correct
        // answer and red for a wrong one.
        if (!TextUtils.isEmpty(_choiceText.getText().toString()))
        {
            if (_LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_choiceText.getText().toString()))
            {
                _choiceText.setTextColor(Color.GREEN);
            }
            else
            {
                _choiceText.setTextColor(Color.RED);
            }
        }
    }

    @Override
    public void sendCheckResult(LEQuizz Sender)
    {
        boolean isCorrectAnswers = _LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_choiceText.getText().toString());
        // Passes 1 when the text is a correct answer and 0 otherwise, with 1 as the second
        // argument.
        Sender.setCheckResult(isCorrectAnswers ? 1 : 0, 1);
    }

    @Override
    public void resetState()
    {
        _choiceText.setText("");
        // Black replaces any green or red left by checkAnswer.
        _choiceText.setTextColor(Color.BLACK);
    }

    /**
     * Saves the choice text.
     */
    @Override
    public void saveState()
    {
        saveState(_choiceText.getText().toString());
    }

    /**
     * Restores the saved choice text.
     */
    @Override
    public void restoreState()
    {
        String resultLoaded = loadState();

        // A null saved state restores as empty text.
        _choiceText.setText(resultLoaded != null ? resultLoaded : "");
    }

    @Override
    public void sendScoreToSubmit(LEQuizz Sender)
    {
        // Reports correctness, the score from getTotalScore, the min and max score, the question,
        // the chosen text and the id. The result counts as completed only when the text is
        // non-empty.
        QuizSubmitResult result = new QuizSubmitResult();

        result.setIsCorrect(_LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_choiceText.getText().toString()));

        result.setScore(getTotalScore());

        result.setRequireScore(true);
        result.setMinScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMinScore());
        result.setMaxScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMaxScore());
        result.setQuestion(_LEElementQuiz.getLayoutElementDescription().getQuestion());
        result.setDisplayName(_LEElementQuiz.getLayoutElementDescription().getDisplayName());
        result.setResultsNames(_choiceText.getText().toString());
        result.setIsCompleted(!TextUtils.isEmpty(_choiceText.getText().toString()));
        result.setObjectId(_LEElementQuiz.createElementIdentifier());
        result.setInteractionPattern(buildInteractionPattern(_LEElementQuiz.getLayoutElementDescription().getElementType()));
        Sender.addScoreToSubmit(result);
    }

    /**
     * Maps the displayed choice to its real answer and looks up that answer's score. The score is
     * kept only when its sign matches correctness: positive for a correct answer or negative for a
     * wrong one; anything else yields 0. With correct answers [A] and scores {A: 2, B: -1},
     * choosing A gives 2 and B gives -1. A correct answer scored -3, or an answer with no score,
     * gives 0.
     */
    public double getTotalScore()
    {
        Map<String, Double> scores = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getScores();
        List<String> correctsAnswer = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getCorrectAnswer();

        String answer = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getRealAnswerFromChoice(_choiceText.getText().toString());
        Double scoreFound = scores.get(answer);
        // && binds tighter than ||, so the test reads (correct and positive) or (wrong and
        // negative).
        return (scoreFound == null || !(correctsAnswer.contains(answer) && scoreFound > 0 || !correctsAnswer.contains(answer) && scoreFound < 0)) ? 0 : scoreFound;
    }
}
