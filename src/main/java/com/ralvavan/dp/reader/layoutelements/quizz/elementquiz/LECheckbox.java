/*
 * Drives a multiple-choice quiz element drawn as checkboxes, or as radio buttons when only one
 * answer is allowed. buildUI reads the description and decodes the two images. executeGenAction
 * then creates one click action per choice id, stores them in insertion order and hands each to
 * the owning LEElementQuizz through performOnAveAction. updateCheck, called with an id and its new
 * state, keeps the list of checked ids current, and saveState and restoreState persist that list
 * as a separator-joined string. showAnswer and resetState lift the stop-edition flag while they
 * change the selection, and sendCheckResult and sendScoreToSubmit report counts and scores to an
 * LEQuizz.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizSubmitResult;
import com.ralvavan.dp.reader.model.actions.AveActionBindImageToCheckbox;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LECheckboxDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class LECheckbox extends LEParentElementQuiz {

    /**
     * Choice texts read in buildUI; index i matches the i-th id from getLayoutElementIds in
     * executeGenAction.
     */
    private List<String> _answers;

    private String _checkImagePath;
    private String _uncheckImagePath;

    private Bitmap _checkButton;
    private Bitmap _uncheckButton;

    /**
     * When true the items use radio images, updateCheck replaces the checked id instead of adding,
     * and showAnswer and resetState act on a single item.
     */
    private boolean _oneAnswerOnly = false;
    /**
     * Set by restoreState so that a later executeGenAction restores the saved selection after
     * rebuilding its actions.
     */
    private boolean _autoSave = false;
    /**
     * Written only by getTotalScore, so it is stale until that method has run.
     */
    private boolean _isCorrect = false;

    /**
     * Actions keyed by content id; the LinkedHashMap keeps the order of getLayoutElementIds, which
     * resetState (first item) and createTincanResponse (NoName numbering) depend on.
     */
    private Map<String, AveActionBindImageToCheckbox> _leImageButtonsListeners = new LinkedHashMap<>();

    /**
     * Ids of checked items as reported through updateCheck; saveState writes exactly this list.
     */
    private List<String> _checkAnswersId = new ArrayList<>();

    private List<String> _allAnswersId = new ArrayList<>();

    public LECheckbox(Context context, LEElementQuizz leElementQuizz) {
        super(context, leElementQuizz);
    }

    @Override
    public void setFactorScale(Handler imageLoadedHandler, double factor) {
    }

    @Override
    public void onPreload() {
    }

    @Override
    public void onStart() {
    }

    /**
     * Must run before executeGenAction, which reads _answers, _oneAnswerOnly and the two bitmaps
     * set here.
     */
    @Override
    public void buildUI() {
        _checkImagePath = ((LECheckboxDescription) _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz()).getCheckImagePath();
        _uncheckImagePath = ((LECheckboxDescription) _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz()).getUncheckImagePath();
        _oneAnswerOnly = ((LECheckboxDescription) _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz()).getOneAnswerOnly();
        _answers = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getChoices();

        _checkButton = getCheckBitmap();
        _uncheckButton = getUncheckBitmap();

    }


    /**
     * @return the bitmap drawn for an unchecked item
     */
    public Bitmap getUncheckBitmap() {
        Bitmap returnedBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A configured image file is decoded first; otherwise a platform drawable matching the
        // quiz mode is used.
        if (!TextUtils.isEmpty(_uncheckImagePath)) {
            returnedBitmap = BitmapFactory.decodeFile(_uncheckImagePath, options);
        } else {
            if (_oneAnswerOnly) {
                returnedBitmap = BitmapFactory.decodeResource(_context.getResources(), android.R.drawable.radiobutton_off_background);

            } else {
                returnedBitmap = BitmapFactory.decodeResource(_context.getResources(), android.R.drawable.checkbox_off_background);
            }
        }

        return returnedBitmap;
    }

    /**
     * @return the bitmap drawn for a checked item
     */
    public Bitmap getCheckBitmap() {
        Bitmap returnedBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (!TextUtils.isEmpty(_uncheckImagePath)) {
            returnedBitmap = BitmapFactory.decodeFile(_checkImagePath, options);
        } else {
            // Radio drawable in single-answer mode, checkbox drawable otherwise, as in
            // getUncheckBitmap.
            if (_oneAnswerOnly) {
                returnedBitmap = BitmapFactory.decodeResource(_context.getResources(), android.R.drawable.radiobutton_on_background);
            } else {
                returnedBitmap = BitmapFactory.decodeResource(_context.getResources(), android.R.drawable.checkbox_on_background);
            }
        }

        return returnedBitmap;
    }


    /**
     * Sums only checked items, matched to correct answers by answer text. A checked correct answer
     * adds only the positive part of its score and a checked wrong one only the negative part.
     * Example: correct A scored 2 and wrong B scored -1, both checked, give 2 + (-1) = 1, while a
     * checked wrong C scored 3 adds min(0, 3) = 0.
     */
    private double getTotalScore() {
        double score = 0;
        int nbError = 0;
        int nbGoodAnswer = 0;

        List<String> correctAnswers = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();

        for (Map.Entry<String, AveActionBindImageToCheckbox> listener : _leImageButtonsListeners.entrySet()) {
            AveActionBindImageToCheckbox aveAction = listener.getValue();
            if (aveAction.isCheck()) {
                if (correctAnswers.contains(aveAction.getAnswer())) {
                    score += Math.max(0, aveAction.getScore());
                    nbGoodAnswer++;
                } else {
                    score += Math.min(0, aveAction.getScore());
                    nbError++;
                }
            }
        }

        // Correct only with no wrong checks and every correct answer checked; _isCorrect is
        // recomputed on every call.
        _isCorrect = nbError == 0 && nbGoodAnswer == correctAnswers.size();

        return score;
    }

    @Override
    public void showAnswer() {
        // Edition is lifted while the selection changes and restored at the end, as in resetState.
        boolean wasStopped = _stopEdition;
        if (_stopEdition) {
            stopEdition(false);
        }

        List<String> correctAnswers = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();
        Map<String, String> answers = _LEElementQuiz.getLayoutElementDescription().getIdValueChoices();
        List<String> bestAnswers = new ArrayList<>();

        // Keeps the correct choices with the highest score, all of them on a tie; a zero score
        // ties the starting bestScore. Example: correct b=3, c=3 and d=1 give [b, c].
        if (_oneAnswerOnly) {
            double bestScore = 0;
            for (Entry<String, Double> score : _LEElementQuiz.getLayoutElementDescription().getScores().entrySet()) {
                String currentId = score.getKey();
                String currentAnswer = answers.get(currentId);
                if (currentAnswer != null && correctAnswers.contains(currentAnswer)) {
                    double currentScore = score.getValue();
                    if (currentScore > bestScore) {
                        bestAnswers.clear();
                        bestAnswers.add(currentAnswer);
                        bestScore = currentScore;
                    } else if (currentScore == bestScore) {
                        bestAnswers.add(currentAnswer);
                    }
                }
            }
        }

        boolean alreadyChecked = false;
        AveActionBindImageToCheckbox retainsCheckboxForRadioButton = null;

        // Multi-answer: unchecked correct items and checked wrong ones get performOnAveAction.
        // Single-answer: a checked best item sets alreadyChecked, otherwise the last unchecked
        // best item is remembered, and checked non-best items also get performOnAveAction.
        for (Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
            String answer = aveAction.getValue().getAnswer();
            AveActionBindImageToCheckbox aveActionForCheckbox = aveAction.getValue();
            if (_oneAnswerOnly && bestAnswers.contains(answer)) {
                if (!aveActionForCheckbox.isCheck()) {
                    retainsCheckboxForRadioButton = aveActionForCheckbox;
                } else {
                    alreadyChecked = true;
                }
            } else if (!_oneAnswerOnly && correctAnswers.contains(answer)) {
                if (!aveActionForCheckbox.isCheck()) {
                    _LEElementQuiz.performOnAveAction(aveActionForCheckbox);
                }
            } else if (aveActionForCheckbox.isCheck()) {
                _LEElementQuiz.performOnAveAction(aveActionForCheckbox);
            }
        }

        // At most one radio item is acted on here, and none if a best answer was already checked.
        if (_oneAnswerOnly && !alreadyChecked && retainsCheckboxForRadioButton != null) {
            _LEElementQuiz.performOnAveAction(retainsCheckboxForRadioButton);
        }


        if (wasStopped) {
            stopEdition(true);
        }
    }

    @Override
    public void checkAnswer() {
        List<String> correctAnswers = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();

        for (Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
            if (correctAnswers.contains(aveAction.getValue().getAnswer())) {
            }
        }

    }

    @Override
    public void resetState() {
        // Single-answer acts on the first item in map order when it is unchecked, while
        // multi-answer acts on every checked item. With no actions built yet, iterator().next()
        // throws NoSuchElementException.
        boolean wasStopped = _stopEdition;
        if (_stopEdition) {
            stopEdition(false);
        }
        if (_oneAnswerOnly) {
            String firstButtonKey = _leImageButtonsListeners.keySet().iterator().next();
            if (!_leImageButtonsListeners.get(firstButtonKey).isCheck()) {
                _LEElementQuiz.performOnAveAction(_leImageButtonsListeners.get(firstButtonKey));
            }
        } else {
            for (Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
                if (aveAction.getValue().isCheck()) {
                    _LEElementQuiz.performOnAveAction(aveAction.getValue());
                }
            }
        }
        if (wasStopped) {
            stopEdition(true);
        }
    }


    @Override
    public void restoreState() {
        _autoSave = true;
        String resultLoaded = loadState();

        if (_leImageButtonsListeners.size() >= 0) {
            // An empty loaded string acts on every checked item. Otherwise each item is acted on
            // until its checked state matches whether its content id is in the loaded list.
            if (TextUtils.isEmpty(resultLoaded)) {
                for (Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
                    if (aveAction.getValue().isCheck()) {
                        _LEElementQuiz.performOnAveAction(aveAction.getValue());
                    }
                }
            } else {
                // Saved state holds the ids of the checked items
                List<String> checkedAnswers = new ArrayList<>(Arrays.asList(resultLoaded.split("ralvavanSeparator")));
                // Example: "id1ralvavanSeparatorid2ralvavanSeparator" splits into [id1, id2],
                // since split drops trailing empty strings, so a checked id3 is acted on.
                for (Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
                    AveActionBindImageToCheckbox aveAct = aveAction.getValue();

                    if (checkedAnswers.contains(aveAct.getContentID())) {
                        if (!aveAct.isCheck()) {
                            _LEElementQuiz.performOnAveAction(aveAct);
                        }
                    } else {
                        if (aveAct.isCheck()) {
                            _LEElementQuiz.performOnAveAction(aveAct);
                        }
                    }
                }
            }


        }


    }

    @Override
    public void saveState() {

        // Each checked id is followed by the separator, so ids a and b give
        // "aralvavanSeparatorbralvavanSeparator", and no ids give an empty string, which
        // restoreState takes as its empty case.
        String resultToSave = "";
        for (String checkItemId : _checkAnswersId) {
            resultToSave += checkItemId + "ralvavanSeparator";

        }

        // Passes the string to the saveState(String) overload from the parent class.
        saveState(resultToSave);

    }


    @Override
    public void sendCheckResult(LEQuizz Sender) {
        // Unchecked items are ignored: success counts checked correct answers and the total counts
        // all checked ones, so 2 right and 1 wrong checked report (2, 3).
        int success = 0;
        int failure = 0;
        List<String> correctAnswers = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();

        for (Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
            AveActionBindImageToCheckbox aveAct = aveAction.getValue();

            if ((aveAct.isCheck()) && (correctAnswers.contains(aveAct.getAnswer()))) {
                success++;
            } else if ((aveAct.isCheck()) && (!correctAnswers.contains(aveAct.getAnswer()))) {
                failure++;
            }
        }


        Sender.setCheckResult(success, success + failure);
    }

    /**
     * Joins the answer texts of checked items with commas in map order, and an empty text becomes
     * NoName plus the item's 1-based position. Example: choices A, empty and C with the last two
     * checked give "NoName2,C".
     */
    public String createTincanResponse() {
        String res = "";
        int count = 1;
        for (Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
            AveActionBindImageToCheckbox aveAct = aveAction.getValue();
            String answer = aveAct.getAnswer();
            boolean checked = aveAct.isCheck();
            count++;
            if (checked) {
                if (!TextUtils.isEmpty(res)) {
                    res += ",";
                }
                if (!TextUtils.isEmpty(answer)) {
                    res += answer;
                } else {
                    res += "NoName" + (count - 1);
                }

            }
        }

        return res;

    }

    @Override
    public void sendScoreToSubmit(LEQuizz Sender) {
        QuizSubmitResult res = new QuizSubmitResult();
        // getTotalScore must run before _isCorrect is read on the next line, since it recomputes
        // that flag.
        res.setScore(getTotalScore());
        res.setIsCorrect(_isCorrect);
        res.setRequireScore(true);
        res.setQuestion(_LEElementQuiz.getLayoutElementDescription().getQuestion());
        res.setDisplayName(_LEElementQuiz.getLayoutElementDescription().getDisplayName());


        res.setMaxScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMaxScore());
        res.setMinScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMinScore());
        res.setResultsNames(createTincanResponse());
        res.setObjectId(_LEElementQuiz.createElementIdentifier());

        // Completed when at least one item is checked, because createTincanResponse emits text for
        // every checked item.
        if (!TextUtils.isEmpty(res.getResultsNames())) {
            res.setIsCompleted(true);
        } else {
            res.setIsCompleted(false);
        }
        res.setInteractionPattern(buildInteractionPattern(_LEElementQuiz.getLayoutElementDescription().getElementType()));

        Sender.addScoreToSubmit(res);

    }

    @Override
    public void executeGenAction() {
        // Builds one action per layout element id. Id i takes _answers.get(i) and the score stored
        // under that id, so the choices list must be at least as long as the id list.
        Map<String, Double> scores = _LEElementQuiz.getLayoutElementDescription().getScores();

        _allAnswersId = _LEElementQuiz.getLayoutElementDescription().getLayoutElementIds();


        for (int i = 0; i < _allAnswersId.size(); i++) {
            AveActionBindImageToCheckbox aveSpecificAction = new AveActionBindImageToCheckbox();
            aveSpecificAction.setTriggerType(AveActionDescription.TriggerType.Click);
            aveSpecificAction.setContentId(_allAnswersId.get(i));
            aveSpecificAction.setCheckboxId(_LEElementQuiz.getElementQuizId());
            // Single-answer mode preselects the first item and seeds _checkAnswersId, which
            // updateCheck reads at index 0.
            if (_oneAnswerOnly && i == 0) {
                aveSpecificAction.setHasToBeChecked(true);
                _checkAnswersId.add(_allAnswersId.get(i));
            }

            aveSpecificAction.setCheckImage(_checkButton);
            aveSpecificAction.setUncheckImage(_uncheckButton);

            aveSpecificAction.setAnswer(_answers.get(i));
            aveSpecificAction.setScore(scores.get(_allAnswersId.get(i)));
            _leImageButtonsListeners.put(aveSpecificAction.getContentID(), aveSpecificAction);

            _LEElementQuiz.performOnAveAction(aveSpecificAction);
        }


        // Reapplies any saved selection and the stop-edition flag to the actions just created.
        if (_autoSave) {
            restoreState();
        }

        if (_stopEdition) {
            stopEdition(_stopEdition);
        }
    }

    /**
     * Single-answer: checking a different item replaces the stored id, then marks the previous
     * item updated and acts on it; unchecking, or checking the stored item again, changes nothing.
     * Multi-answer: the id is added on check and removed on uncheck.
     */
    public void updateCheck(String itemCheckId, boolean isCheck) {

        if (_oneAnswerOnly && (isCheck)) {
            String lastItemCheck = _checkAnswersId.get(0);
            if (!lastItemCheck.equals(itemCheckId)) {
                _checkAnswersId.clear();
                _checkAnswersId.add(itemCheckId);
                _leImageButtonsListeners.get(lastItemCheck).setIsUpdated(true);
                _LEElementQuiz.performOnAveAction(_leImageButtonsListeners.get(lastItemCheck));
            }
        } else if ((!_oneAnswerOnly) && isCheck) {
            _checkAnswersId.add(itemCheckId);
        } else if ((!_oneAnswerOnly) && (!isCheck)) {
            _checkAnswersId.remove(itemCheckId);
        }
    }

    /**
     * @param itemId
     * @return false when the item is the checked one of a single-answer quiz
     */
    public boolean canBeUncheck(String itemId) {
        // Example: in single-answer mode with b stored, canBeUncheck(b) is false and
        // canBeUncheck(a) is true; in multi-answer mode it is always true.
        return !(_checkAnswersId.contains(itemId) && _oneAnswerOnly);
    }

    /**
     * Stores the flag and copies it to every current action, so it has to be applied again after
     * new actions are created.
     */
    private void stopEdition(boolean stopEdition) {
        _stopEdition = stopEdition;
        for (Entry<String, AveActionBindImageToCheckbox> action : _leImageButtonsListeners.entrySet()) {
            action.getValue().setStopEdition(stopEdition);
        }
    }
}
