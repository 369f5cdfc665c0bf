/*
 * Describes a drop-down or typed-choice quiz, where a user's text is compared with each correct
 * answer value. Flags read by updateValue decide whether case and accents count. A match is stored
 * in _realAnswer, which getRealAnswerFromChoice then reads back, so that method must call
 * isCorrectAnswer first.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import android.text.TextUtils;

import java.text.Normalizer;

/**
 * {@link LEDropDownDescription} is the implementation used to get the description of a DropDown Quiz.
 */
public class LEDropDownDescription extends LEParentQuizDescription {

    protected String _defaultText;
    protected boolean _hasCaseSensitive;
    protected boolean _hasCheckAccents;


    /**
     * A side result of isCorrectAnswer: the stored correct answer matched by the last call, or an
     * empty string if nothing matched.
     */
    protected String _realAnswer;

    public LEDropDownDescription(String type) {
        super(type);
    }

    @Override
    public void updateValue(String tag, String value) {
        super.updateValue(tag, value);

        // Tag names are matched case-insensitively; an empty flag value leaves the flag unchanged,
        // while a non-numeric one makes parseInt throw.
        if (tag.equalsIgnoreCase("defaultText")) {
            _defaultText = value;
        } else if (tag.equalsIgnoreCase("caseSensitive")) {
            if (!TextUtils.isEmpty(value)) {
                _hasCaseSensitive = Integer.parseInt(value) == 1;
            }
        } else if (tag.equalsIgnoreCase("checkAccents")) {
            if (!TextUtils.isEmpty(value)) {
                _hasCheckAccents = Integer.parseInt(value) == 1;
            }
        }
    }

    @Override
    public void setElementType(String type) {
        // Reduces the type to two values: "multiChoice" or "choices" in any case becomes
        // "multiChoice", and anything else, null included, becomes "textChoice".
        if (type != null && (type.equalsIgnoreCase("multiChoice") || type.equalsIgnoreCase("choices"))) {
            _elementType = "multiChoice";
        } else {
            _elementType = "textChoice";
        }
    }

    @Override
    public boolean isCorrectAnswer(String answer) {
        // Cleared at the start, so a failed match never leaves the previous call's answer behind.
        _realAnswer = "";
        String realAnswer = "";
        boolean res = false;
        for (String correctAnswer : getCorrectAnswer()) {
            String tmpAnswer = correctAnswer;
            String choice = answer;
            // The two flags pick one of four comparisons: exact, accent-blind, case-blind, or both
            // case- and accent-blind.
            if (_hasCaseSensitive && _hasCheckAccents) {
                res = tmpAnswer.equals(choice);
            } else if (_hasCaseSensitive && !_hasCheckAccents) {
                // NFD splits accented letters into a base letter plus combining marks, and
                // removing non-ASCII then drops the marks, so "é" becomes "e"; any other non-ASCII
                // character is dropped too.
                tmpAnswer = Normalizer.normalize(tmpAnswer, Normalizer.Form.NFD);
                choice = Normalizer.normalize(choice, Normalizer.Form.NFD);
                tmpAnswer = tmpAnswer.replaceAll("[^\\p{ASCII}]", "");
                choice = choice.replaceAll("[^\\p{ASCII}]", "");
                res = tmpAnswer.equals(choice);
            } else if (!_hasCaseSensitive && _hasCheckAccents) {
                tmpAnswer = tmpAnswer.toLowerCase();
                choice = choice.toLowerCase();
                res = tmpAnswer.equals(choice);
            } else {
                // Example with both flags off: "Été" lowercases to "été", then NFD and the ASCII
                // filter give "ete", which equals the user's "ete".
                tmpAnswer = tmpAnswer.toLowerCase();
                choice = choice.toLowerCase();
                tmpAnswer = Normalizer.normalize(tmpAnswer, Normalizer.Form.NFD);
                choice = Normalizer.normalize(choice, Normalizer.Form.NFD);
                tmpAnswer = tmpAnswer.replaceAll("[^\\p{ASCII}]", "");
                choice = choice.replaceAll("[^\\p{ASCII}]", "");
                res = tmpAnswer.equals(choice);
            }

            // The loop stops at the first correct answer that matches, so with duplicates the
            // earliest value in insertion order wins; with no correct answers the result is false.
            if (res) {
                realAnswer = correctAnswer;
                break;
            }
        }

        if (res) {
            _realAnswer = realAnswer;
        }

        return res;
    }

    @Override
    public String getRealAnswerFromChoice(String choice) {
        String res = choice;
        // A match swaps the user's text for the stored correct answer in its original spelling,
        // for example "ete" to "Été"; other input comes back as it was.
        if (isCorrectAnswer(choice)) {
            res = _realAnswer;
        }

        return res;
    }

    @Override
    public String getDefaultText() {
        return _defaultText;
    }

    public boolean hasCaseSensitive() {
        return _hasCaseSensitive;
    }

    public boolean hasCheckAccents() {
        return _hasCheckAccents;
    }
}
