/*
 * Applies quiz styling to Android TextViews from an optional TextStyle, with defaults of 14 sp,
 * black text and a fixed grey hint colour when the style or its values are absent. initTextStyle
 * sets layout, gravity, font, size, spacing and colour, and branches on whether the view is a
 * free-text field, a choice or another kind. initChoiceSize only rescales a choice's font and
 * spacing. The nested enums supply the alignment codes read from the style and the element kinds
 * that steer these branches.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.style;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.TextStyle;

public class QuizTextStyle {

    /**
     * Scale applied to the style's size in initChoiceSize, before the result is capped at
     * DEFAULT_TEXT_SIZE.
     */
    private static final float TEXT_CHOICE_MULTIPLIER = 1.5f;

    /**
     * Represents the possible values for the text alignment.
     */
    public static enum TextAlignmentType {

        RIGHT("right"),
        CENTER("center"),
        LEFT("left");

        private final String _alignmentType;

        private TextAlignmentType(String alignmentType) {
            _alignmentType = alignmentType;
        }

        public String getAlignmentCode() {
            return _alignmentType;
        }

        /**
         * Matches the code exactly and case-sensitively, so null or any unmatched string, such as
         * "Right", gives LEFT.
         */
        public static TextAlignmentType getAlignmentType(String alignment) {
            for (TextAlignmentType type : TextAlignmentType.values()) {
                if (type._alignmentType.equals(alignment)) {
                    return type;
                }
            }
            return LEFT;
        }
    }

    public static enum QuizElementType {
        FREETEXT,
        CHOICE
    }
    private static final String DEFAULT_HINT_TEXT_COLOR = "#B2B2B2";
    private static final int DEFAULT_TEXT_COLOR = 0xFF000000;
    /**
     * In sp units, used whenever no style is given or the style's size is not positive.
     */
    private static final int DEFAULT_TEXT_SIZE = 14;

    /**
     * CHOICE centres text both ways and keeps its existing layout params, while every other kind
     * is stretched to fill a FrameLayout parent.
     */
    public static void initTextStyle(TextView text, TextStyle textStyle,
            QuizElementType elementType) {

        text.setHintTextColor(Color.parseColor(DEFAULT_HINT_TEXT_COLOR));
        // Every kind except CHOICE gets new FrameLayout params that fill the parent with zero
        // margins.
        if (!elementType.equals(QuizElementType.CHOICE)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            text.setLayoutParams(params);
        }
        if (elementType.equals(QuizElementType.FREETEXT)) {
            // Both branches below call setGravity again, which replaces this value.
            text.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (textStyle != null) {

            String fontPath = textStyle.getFontPath();
            float textSize = textStyle.getTextSize();
            int color = textStyle.getIntTextColor();
            float textSpacing = textStyle.getLineSpacing();
            String alignment = textStyle.getTextAlignment();

            if (!TextUtils.isEmpty(fontPath)) {
                text.setTypeface(Typeface.createFromFile(fontPath));
                text.setIncludeFontPadding(true);

            }

            // A zero or negative size falls back to 14 sp.
            if (textSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            }

            if (textSpacing > 0) {
                // The first argument is extra spacing added to each line, and the multiplier of 1
                // keeps the normal line height.
                text.setLineSpacing(textSpacing, 1);
            }

            // Stays LEFT when the alignment is empty, "left" or any other unmatched code.
            int alignmentCombined = Gravity.LEFT;

            if (elementType.equals(QuizElementType.CHOICE)) {
                alignmentCombined = Gravity.CENTER;
            } else {
                if (!TextUtils.isEmpty(alignment)) {
                    if (alignment.equals(TextAlignmentType.RIGHT.getAlignmentCode())) {
                        alignmentCombined = Gravity.RIGHT;
                    } else if (alignment.equals(TextAlignmentType.CENTER.getAlignmentCode())) {
                        alignmentCombined = Gravity.CENTER_HORIZONTAL;

                    }
                }

                // Only kinds other than CHOICE and FREETEXT get here. For example, "right" gives
                // RIGHT | CENTER_VERTICAL for those kinds, while FREETEXT with "right" gives RIGHT
                // alone.
                if (!elementType.equals(QuizElementType.FREETEXT)) {
                    alignmentCombined |= Gravity.CENTER_VERTICAL;
                }
            }

            text.setGravity(alignmentCombined);
            // The style's colour is applied as is, with no fallback to the default black.
            text.setTextColor(color);

        } else {
            // Without a style, colour, size and left alignment use the defaults, and CHOICE then
            // overrides the gravity to centre.
            text.setTextColor(DEFAULT_TEXT_COLOR);
            text.setGravity(Gravity.LEFT);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            if (elementType.equals(QuizElementType.CHOICE)) {
                text.setGravity(Gravity.CENTER);
            }
        }
    }

    public static void initChoiceSize(TextView choiceText, TextStyle textStyle) {
        float textSize = DEFAULT_TEXT_SIZE;
        if (textStyle != null) {
            String fontPath = textStyle.getFontPath();
            // For example, a size of 8 gives 12 sp, while 10 gives 15, which is capped to 14, so
            // choice text never exceeds the default size.
            textSize = textStyle.getTextSize() * TEXT_CHOICE_MULTIPLIER;

            if (textSize > DEFAULT_TEXT_SIZE) {
                textSize = DEFAULT_TEXT_SIZE;
            }

            float textSpacing = textStyle.getLineSpacing();

            if (!TextUtils.isEmpty(fontPath)) {
                choiceText.setTypeface(Typeface.createFromFile(fontPath));
                choiceText.setIncludeFontPadding(true);

            }

            // A style size of zero or less stays zero or less after scaling and falls back to 14
            // sp.
            if (textSize > 0) {
                choiceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } else {
                choiceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            }

            if (textSpacing > 0) {
                choiceText.setLineSpacing(textSpacing, 1);
            }
        } else {
            // textSize still holds the default 14 here.
            choiceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        }
    }

}
