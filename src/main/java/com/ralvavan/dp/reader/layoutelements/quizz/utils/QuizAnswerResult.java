/*
 * Holds a quiz score as a count of correctly answered questions and a total number of questions,
 * set at construction and changeable through setters.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.utils;

public class QuizAnswerResult {

    public int _correctAnswers;
    public int _nbOfQuestions;

    /**
     * answersCount is stored as the number of questions.
     */
    public QuizAnswerResult(int correctAnswers, int answersCount) {
        _correctAnswers = correctAnswers;
        _nbOfQuestions = answersCount;
    }

    public int getCorrectAnswers() {
        return _correctAnswers;
    }

    public void setCorrectAnswers(int correctAnswers) {
        this._correctAnswers = correctAnswers;
    }

    public int getNbOfQuestions() {
        return _nbOfQuestions;
    }

    public void setNbOfQuestions(int answersCount) {
        this._nbOfQuestions = answersCount;
    }
}
