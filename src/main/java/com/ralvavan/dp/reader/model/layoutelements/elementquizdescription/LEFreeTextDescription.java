package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link LEFreeTextDescription} is the implementation used to get the description of a FreeText Quiz.
 */
public class LEFreeTextDescription extends LEParentQuizDescription {

    protected String _defaultText;

    public LEFreeTextDescription(String type) {
        super(type);
    }

    @Override
    public void updateValue(String tag, String value) {
        super.updateValue(tag, value);

        if (tag.equalsIgnoreCase("defaultText")) {
            _defaultText = value;
        }
    }

    /**
     * Free text has no answers, so adding and removing are ignored.
     */
    @Override
    public void addAnswer(String key, String value, boolean isGoodAnswer) {
    }

    @Override
    public void removeAnswer(String key) {
    }

    /**
     * Any input counts as correct.
     */
    @Override
    public boolean isCorrectAnswer(String answer) {
        return true;
    }

    /**
     * Returns an empty list, as free text has no correct answers.
     */
    @Override
    public List<String> getCorrectAnswer() {
        return new ArrayList<>();
    }

    @Override
    public String getDefaultText() {
        return _defaultText;
    }

    @Override
    public List<String> getChoices() {
        return null;
    }

}
