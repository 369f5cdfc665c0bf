/*
 * Game start action that records time left and score, both 0 until set, and can render itself as
 * an XML action element through IAveActionXML.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionStartGame extends AveActionDescription implements IAveActionXML {

    private static final long serialVersionUID = 1L;

    /**
     * Temps restant
     */
    private int _timeLeft;
    private int _score;

    /**
     * @return Time left
     */
    public int getTimeLeft() {
        return _timeLeft;
    }

    public void setTimeLeft(int _timeLeft) {
        this._timeLeft = _timeLeft;
    }

    /**
     * @return Score
     */
    public int getScore() {
        return _score;
    }

    public void setScore(int _score) {
        this._score = _score;
    }

    public AveActionStartGame() {
        super(ACTION_TYPE_START);
    }

    @Override
    public String getXML() {
        // Returns the same fixed element every time; neither time left, score nor content id
        // appears in it.
        return "<action targetId='self' name='start' />";
    }

    @Override
    public String toString() {
        return "(AveActionStartGame contentID:" + getContentID() + " timeLeft:" + _timeLeft + " score:" + _score + ")";
    }
}
