/*
 * Turns a quiz type name into a description object: the three choice names give a drop-down
 * description, "freeText" a free-text one, and "checkBoxes" a check-box one. One shared instance
 * is created lazily.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

/**
 * {@link LEElementQuizDescriptionFactory} is the factory which create a {@link ILEElementQuizDescription}
 */
public class LEElementQuizDescriptionFactory {


    public final static String ELEMENT_TYPE_MULTICHOICE = "multiChoice";
    public final static String ELEMENT_TYPE_CHOICES = "choices";
    public final static String ELEMENT_TYPE_TEXTCHOICE = "textChoice";
    public final static String ELEMENT_TYPE_FREETEXT = "freeText";
    public final static String ELEMENT_TYPE_CHECKBOXES = "checkBoxes";
    private static LEElementQuizDescriptionFactory _instance;

    private LEElementQuizDescriptionFactory() {
    }

    /**
     * The instance is created on the first call and reused on every later call.
     */
    public static LEElementQuizDescriptionFactory getInstance() {
        if (_instance == null) {
            _instance = new LEElementQuizDescriptionFactory();
        }
        return _instance;
    }


    /**
     * Names are compared case-insensitively, so "CHECKBOXES" also gives a check-box description; a
     * null type throws NullPointerException.
     */
    public ILEElementQuizDescription createLEElementQuiz(String type) {

        ILEElementQuizDescription leDescription = null;

        if (type.equalsIgnoreCase(ELEMENT_TYPE_MULTICHOICE) || type.equalsIgnoreCase(ELEMENT_TYPE_CHOICES) || type
                .equalsIgnoreCase(ELEMENT_TYPE_TEXTCHOICE)) {
            leDescription = new LEDropDownDescription(type);
        } else if (type.equalsIgnoreCase(ELEMENT_TYPE_FREETEXT)) {
            leDescription = new LEFreeTextDescription(type);
        } else if (type.equalsIgnoreCase(ELEMENT_TYPE_CHECKBOXES)) {
            leDescription = new LECheckboxDescription(type);
        }

        // Returns null for any unknown type, so callers must check the result.
        return leDescription;
    }
}
