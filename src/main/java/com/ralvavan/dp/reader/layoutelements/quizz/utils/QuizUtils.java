/*
 * Stores and restores per-user quiz progress through the LEPersistance store. Each value sits
 * under the quiz id and a key built from a fixed prefix, an underscore and the current user key. A
 * single shared instance also records when the reader closes, so that mustAutoLoadQuiz can compare
 * that time with a quiz's last auto-save time. Element answers are kept in two slots, one written
 * on every save and one only on a click save. A one-time dialog lists any missing learning record
 * store or student details.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;

public class QuizUtils {

    private static QuizUtils _instance = null;
    private static final String QUIZ_SEPARATOR = "_";
    /**
     * Entry id under which the reader close time is stored, kept apart from the quiz ids.
     */
    private static final String QUIZ_UTILS_ID = "quizUtilsID";

    private static final String QUIZ_ATTEMPTS_KEY = "quizAttemptsKey";
    private static final String QUIZ_REMAINING_TRIES_KEY = "quizRemainingTriesKey";

    private static final String QUIZ_CLOSE_TIME_KEY = "quizCloseTimeKey";
    private static final String QUIZ_AUTO_SAVE_TIME_KEY = "quizAutoSaveTimeKey";

    private static final String QUIZ_AUTO_SAVE_KEY = "quizAutoSaveKey";
    private static final String QUIZ_SAVE_KEY = "quizSaveKey";

    private String _userPersistanceKey;
    private Context _context;
    /**
     * Set on the first call to showPopupMissingLRSInfo with non-null data, so the dialog is
     * offered at most once per instance.
     */
    private boolean _hasAlertForMissingLRSInfo = false;

    private QuizUtils(Context context){
        _context = context;
    }

    /**
     * The context from the first call is kept until releaseInstance, and contexts passed by later
     * callers are ignored.
     */
    public static QuizUtils getInstance(Context context) {
        if (_instance == null) {
            _instance = new QuizUtils(context);
        }
        return _instance;
    }

    public static void releaseInstance() {
        if(_instance != null) {
            // Records the close time before dropping the instance; mustAutoLoadQuiz later compares
            // this time with auto-save times.
            _instance.saveReaderCloseTime();
            _instance = null;
        }
    }

    public void showPopupMissingLRSInfo(QuizzConnectionData quizzConnectionData) {
        if(quizzConnectionData == null || _hasAlertForMissingLRSInfo) {
            return;
        }

        // Set before the checks, so a call where nothing is missing still prevents any later
        // dialog.
        _hasAlertForMissingLRSInfo = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(_context);
        boolean showAlert = false;

        String LRSEndPoint = quizzConnectionData.getEndPoint();
        String LRSPassword = quizzConnectionData.getPassword();
        String LRSUserName = quizzConnectionData.getUserName();
        String studentEmail = quizzConnectionData.getActorMail();
        String studentName = quizzConnectionData.getActorName();

        String errorPopupMessage = "";
        // Each empty field adds a new line with a dash and its label, so the message stays empty
        // when all five values are present.
        errorPopupMessage += (TextUtils.isEmpty(LRSEndPoint) ? "\n - " +_context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_endpoint) : "" );
        errorPopupMessage += (TextUtils.isEmpty(LRSUserName) ? "\n - " +_context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_username) : "" );
        errorPopupMessage += (TextUtils.isEmpty(LRSPassword) ? "\n - " +_context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_password) : "" );

        errorPopupMessage += TextUtils.isEmpty(studentName) ? "\n - " +_context.getResources().getString(R.string.afdpreaderengine_lequiz_student_name) : "";
        errorPopupMessage += TextUtils.isEmpty(studentEmail) ? "\n - " +_context.getResources().getString(R.string.afdpreaderengine_lequiz_student_email) : "";

        if (!TextUtils.isEmpty(errorPopupMessage)) {
            showAlert = true;
            // The heading text is put in front of the list only when something is missing.
            errorPopupMessage = _context.getResources().getString(R.string.afdpreaderengine_lequiz_missing_informations) + errorPopupMessage;
            alert.setTitle(_context.getResources().getString(R.string.afdpreaderengine_lequiz_missing_informations_title));
            alert.setMessage(errorPopupMessage);
            alert.setPositiveButton(_context.getResources().getString(R.string.playerscreen_dialog_button_ok), null);
        }

        if(showAlert) {
            alert.create().show();
        }
    }

    public void setUserPersistanceKey(String userPersistanceKey) {
        _userPersistanceKey = userPersistanceKey;
    }

    public String getUserPersistanceKey() {
        // An empty or unset key falls back to "unknown", so all users without a key share the same
        // entries.
        return TextUtils.isEmpty(_userPersistanceKey) ? "unknown" : _userPersistanceKey;
    }

    public void saveQuiz(String quizID, QuizAttemptType attemptType, int remainingTries) {
        // The attempt type is stored as its integer code, which loadAttemptType reads back.
        LEPersistance.getInstance().addLEEntry(quizID, QUIZ_ATTEMPTS_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), attemptType.getAttemptType());
        LEPersistance.getInstance().addLEEntry(quizID, QUIZ_REMAINING_TRIES_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), remainingTries);
    }

    public void autoSaveQuiz(String quizID) {
        // Only the time is stored here; saveElementQuiz writes the answers themselves.
        LEPersistance.getInstance().addLEEntry(quizID, QUIZ_AUTO_SAVE_TIME_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), getSaveTimestamp());

    }

    /**
     * Both times are millisecond strings, and a missing value reads as -1. For example, a close
     * time of 1000 with an auto-save of 2000 gives true, and an auto-save with no recorded close
     * also gives true. With neither recorded the result is false, since -1 is not less than -1.
     */
    public boolean mustAutoLoadQuiz(String quizID) {
        String readerCloseTimeStamp = LEPersistance.getInstance().getLEEntry(QUIZ_UTILS_ID, QUIZ_CLOSE_TIME_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), "-1");
        long readerCloseTime = Long.parseLong(readerCloseTimeStamp);

        String quizAutoSaveTimeStamp = LEPersistance.getInstance().getLEEntry(quizID, QUIZ_AUTO_SAVE_TIME_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), "-1");
        long quizAutoSaveTime = Long.parseLong(quizAutoSaveTimeStamp);

        return readerCloseTime < quizAutoSaveTime;
    }

    public QuizAttemptType loadAttemptType(String quizID) {
        // With nothing stored, the -1 default gives UNKNOW.
        return QuizAttemptType.fromInt(LEPersistance.getInstance().getLEEntry(quizID, QUIZ_ATTEMPTS_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), -1));
    }

    public int getRemainingTries(String quizID, int maxAttempt) {
        // maxAttempt is returned when no count is stored for this user.
        return LEPersistance.getInstance().getLEEntry(quizID, QUIZ_REMAINING_TRIES_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), maxAttempt);
    }

    public void saveElementQuiz(String LEQuizID, String result, boolean isASaveOnClick) {
        // A click save writes both the click slot and the auto-save slot, while any other save
        // updates only the auto-save slot.
        if(isASaveOnClick) {
            LEPersistance.getInstance().addLEEntry(LEQuizID, QUIZ_SAVE_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), result);
        }

        LEPersistance.getInstance().addLEEntry(LEQuizID, QUIZ_AUTO_SAVE_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), result);
    }

    public String loadElementQuiz(String LEQuizID, boolean isALoadOnClick) {
        String resultElement ;

        if(isALoadOnClick) {
            // Returns "" when the chosen slot holds no answers.
            resultElement = LEPersistance.getInstance().getLEEntry(LEQuizID, QUIZ_SAVE_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), "");
        } else {
            resultElement = LEPersistance.getInstance().getLEEntry(LEQuizID, QUIZ_AUTO_SAVE_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), "");
        }

        return resultElement;
    }

    private String getSaveTimestamp() {
        // Wall-clock milliseconds as text, which mustAutoLoadQuiz parses back with Long.parseLong
        // before comparing.
        return Long.toString(System.currentTimeMillis());
    }

    private void saveReaderCloseTime() {
        LEPersistance.getInstance().addLEEntry(QUIZ_UTILS_ID, QUIZ_CLOSE_TIME_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), getSaveTimestamp());
    }
}
