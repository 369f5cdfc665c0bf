/*
 * Carries one quiz submission's outcome: a score with its minimum and maximum, correctness and
 * completion flags, the question, an object id, a display name, the user's answer text and a map
 * of interaction data. All fields are plain mutable state set through setters. Equality depends on
 * the display name and result names alone. toString flattens every field into one line, followed
 * by the interaction map.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class QuizSubmitResult {

    /**
     * Starts true, so a result counts as correct until setIsCorrect(false) is called.
     */
    private boolean _isCorrect = true;
    private boolean _isCompleted;

    private double _score = 0;
    private double _minScore = 0;
    private double _maxScore = 0;

    private String _question;
    private String _objectId;

    private String _displayName = null;


    /**
     * The user's answer text, printed as UserResult by toString and compared in equals.
     */
    private String _resultsNames = null;
    private boolean _requireScore = false;

    /**
     * Returns the field itself, so changes a caller makes to the map show in this object.
     */
    public Map<String, Object> getInteractionPattern() {
        return _interactionPattern;
    }

    /**
     * Replaces the default empty map with the given reference.
     */
    public void setInteractionPattern(Map<String, Object> interactionPattern) {
        this._interactionPattern = interactionPattern;
    }

    /**
     * Starts as an empty HashMap, so an untouched result prints {} after "Tincan : ".
     */
    private Map<String, Object> _interactionPattern = new HashMap<>();

    public double getScore() {
        return _score;
    }

    public void setScore(double result) {
        _score = result;
    }

    public double getMinScore() {
        return _minScore;
    }

    public void setMinScore(double minScore) {
        _minScore = minScore;
    }

    public double getMaxScore() {
        return _maxScore;
    }

    public void setMaxScore(double maxScore) {
        _maxScore = maxScore;
    }

    public boolean isCorrect() {
        return _isCorrect;
    }

    public void setIsCorrect(boolean isCorrect) {
        _isCorrect = isCorrect;
    }

    public boolean isCompleted() {
        return _isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        _isCompleted = isCompleted;
    }

    public String getQuestion() {
        return _question;
    }

    public void setQuestion(String question) {
        _question = question;
    }

    public String getObjectId() {
        return _objectId;
    }

    public void setObjectId(String elementId) {
        _objectId = elementId;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getResultsNames() {
        return _resultsNames;
    }

    public void setResultsNames(String resultsNames) {
        _resultsNames = resultsNames;
    }

    public boolean requireScore() {
        return _requireScore;
    }

    public void setRequireScore(boolean requireScore) {
        _requireScore = requireScore;
    }

    @Override
    public boolean equals(Object o) {
        // Score, flags, question, id and the interaction map take no part, so two results with
        // different scores can be equal.
        boolean isEqual = false;
        if (o instanceof QuizSubmitResult) {
            QuizSubmitResult result = (QuizSubmitResult) o;

            boolean displayNameEquals = false;
            // Null and "" count as the same empty name; otherwise both names must be non-empty
            // with identical characters. For example, null and "" are equal, but "A" and "" are
            // not.
            if ((!TextUtils.isEmpty(_displayName) && !TextUtils.isEmpty(result._displayName) && _displayName.contentEquals(result._displayName)) ||
                    (TextUtils.isEmpty(_displayName) && TextUtils.isEmpty(result._displayName))) {
                displayNameEquals = true;
            }

            boolean resultNamesEquals = false;
            if ((!TextUtils.isEmpty(_resultsNames) && !TextUtils.isEmpty(result._resultsNames) && _resultsNames.contentEquals(result._resultsNames)) ||
                    (TextUtils.isEmpty(_resultsNames) && TextUtils.isEmpty(result._resultsNames))) {
                resultNamesEquals = true;
            }

            // Both name fields must match for the two results to be equal.
            isEqual = displayNameEquals && resultNamesEquals;
        }

        return isEqual;
    }

    @Override
    public String toString() {
        // UserResult shows the result names and ID shows the object id, and the interaction map
        // follows on a new line after "Tincan : ".
        return "Result=" + getScore() + ", isCorrect=" + isCorrect() +
                ", Question=" + getQuestion() + ", DisplayName=" + getDisplayName() +
                ", MaxScore=" + getMaxScore() + ", MinScore=" + getMinScore() + ", UserResult=" +
                getResultsNames() + ", ID=" + getObjectId() + ", isCompleted=" + isCompleted()+", \n" +
                "Tincan : "+ getInteractionPattern().toString();
    }
}
