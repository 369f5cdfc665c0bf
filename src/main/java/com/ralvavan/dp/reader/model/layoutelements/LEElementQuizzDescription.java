/*
 * Describes a quiz element. It keeps the question, text style, background color and the ids of
 * linked layout elements, and hands all answer handling to an ILEElementQuizDescription. That
 * delegate is built by LEElementQuizDescriptionFactory from a type string. The no-arg constructor
 * leaves the delegate null, so setElementType must run before updateValue, addAnswer or any getter
 * that forwards to the delegate. Otherwise those calls throw NullPointerException.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.ILEElementQuizDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LEElementQuizDescriptionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LEElementQuizzDescription extends LayoutElementDescription {

    /**
     * Names of quiz nodes and values. No method in this class reads them.
     */
    public static final String NODE_ELEMENT_QUIZ = "elementQuizz";
    public static final String NODE_FREETEXT = "freeText";
    public static final String NODE_VALUE_CHECK_ACCENTS = "checkAccents";
    public static final String NODE_VALUE_CASE_SENSITIVE = "caseSensitive";
    public static final String NODE_VALUE_DEFAULT_TEXT = "defaultText";
    public static final String NODE_CHOICES = "choices";
    public static final String NODE_TEXT_CHOICE = "textChoice";
    public static final String NODE_CHILD_TEXT_STYLE = "textStyle";
    public static final String NODE_CHILD_CHOICE = "choice";
    public static final String NODE_MULTI_CHOICE = "multichoice";
    public static final String NODE_CHECKBOXES = "checkboxes";
    public static final String NODE_CHILD_CHECK_IMAGE = "checkImage";
    public static final String NODE_CHILD_UNCHECK_IMAGE = "uncheckImage";
    public static final String NODE_CHILD_OBJECT_REFERENCE = "objectReference";
    public static final String NODE_CHILD_FILE_SOURCE = "fileSource";
    public static final String NODE_VALUE_PATH = "path";
    public static final String NODE_ELEMENT_TYPE = "elementType";
    public static final String NODE_CHILD_CHECKBOX = "checkbox";
    public static final String NODE_QUESTION = "question";
    public static final String NODE_VALUE_ONE_ANSWER_ONLY = "oneAnswerOnly";
    public static final String NODE_VALUE_BACKGROUND_COLOR = "backgroundColor";
    public static final String NODE_VALUE_TYPE_ID = "typeId";
    public static final String NODE_VALUE_ID = "id";
    public static final String NODE_VALUE_SCORE = "score";
    
    private static final long serialVersionUID = 1L;

    private String _elementType;
    private String _elementQuizId;
    private String _question;
    private TextStyle _textStyle;
    private int _backgroundColor;
    private List<String> _layoutElementIds;
    /**
     * The type-specific delegate. Every answer, choice, score and default-text call forwards to
     * it.
     */
    private ILEElementQuizDescription _LEElementQuizDescription;

    /**
     * Unlike the no-arg constructor, this enables user interaction. It stores the type string as
     * given, not as read back from the delegate.
     */
    public LEElementQuizzDescription(String type) {
        _userInteractionEnable = true;
        _LEElementQuizDescription = LEElementQuizDescriptionFactory.getInstance().createLEElementQuiz(type);
        _elementType = type;
        _layoutElementIds = new ArrayList<String>();
    }

    public LEElementQuizzDescription() {
        _layoutElementIds = new ArrayList<String>();
    }

    /**
     * The type is re-read from the delegate after each update, so _elementType follows whatever
     * the delegate reports.
     */
    public void updateValue(String valueType, String value) {
        _LEElementQuizDescription.updateValue(valueType, value);
        _elementType = _LEElementQuizDescription.getElementType();
    }

    public void addAnswer(String id, String answer, boolean isCorrectAnswer) {
        _LEElementQuizDescription.addAnswer(id, answer, isCorrectAnswer);
    }

    public void removeAnswer(String idAnswer) {
        _LEElementQuizDescription.removeAnswer(idAnswer);
    }

    public boolean isCorrectAnswer(String answer) {
        return _LEElementQuizDescription.isCorrectAnswer(answer);
    }

    public List<String> getCorrectAnswer() {
        return _LEElementQuizDescription.getCorrectAnswer();
    }

    public List<String> getLayoutElementIds() {
        return _layoutElementIds;
    }

    /**
     * Appends without checking, so the same id can appear more than once.
     */
    public void addLayoutElementId(String layoutElementId) {
        _layoutElementIds.add(layoutElementId);
    }

    public String getElementQuizId() {
        return _elementQuizId;
    }

    public void setElementQuizId(String elementQuizId) {
        this._elementQuizId = elementQuizId;
    }

    public String getElementType() {
        return _elementType;
    }

    /**
     * Builds a fresh delegate, which discards any answers or values added to the previous one.
     * _elementType is then taken from the new delegate.
     */
    public void setElementType(String elementType) {
        _LEElementQuizDescription = LEElementQuizDescriptionFactory.getInstance().createLEElementQuiz(elementType);
        _LEElementQuizDescription.setElementType(elementType);
        _elementType = _LEElementQuizDescription.getElementType();
    }

    public String getQuestion() {
        return _question;
    }

    public void setQuestion(String question) {
        this._question = question;
    }

    public String getDefaultText() {
        return _LEElementQuizDescription.getDefaultText();
    }

    public List<String> getChoices() {
        return _LEElementQuizDescription.getChoices();
    }

    public Map<String, String> getIdValueChoices() {
        return _LEElementQuizDescription.getIdValueChoices();
    }

    public Map<String, Double> getScores() {
        return _LEElementQuizDescription.getScores();
    }

    public ILEElementQuizDescription getLEElementQuiz() {
        return _LEElementQuizDescription;
    }

    public TextStyle getTextStyle() {
        return _textStyle;
    }

    public void setTextStyle(TextStyle textStyle) {
        this._textStyle = textStyle;
    }

    /**
     * Overrides the inherited color with this class's own field, which is 0 until it is set.
     */
    @Override
    public int getBackgroundColor() {
        return _backgroundColor;
    }

    @Override
    public void setBackgroundColor(int color) {
        this._backgroundColor = color;
    }

}
