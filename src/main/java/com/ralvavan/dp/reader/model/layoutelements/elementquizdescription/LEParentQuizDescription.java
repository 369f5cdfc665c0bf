/*
 * Holds the state shared by the quiz descriptions: answers and scores keyed by answer id, kept in
 * insertion order. addAnswer must come before the "score" tag for that answer, because the score
 * is filed under the last added id. Subclasses override matching, default text and score bounds.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * {@link LEParentQuizDescription} contain the common information of all Quiz type.
 */
public abstract class LEParentQuizDescription implements ILEElementQuizDescription {

    //Map<answer_id, Answer>
    protected Map<String, Answer> _answers;
    protected String _elementType;
    //Map<answer_id, score>
    protected Map<String, Double> _scores;
    protected double _minScore;
    protected double _maxScore;
    /**
     * The id of the most recently added answer, used only as the key for the next score value.
     */
    private String _tmpValue;

    public LEParentQuizDescription(String type) {
        _elementType = type;
        _answers = new LinkedHashMap<String, Answer>();
        _scores = new LinkedHashMap<String, Double>();
        _minScore = 0;
        _maxScore = 0;
    }

    @Override
    public void updateValue(String tag, String value) {
        if (tag.equalsIgnoreCase("typeId")) {
            _elementType = value;
        } else if (tag.equalsIgnoreCase("score")) {
            // An empty score is skipped; a non-numeric one makes Double.valueOf throw. If no
            // answer was added yet, the score is stored under a null key.
            if (!TextUtils.isEmpty(value))
                _scores.put(_tmpValue , Double.valueOf(value));
        }

    }

    @Override
    public void addAnswer(String key, String value, boolean isGoodAnswer) {
        // Adding an existing id again replaces its answer but keeps its first place in the order.
        _tmpValue = key;
        _answers.put(key, new Answer(value, isGoodAnswer));
    }

    @Override
    public void removeAnswer(String key) {
        // Removes both the answer and its score, so the two maps stay in step.
        _scores.remove(key);
        _answers.remove(key);
    }

    public List<String> getCorrectAnswer() {
        List<String> trueAnswers = new ArrayList<String>();
        // Returns answer values, not ids, in insertion order.
        for (String key : _answers.keySet()) {
            if (_answers.get(key)._isAnswer) {
                trueAnswers.add(_answers.get(key).getValue());
            }
        }
        return trueAnswers;
    }

    @Override
    public String getRealAnswerFromChoice(String answer) {
        return "";
    }

    @Override
    public boolean isCorrectAnswer(String key) {
        // Here the argument is an answer id; an unknown id counts as incorrect.
        return _answers.containsKey(key) && _answers.get(key).isAnswer();
    }

    public List<String> getChoices() {
        List<String> choices = new ArrayList<String>();
        for (Answer element : _answers.values()) {
            choices.add(element.getValue());
        }
        // Values are in insertion order, and the returned list is a new one, so changing it does
        // not touch the answers.
        return new LinkedList<String>(choices);
    }

    public Map<String, String> getIdValueChoices() {
        // A HashMap, so the insertion order of answers is not kept in the result.
        Map<String, String> choices = new HashMap<String, String>();
        for (Map.Entry<String, Answer> entry : _answers.entrySet()) {
            choices.put(entry.getKey(), entry.getValue().getValue());
        }
        return choices;
    }

    public void setElementType(String elementType) {
        _elementType = elementType;
    }

    public String getElementType() {
        return _elementType;
    }

    @Override
    public Map<String, Double> getScores() {
        // Returns the internal map itself, so changes made by callers affect this description.
        return _scores;
    }

    @Override
    public double getMaxScore() {
        // Starting at 0 keeps the result at least 0: correct ids scored 2 and 3 give 3, and
        // correct ids scored only -1 give 0.
        double result = 0;
        List<String> answers = getCorrectAnswer();
        for (Map.Entry<String, Double> entry : _scores.entrySet()) {
            if (isCorrectAnswer(entry.getKey())) {
                result = Math.max(result, entry.getValue());
            }
        }
        return result;
    }

    @Override
    public double getMinScore() {
        // The keys of the score map are compared with the correct-answer value list, and the
        // result never goes above 0: scores -1 and -4 give -4.
        double result = 0;
        List<String> answers = getCorrectAnswer();
        for (Map.Entry<String, Double> entry : _scores.entrySet()) {
            if (!answers.contains(entry.getKey())) {
                result = Math.min(result, entry.getValue());
            }
        }
        return result;
    }

    private static class Answer {
        private String _value;
        private boolean _isAnswer;

        Answer(String value, boolean isGoodAnswer) {
            _isAnswer = isGoodAnswer;
            _value = value;
        }

        public String getValue() {
            return _value;
        }

        public void setValue(String value) {
            this._value = value;
        }

        public boolean isAnswer() {
            return _isAnswer;
        }

        public void setAnswer(boolean answer) {
            this._isAnswer = answer;
        }
    }
}
