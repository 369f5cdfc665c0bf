/*
 * Quiz event action of type SPECIAL_ACTION_QUIZ_EVENT that carries the ID of a quiz button, given
 * at construction and replaceable through setButtonQuizId.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionQuizEvent extends AveActionDescription
{
    private String _buttonQuizId;

    public AveActionQuizEvent(String buttonQuizId)
    {
        super(SPECIAL_ACTION_QUIZ_EVENT);
        _buttonQuizId = buttonQuizId;
    }

    public String getButtonQuizId()
    {
        return _buttonQuizId;
    }

    public void setButtonQuizId(String buttonQuizId)
    {
        this._buttonQuizId = buttonQuizId;
    }
}
