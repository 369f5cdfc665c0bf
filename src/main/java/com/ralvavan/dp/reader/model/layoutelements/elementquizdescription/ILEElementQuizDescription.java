/*
 * Interface for a quiz element's description: updateValue, addAnswer and removeAnswer fill it from
 * tag/value pairs and answer entries, and the other methods read back its choices, correct
 * answers, per-answer scores and score bounds, or check and map a user's answer.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import java.util.List;
import java.util.Map;

/**
 * {@link ILEElementQuizDescription} is the interface used to get the description of a Quiz.
 */
public interface ILEElementQuizDescription {

    void updateValue(String tag, String value);

    void addAnswer(String key, String value, boolean isGoodAnswer);

    void removeAnswer(String key);

    boolean isCorrectAnswer(String answer);

    List<String> getCorrectAnswer();

    List<String> getChoices();

    Map<String, String> getIdValueChoices();

    String getDefaultText();

    void setElementType(String elementType);

    String getElementType();

    Map<String, Double> getScores();

    double getMaxScore();

    double getMinScore();

    String getRealAnswerFromChoice(String answer);

}
