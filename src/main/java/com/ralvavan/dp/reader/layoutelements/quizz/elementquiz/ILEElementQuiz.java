/*
 * Contract for one quiz element: lifecycle hooks, UI and action setup, click handling, showing,
 * checking and resetting answers, saving and restoring state, and reporting results and scores to
 * an LEQuizz.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.os.Handler;

import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;

public interface ILEElementQuiz {

    void setFactorScale(Handler imageLoadedHandler, double factor);

    void onPreload();

    void onStart();

    void buildUI();

    void resetState();

    void showAnswer();

    void checkAnswer();

    void executeGenAction();

    void onItemClick(int position);

    void onLayoutElementClick();

    void stopEdition();

    void restoreState();

    void saveState();

    void sendCheckResult(LEQuizz leQuiz);

    void sendScoreToSubmit(LEQuizz leQuiz);
}
