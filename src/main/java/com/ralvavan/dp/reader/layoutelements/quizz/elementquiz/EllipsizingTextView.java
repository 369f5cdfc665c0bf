package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text view that ends its text with an ellipsis when the text holds more lines than its maximum.
 * TextView drops its own ellipsizing once it takes input (a key listener), as the quiz's choice
 * fields do. Only the drawing is shortened, so getText() keeps the whole answer; while focused
 * (being edited) the text is drawn as TextView draws it.
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";

    public EllipsizingTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        int maxLines = getMaxLines();
        CharSequence text = getText();
        // Focused text is being edited and must be drawn whole. A missing layout means not yet
        // measured. Below 1 means no line limit is set.
        if (isFocused() || layout == null || maxLines < 1) {
            super.onDraw(canvas);
            return;
        }
        // Offset just past the last line shown. For example, 5 laid-out lines with maxLines 2 give
        // the end of line index 1.
        int end = layout.getLineEnd(Math.min(layout.getLineCount(), maxLines) - 1);
        // Everything fits in the allowed lines, so nothing needs cutting.
        if (end >= text.length()) {
            super.onDraw(canvas);
            return;
        }

        // Cut the text at the end of the last line shown, then shorten it until it fits with the
        // ellipsis.
        Layout ellipsized;
        // Each pass lays the text plus ellipsis out at the same width, then drops one more
        // character. At end 0 it stops even if it still overflows.
        do {
            ellipsized = new StaticLayout(TextUtils.concat(text.subSequence(0, end), ELLIPSIS), getPaint(), layout.getWidth(),
                    layout.getAlignment(), getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            end--;
        } while (end > 0 && ellipsized.getLineCount() > maxLines);

        // Drawing bypasses TextView's own placement, so the vertical gravity is applied here by
        // hand.
        int top = getExtendedPaddingTop();
        int box = getHeight() - top - getExtendedPaddingBottom();
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        if (gravity == Gravity.CENTER_VERTICAL) {
            top += (box - ellipsized.getHeight()) / 2;
        } else if (gravity == Gravity.BOTTOM) {
            top += box - ellipsized.getHeight();
        }

        // super.onDraw is skipped, so the paint's colour and state are set here as TextView would
        // set them.
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), top);
        ellipsized.draw(canvas);
        canvas.restore();
    }
}
