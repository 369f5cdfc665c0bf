/*
 * Describes a check-box quiz, adding image paths and an "only one answer" flag to the shared
 * parent state. updateValue reads these settings from tags, in order. The flag picks how the score
 * bounds work: the parent's single-best or single-worst score, or sums over several answers.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import java.util.List;
import java.util.Map;

/**
 * {@link LECheckboxDescription} is the implementation used to get the description of a Check box Quiz.
 */
public class LECheckboxDescription extends LEParentQuizDescription {

    private String _checkImagePath;
    private String _uncheckImagePath;
    private boolean _isCheckImage;
    /**
     * Starts false and is only ever switched to true, by a "oneAnswerOnly" tag with value 1.
     */
    private boolean _oneAnswerOnly;

    public LECheckboxDescription(String type) {
        super(type);
        _oneAnswerOnly = false;
    }

    @Override
    public void updateValue(String tag, String value) {
        super.updateValue(tag, value);

        // Tag names are matched case-sensitively here, and the value is passed to Integer.parseInt
        // without an empty check, so a non-numeric value throws NumberFormatException.
        if (tag.equals("oneAnswerOnly")) {
            if (Integer.parseInt(value) == 1) {
                _oneAnswerOnly = true;
            }
        } else if (tag.equals("checkImage") || tag.equals("uncheckImage")) {
            // A checkImage or uncheckImage tag only records which image the next "path" tag
            // belongs to: 0 means unchecked and any other integer means checked.
            if (Integer.parseInt(value) == 0) {
                _isCheckImage = false;
            } else {
                _isCheckImage = true;
            }
        } else if (tag.equals("path")) {
            // The order of tags matters: a path that comes before any image tag goes to the
            // unchecked path, because the flag starts false.
            if (_isCheckImage) {
                _checkImagePath = value;
            } else {
                _uncheckImagePath = value;
            }
        }
    }

    @Override
    public double getMaxScore() {
        double score = 0;
        // With one allowed answer, the bound is the parent's best single score, since only one
        // answer can be picked.
        if (_oneAnswerOnly) {
            score = super.getMaxScore();
        } else {
            double result;
            List<String> answers;
            // When several answers can be picked, the scores add up: for correct ids a=2 and b=3
            // and an incorrect c=-1, the result is 2+3=5, and negative scores on correct ids add
            // nothing.
            for (Map.Entry<String, Double> entry : _scores.entrySet()) {
                result = entry.getValue();
                answers = getCorrectAnswer();
                if (isCorrectAnswer(entry.getKey())) {
                    score += Math.max(0, result);
                }
            }
        }

        return score;
    }

    @Override
    public double getMinScore() {
        double score = 0;
        if (_oneAnswerOnly) {
            score = super.getMinScore();
        } else {
            List<String> answers;
            double result;
            // Only negative scores are summed, for keys not found in the correct-answer value
            // list; for c=-1 and d=-2 the result is -3.
            for (Map.Entry<String, Double> entry : _scores.entrySet()) {
                result = entry.getValue();
                answers = getCorrectAnswer();
                if (!answers.contains(entry.getKey())) {
                    score += Math.min(0, result);
                }
            }
        }

        return score;
    }

    @Override
    public String getDefaultText() {
        return null;
    }

    public String getCheckImagePath() {
        return _checkImagePath;
    }

    public String getUncheckImagePath() {
        return _uncheckImagePath;
    }

    public boolean getOneAnswerOnly() {
        return _oneAnswerOnly;
    }

}
