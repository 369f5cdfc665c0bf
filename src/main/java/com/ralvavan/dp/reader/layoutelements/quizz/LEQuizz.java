/*
 * Runs a quiz layout element that groups child layout elements. It forwards generic actions (save,
 * load, show, reset, check, score collection) to every child by content id, gathers what the
 * children report into shared lists, and turns that into a result popup or a scored submission.
 * The lifecycle sets the order: onPreload reads the description and the stored attempt state,
 * onLoad numbers the children, onStart locks editing when no attempts remain, shows the remaining
 * attempts and auto-loads answers, and onUnload/onDestroy auto-save. A submission scales the child
 * scores, updates the attempt state, sends request maps to a quiz listener, stores the state and
 * runs end actions.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizAnswerResult;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizAttemptType;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizSubmitResult;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizUtils;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both a layout element and a generic action executor, so quiz-level actions arrive here
 * and are fanned out to the children listed in the description.
 */
public class LEQuizz extends LayoutElement<LEQuizzDescription> implements IGenActionExecutor<Map<String, String>> {

    // debug only
    private static final boolean QUIZ_DEBUG = false;
    private static final boolean QUIZ_DEBUG_NO_SEND_TO_TINCAN = false;

    public static final int DEFAULT_ANIMATION_DURATION = 1000;

    /**
     * Incoming actions are matched on getActionName against these names; elementQuizIdentifier is
     * also used as the type id of the numbering actions.
     */
    public static final String GEN_ACTION_TYPE_SUBMIT = "submit";
    public static final String GEN_ACTION_TYPE_CHECK = "check";
    public static final String GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER = "elementQuizIdentifier";
    public static final String GEN_ACTION_TYPE_SAVE = "save";
    public static final String GEN_ACTION_TYPE_AUTO_SAVE = "autoSave";
    public static final String GEN_ACTION_TYPE_AUTO_LOAD = "autoLoad";
    public static final String GEN_ACTION_TYPE_LOAD = "load";
    public static final String GEN_ACTION_TYPE_SHOW = "show";
    public static final String GEN_ACTION_TYPE_RESET_SELECTION = "resetSelection";
    public static final String GEN_ACTION_TYPE_RESET = "reset";
    public static final String GEN_ACTION_TYPE_GETSCORE = "getScore";
    public static final String GEN_ACTION_TYPE_STOP_EDITION = "stopEdition";

    /**
     * Shared per context through getInstance; it holds the stored attempt type, remaining tries
     * and auto-load flag per quiz id, under the user key set in initProperties.
     */
    private QuizUtils _quizUtils;

    // will be set when the getScore action is triggered and that all the scores are get
    private List<QuizSubmitResult> _scoreToSubmit;

    // will be set when the check action is triggered, and cleanup before this is done
    private List<QuizAnswerResult> _answersResult;

    private String _userMail;
    private String _quizID;
    private List<String> _LEChildIDs;
    private List<String> _attemptBoxes;
    private int _maxScore;
    private int _passScore;
    private int _maxAttempts;
    private String _activityName;
    private String _activityDescription;
    private String _activityID;
    public int _numberOfElements = 0;
    private QuizAttemptType _attemptType;
    /**
     * Holds -1 for an infinite quiz and 0 once no attempts remain; otherwise it comes from
     * QuizUtils and drops by one for each counted submission.
     */
    private int _remainingTries;
    /**
     * Set only in loadAttemptAndRemainingTries when the stored type is NO_MORE; onStart then locks
     * the children.
     */
    private boolean _stopEdition = false;
    /**
     * A load action sets this before it triggers the reset button's actions, so the next reset
     * action received is not forwarded to the children; that reset then clears the flag.
     */
    boolean _resetForLoad = false;

    /**
     * Submissions go out only when this listener is a QuizzWebServerControllerListener; a null
     * listener from the settings leaves the previous value in place.
     */
    private WebServerControllerListener _webServerControllerListener;

    /**
     * Converted to pixels once, at construction; the popup uses it as vertical spacing and doubles
     * it for the side margins.
     */
    private int _popupMargin = Pixels.convertDipsToPixels(10);
    // Popup used to show result of check
    private PopupWindow _checkPopup;
    
    /**
     * The element and the actions that a load action replays on it; setResetButtonID must have set
     * this before any load action arrives.
     */
    private Pair<LayoutElement, List<AveActionDescription>> _resetButtonID;

    /**
     * The two result lists are created once here and cleared at the start of each check or submit
     * round, never replaced.
     */
    public LEQuizz(Context context) {
        super(context);
        _quizUtils = QuizUtils.getInstance(getContext());

        _scoreToSubmit = new ArrayList<>();
        _answersResult = new ArrayList<>();
    }

    /**
     * Every quiz setting is read from the description here, so this must run before the child ids,
     * attempt boxes or quiz id are used. Setting the persistence key to the actor mail keeps the
     * stored attempt state per user.
     */
    private void initProperties() {
        _userMail = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData().getActorMail();
        _quizID = getLayoutElementDescription().getID();
        _LEChildIDs = getLayoutElementDescription().getLayoutElementIds();
        _attemptBoxes = getLayoutElementDescription().getAttemptBoxesList();
        _maxScore = getLayoutElementDescription().getMaxScore();
        _passScore = getLayoutElementDescription().getPassScore();
        _maxAttempts = getLayoutElementDescription().getMaxAttempt();

        _activityID = getLayoutElementDescription().getActivityId();
        _activityName = getLayoutElementDescription().getActivityName();
        _activityDescription = getLayoutElementDescription().getActivityDescription();

        _quizUtils.setUserPersistanceKey(_userMail);
    }

    @Override
    public void onPreload() {
        // Properties come first because loading the attempt state needs _quizID.
        initProperties();
        
        loadAttemptAndRemainingTries();
    }

    @Override
    public void onLoad() {
        setElementChildrenIdentifier();
    }

    @Override
    public void onStart() {
        // Children are locked at start when the quiz was already closed in a previous session.
        if(_stopEdition){
            stopChildrenEdition();
        }

        displayNumberOfAttempt();
        _quizUtils.showPopupMissingLRSInfo(getLayoutElementDescription().getReaderSettings().getQuizzConnectionData());

        // get all the elements
        loadQuiz();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUnload() {
        // Unload and destroy both auto-save, so answers persist whichever path tears the element
        // down.
        saveQuiz();
    }

    @Override
    public void onDestroy() {
        saveQuiz();

        // Dismissing the check popup keeps it from outliving the element.
        if (_checkPopup != null) {
            _checkPopup.dismiss();
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // Quizz is not interested by any event
        return null;
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);

        if(getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() != null) {
            _webServerControllerListener = getLayoutElementDescription().getReaderSettings().getWebServerControllerListener();
        }
    }

    // utils methods ---------------------------------------------------------------------------------------------------------------------------

    /*
     * Forwards a copy of the action to every child layout element of the quiz.
     */
    private void transfertAveAction(AveGenAction genericAction){
        // Each child gets its own copy made through the copy constructor, so its content id can be
        // set without changing the shared original. With no child ids, an empty list is passed on.
        List<AveActionDescription> actionToExecute = new ArrayList<>();

        for(String currentLayoutElementId : _LEChildIDs){
            AveGenAction current = new AveGenAction(genericAction);
            current.setContentId(currentLayoutElementId);
            actionToExecute.add(current);
        }
        performOnAveActions(actionToExecute);
    }

    private void setElementChildrenIdentifier(){
        // The number sent to each child is its zero-based position in _LEChildIDs; the third child
        // id gets number 2.
        int count = 0;
        for(String currentLayoutElementId : _LEChildIDs){
            AveGenAction current = new AveGenAction("elementQuizIdentifier");
            current.setContentId(currentLayoutElementId);
            current.setTypeId(GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER);
            current.setActionXml("<action typeId=\""+GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER+"\" name=\""+GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER+"\"><actionData number=\"" + count + "\"/></action>");
            performOnAveAction(current);
            count++;
        }
    }

    // iGeneric Actions methods  --------------------------------------------------------------------------------------------------------

    @Override
    public void executeGenAction(AveGenAction genericAction) {
        // Save, autoSave, show, resetSelection and autoLoad go to the children unchanged; names
        // not matched here are ignored.
        if(genericAction.getActionName().equals(GEN_ACTION_TYPE_SAVE)){
            transfertAveAction(genericAction);
        }
        else if(genericAction.getActionName().equals(GEN_ACTION_TYPE_AUTO_SAVE)){
            transfertAveAction(genericAction);
        }
        else if(genericAction.getActionName().equals(GEN_ACTION_TYPE_SHOW)){
            transfertAveAction(genericAction);
        }
        else if(genericAction.getActionName().equals(GEN_ACTION_TYPE_RESET_SELECTION)){
            transfertAveAction(genericAction);
        }
        else if(genericAction.getActionName().equals(GEN_ACTION_TYPE_RESET)){
            // A reset that comes from a load's reset-button replay is swallowed, so the children
            // are not reset on top of the load that follows.
            if(!_resetForLoad) {
                transfertAveAction(genericAction);
            }
            _resetForLoad = false;
        }
        else if(genericAction.getActionName().equals(GEN_ACTION_TYPE_LOAD)){
            // The flag is set before the reset button's actions run, so the reset they produce
            // sees it.
            _resetForLoad = true;
            _resetButtonID.first.performOnAveActions(_resetButtonID.second);
            transfertAveAction(genericAction);
        }
        else if(genericAction.getActionName().equals(GEN_ACTION_TYPE_AUTO_LOAD)){
            transfertAveAction(genericAction);
        }
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> actionData) {
    }

    /**
     * Check and submit need the sender view or a gathering round, so they are handled here; every
     * other name goes to the single-argument overload.
     */
    @Override
    public void executeGenAction(View sender, AveGenAction genericAction) {
        if(genericAction.getActionName().equals(GEN_ACTION_TYPE_CHECK)){
            // initialise the list
            _answersResult.clear();

            // the children report their results through setCheckResult
            transfertAveAction(genericAction);

            int nbOfCorrectAnswers = 0;
            int nbOfQuestions = 0;

            for(QuizAnswerResult currentResult : _answersResult){
                if(currentResult != null) {
                    nbOfCorrectAnswers += currentResult.getCorrectAnswers();
                    nbOfQuestions += currentResult.getNbOfQuestions();
                }
            }

            // build popup and print it
            if (_checkPopup != null) {
                _checkPopup.dismiss();
            }
            // The percentage truncates: 3 correct of 4 gives 0.75 * 100 = 75, and 2 of 3 gives 66.
            // Math.max makes the divisor 1 when there are no questions, so 0 of 0 shows 0%. The
            // incorrect count is questions minus correct.
            _checkPopup = buildPopupResult(nbOfCorrectAnswers, nbOfQuestions - nbOfCorrectAnswers, (int)(((float)(nbOfCorrectAnswers) / (float)(Math.max(nbOfQuestions, 1))) * 100));
            int pWidth = _checkPopup.getContentView().getMeasuredWidth();
            int pHeight = _checkPopup.getContentView().getMeasuredHeight();
            int vHeight = sender.getHeight();

            int location[] = new int[2];
            sender.getLocationOnScreen(location);

            // Places the popup just below the sender, shifted left by a quarter of the popup's
            // measured width.
            _checkPopup.showAtLocation(sender, Gravity.NO_GRAVITY, location[0] - pWidth/4, location[1] + vHeight);
        }
        else if(genericAction.getActionName().equals(GEN_ACTION_TYPE_SUBMIT)){
            // initialise the list
            _scoreToSubmit.clear();

            // Children answer the getScore action through addScoreToSubmit. The list is submitted
            // as soon as the forward returns, so only scores added during that call are included.
            AveGenAction getScoreAction = new AveGenAction("getScore");
            transfertAveAction(getScoreAction);

            submitEducationScoreController(_scoreToSubmit);
        }
        else{
            executeGenAction(genericAction);
        }
    }

    // logic actions ----------------------------------------------------------------------------------------------------------------------------

    private void loadAttemptAndRemainingTries(){
        // Stored INFINITE, or UNKNOW with a maximum of 0 or less, gives an infinite quiz with -1
        // tries. Stored NO_MORE locks editing with 0 tries. Otherwise UNKNOW means FIRST and any
        // other value means NOT_FIRST, and the remaining tries come from QuizUtils using the
        // described maximum.
        int maxAttemptsRetrieved = _layoutElementDescription.getMaxAttempt();
        QuizAttemptType attemptType = _quizUtils.loadAttemptType(_quizID);

        if(attemptType == QuizAttemptType.INFINITE || (attemptType == QuizAttemptType.UNKNOW && (maxAttemptsRetrieved <= 0))){
            // This is an infinite quiz, set the remaining try to -1
            _attemptType = QuizAttemptType.INFINITE;
            _remainingTries = -1;
        }
        else if(attemptType == QuizAttemptType.NO_MORE){
            _attemptType = QuizAttemptType.NO_MORE;
            _stopEdition = true;
            _remainingTries = 0;
        }
        else{
            if(attemptType == QuizAttemptType.UNKNOW){
                _attemptType = QuizAttemptType.FIRST;
            }
            else{
                _attemptType = QuizAttemptType.NOT_FIRST;
            }

            _remainingTries = _quizUtils.getRemainingTries(_quizID, maxAttemptsRetrieved);
        }
    }

    private void loadQuiz(){
        boolean mustAutoLoadQuiz = _quizUtils.mustAutoLoadQuiz(_quizID);

        // Answers are auto-loaded when QuizUtils flags the quiz or the description marks it as
        // auto-saved.
        if(mustAutoLoadQuiz || _layoutElementDescription.isAutoSaved()) { // must I load the quiz ?
            AveGenAction autoLoadAction = new AveGenAction(GEN_ACTION_TYPE_AUTO_LOAD);
            transfertAveAction(autoLoadAction);
        }
    }

    private void saveQuiz(){
        // Children save their answers first, then QuizUtils records the quiz as auto-saved.
        AveGenAction autoLoadAction = new AveGenAction(GEN_ACTION_TYPE_AUTO_SAVE);
        transfertAveAction(autoLoadAction);

        _quizUtils.autoSaveQuiz(_quizID);
    }

    // control action on quiz --------------------------------------------------------------------------------------------------------------


    public void setResetButtonID(Pair<LayoutElement, List<AveActionDescription>> resetButtonID) {
        this._resetButtonID = resetButtonID;
    }

    /**
     * The popup takes no focus or touches, so it does not block the page. It shows three lines:
     * percentage, correct count and incorrect count, and only the last line has a bottom margin.
     */
    private PopupWindow buildPopupResult(int correctAnswer, int incorrectAnswer, int percentResult){
        final PopupWindow popupFolder = new PopupWindow(getContext());
        popupFolder.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.afdpreaderengine_popup_background));
        popupFolder.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupFolder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupFolder.setOutsideTouchable(true);
        popupFolder.setFocusable(false);
        popupFolder.setTouchable(false);

        LinearLayout rootLayout= new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listViewParams.setMargins(2*_popupMargin, _popupMargin, 2*_popupMargin, 0);

        LinearLayout.LayoutParams listViewLastItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listViewLastItemParams.setMargins(2*_popupMargin, _popupMargin, 2*_popupMargin, _popupMargin);

        TextView purcentCorrectAnswer = new TextView(getContext());
        purcentCorrectAnswer.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_percentresult, percentResult));
        purcentCorrectAnswer.setTextColor(Color.BLACK);

        TextView correctAnswerView = new TextView(getContext());
        correctAnswerView.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_correctanswers, correctAnswer));
        correctAnswerView.setTextColor(Color.BLACK);

        TextView incorrectAnswerView = new TextView(getContext());
        incorrectAnswerView.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_incorrectanswers, incorrectAnswer));
        incorrectAnswerView.setTextColor(Color.BLACK);

        rootLayout.addView(purcentCorrectAnswer, listViewParams);
        rootLayout.addView(correctAnswerView, listViewParams);
        rootLayout.addView(incorrectAnswerView, listViewLastItemParams);

        popupFolder.setContentView(rootLayout);
        return popupFolder;
    }

    /**
     * contains uses equals, so a result equal to one already recorded is not added twice during
     * the same check round.
     */
    public void setCheckResult(int correctAnswer, int nbOfQuestion){
        QuizAnswerResult answer = new QuizAnswerResult(correctAnswer, nbOfQuestion);
        if(!_answersResult.contains(answer)){
            _answersResult.add(answer);
        }
    }

    /**
     * Every attempt box gets a setText action: the infinite-attempts string when the type is null
     * or INFINITE, otherwise the remaining count, inserted into the action XML as it is.
     */
    private void displayNumberOfAttempt(){
        for(String attemptBoxId : _attemptBoxes) {

            String attemptToDisplay = getContext().getResources().getString(R.string.afdpreaderengine_lequiz_infinite_attempts);

            if (_attemptType != null && _attemptType != QuizAttemptType.INFINITE) {
                attemptToDisplay = Integer.toString(_remainingTries);
            }

            AveGenAction setTextAction = new AveGenAction("setText");
            setTextAction.setTypeId("setText");
            setTextAction.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + attemptToDisplay + "\"/></action>");

            setTextAction.setContentId(attemptBoxId);
            performOnAveAction(setTextAction);
        }
    }

    private void stopChildrenEdition(){
        AveGenAction stopAction = new AveGenAction(GEN_ACTION_TYPE_STOP_EDITION);
        transfertAveAction(stopAction);
    }


    // Education methods------------------------------------------------------------------------------------------------------------------------

    public enum QuizzSubmitRequestType{startSubmit, scoreSubmit, endSubmit}

    /**
     * Called by children during the getScore round started by a submit action.
     */
    public void addScoreToSubmit(QuizSubmitResult scores){
        _scoreToSubmit.add(scores);
    }

    /**
     * Scales each scored question so the scaled maxima add up to the quiz maximum. For example, a
     * quiz max of 10 with scored questions of max 4 and 1 gives realMaxScore 5 and a ratio of 2.
     * Scores of 3 and 1 then give 8, which passes a pass score of 6.
     */
    public void submitEducationScoreController(List<QuizSubmitResult> scores){
        // scores of the questions are scaled so that they sum up to the quiz max score
        int maxScore = _maxScore;
        double userScore = 0.0f;
        double realMaxScore = 0.0f;
        double minScore = 0.0f;
        boolean requireScore = false;

        // step 1 find a ratio
        for(QuizSubmitResult currentScore :  scores){
            if(currentScore.requireScore()){
                realMaxScore += currentScore.getMaxScore();
            }
        }

        // maxScore is an int, but realMaxScore is a double, so this is floating-point division.
        double onePointRatio = maxScore / realMaxScore;

        // step 2 compute the score of each question and the score of the quiz
        for(QuizSubmitResult currentScore : scores){
            if(currentScore.requireScore()){
                requireScore = true;
                // Questions that do not require a score add nothing to the minimum or to the user
                // score.
                if(currentScore.requireScore()){
                    minScore += currentScore.getMinScore() * onePointRatio;
                    userScore += currentScore.getScore() * onePointRatio;
                }
            }
        }

        // Keeps the reported minimum at 0 or below: a scaled sum of 2 becomes 0, while -3 stays
        // -3.
        minScore = Math.min(0.0, minScore);

        // generate the quizzResult
        QuizSubmitResult quizzResult = new QuizSubmitResult();

        quizzResult.setMaxScore(Math.max(0, _maxScore));
        quizzResult.setMinScore(minScore);
        quizzResult.setRequireScore(requireScore);

        // step 3 determine is the user succeed to complete the quiz.
        boolean achieveQuiz = userScore >= _passScore;

        // Nothing is sent, stored or run when the quiz is closed, or when a finite quiz fails with
        // no tries left.
        if(_attemptType == QuizAttemptType.NO_MORE || (!achieveQuiz && _remainingTries <= 0 && _attemptType != QuizAttemptType.INFINITE)){
            // don't send anything if there are no more tries
        }
        else{
            if(_attemptType != QuizAttemptType.INFINITE){
                // With one try left, a failed attempt drops the count to 0 and closes the quiz. A
                // pass always closes it, whatever tries remain.
                --_remainingTries;

                if(_remainingTries <= 0 || achieveQuiz){
                    _attemptType = QuizAttemptType.NO_MORE;
                }
                else{
                    _attemptType = QuizAttemptType.NOT_FIRST;
                }
            }

            // When no question requires a score, the attempt is reported as correct and completed
            // with a score of 0.
            if(requireScore){
                quizzResult.setIsCorrect(achieveQuiz);
                quizzResult.setScore(userScore);
                quizzResult.setIsCompleted(achieveQuiz || _attemptType == QuizAttemptType.NO_MORE);
            }
            else{
                quizzResult.setIsCorrect(true);
                quizzResult.setScore(0.0f);
                quizzResult.setIsCompleted(true);
            }

            // send request
            if(_webServerControllerListener != null && _webServerControllerListener instanceof QuizzWebServerControllerListener){
                ((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(QuizzSubmitRequestType.startSubmit, null));
                for(QuizSubmitResult currentScore :  scores){
                    ((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(QuizzSubmitRequestType.scoreSubmit, currentScore));
                }
                ((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(QuizzSubmitRequestType.endSubmit, quizzResult));
            }

            // stop the edition if needed
            if(achieveQuiz || _attemptType == QuizAttemptType.NO_MORE){
                _attemptType = QuizAttemptType.NO_MORE;

                stopChildrenEdition();
            }

            displayNumberOfAttempt();
            // The updated type and remaining tries are stored, so the next preload starts from
            // them.
            _quizUtils.saveQuiz(_quizID, _attemptType, _remainingTries);

            performEndActions(achieveQuiz);
        }
    }

    /**
     * Only called after a submission has updated the attempt type, which by then is NOT_FIRST,
     * INFINITE or NO_MORE. So a failed try with attempts left, or on an infinite quiz, runs
     * badTryActions, and failActions run only when the final attempt failed.
     */
    private void performEndActions(boolean hasAchievedQuiz) {
        String actionName = "";
        if (hasAchievedQuiz) {
            actionName = "successActions";
        } else {
            if ((_attemptType == QuizAttemptType.NOT_FIRST) || (_attemptType == QuizAttemptType.INFINITE)) {
                actionName = "badTryActions";
            } else {
                actionName = "failActions";
            }
        }
        if (!TextUtils.isEmpty(actionName)) {
            // Actions are looked up by type name on the description; a null or empty result runs
            // nothing.
            List<AveActionDescription> actionsToExecute = _layoutElementDescription.getAveActionDescriptionFromType(actionName);
            if (actionsToExecute != null && actionsToExecute.size() > 0) {
                performOnAveActions(actionsToExecute);
            }
        }

    }

    /**
     * Builds one request map. The display word is launched for start, answered for score and
     * completed for end, and it is appended to a fixed base to form the verb id. The connection
     * data, including credentials, is copied into every map, and so is a fixed grouping id.
     */
    public Map<String, Object> getMapToSubmit(QuizzSubmitRequestType type, QuizSubmitResult score){
        String display = "completed";
        String verbId = "http://adlnet.gov/expapi/verbs/";

        if(type == QuizzSubmitRequestType.startSubmit){
            display = "launched";
        }
        else if(type == QuizzSubmitRequestType.scoreSubmit){
            display = "answered";
        }

        verbId += display;
        QuizzConnectionData data = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("EDUCATION_DATAMAP_ENDPOINT", data.getEndPoint());
        resultMap.put("EDUCATION_DATAMAP_USERNAME", data.getUserName());
        resultMap.put("EDUCATION_DATAMAP_PASSWORD", data.getPassword());
        resultMap.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE", data.getAccountHomePage());
        resultMap.put("EDUCATION_DATAMAP_ACCOUNT_NAME", data.getAccountName());

        resultMap.put("EDUCATION_DATAMAP_ACTOR_NAME", data.getActorName());
        resultMap.put("EDUCATION_DATAMAP_ACTOR_MBOX", data.getActorMail());

        resultMap.put("EDUCATION_DATAMAP_GROUPING_ID", "http://lrs.example/app/com.example.reader");

        if(type == QuizzSubmitRequestType.startSubmit || type == QuizzSubmitRequestType.endSubmit){
            // Start and end requests use the activity id as it is. Score requests append the
            // question's object id, as in a1 and q2 giving a1-q2, so score must be non-null for
            // them.
            resultMap.put("EDUCATION_DATAMAP_OBJECT_ID", _activityID);
        }
        else{
            resultMap.put("EDUCATION_DATAMAP_OBJECT_ID", _activityID + "-" + score.getObjectId());
        }

        if(type == QuizzSubmitRequestType.scoreSubmit){
            // The parent id ties each answered question to the quiz activity.
            resultMap.put("EDUCATION_DATAMAP_PARENT_ID", _activityID);
        }



        if(type == QuizzSubmitRequestType.scoreSubmit){
            if(score != null) {
                resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", score.getDisplayName());
                resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", score.getQuestion());
            }
        }
        else{
            resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", _activityName);
            resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", _activityDescription);

            // Remaining and maximum tries are sent only with the end request; both read infinite
            // for an infinite quiz.
            if (type == QuizzSubmitRequestType.endSubmit) {
                if (_attemptType == QuizAttemptType.INFINITE) {
                    resultMap.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "infinite");
                    resultMap.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "infinite");
                }
                else {
                    resultMap.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", Integer.toString(_remainingTries));
                    resultMap.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", Integer.toString(_maxAttempts));
                }
            }
        }

        resultMap.put("EDUCATION_DATAMAP_VERB_ID", verbId);
        resultMap.put("EDUCATION_DATAMAP_VERB_DISPLAY", display);

        // Start requests pass a null score, so they carry no result fields; score fields are added
        // only when that result requires a score.
        if(score != null) {
            resultMap.put("EDUCATION_DATAMAP_RESULT_SUCESS", score.isCorrect());
            resultMap.put("EDUCATION_DATAMAP_RESULT_REPONSE", score.getResultsNames());
            resultMap.put("EDUCATION_DATAMAP_RESULT_COMPLETION", score.isCompleted());

            if(score.requireScore()){
                resultMap.put("EDUCATION_DATAMAP_RESULT_SCORE", score.getScore());
                resultMap.put("EDUCATION_DATAMAP_RESULT_SCORE_MIN", score.getMinScore());
                resultMap.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", score.getMaxScore());
            }

            if(type == QuizzSubmitRequestType.scoreSubmit){
                resultMap.put("EDUCATION_DATAMAP_OBJECT_INTERACTION", score.getInteractionPattern());
            }
        }

        return resultMap;
    }
}
