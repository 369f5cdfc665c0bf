/*
 * Places a popup that spans its anchor's width, trimmed where the anchor runs off a screen edge,
 * above or below the anchor on whichever side has more room. onMeasureAndLayout sets the width and
 * vertical position, and computeXOffset gives the horizontal offset.
 */
package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralvavan.utils.widgets.AnchoredPopup;

public class MediaControllerPopup extends AnchoredPopup {
    public MediaControllerPopup(final Context context) {
        super(context);
    }

    @Override
    public void show(final View anchor) {
        super.show(anchor);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onMeasureAndLayout(final Rect anchorRect, final View contentView) {
        contentView.measure(View.MeasureSpec.makeMeasureSpec(anchorRect.width(), View.MeasureSpec.EXACTLY), ViewGroup.LayoutParams.WRAP_CONTENT);
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // An anchor that starts left of the screen keeps only its visible part, e.g. left -20 and
        // right 300 give width 300.
        if (anchorRect.left < 0) {
            setWidth(anchorRect.right);

        } else if (anchorRect.right > windowManager.getDefaultDisplay().getWidth()) {
            setWidth(windowManager.getDefaultDisplay().getWidth() - anchorRect.left);
        } else {
            setWidth(anchorRect.width());
        }

        final int rootHeight = contentView.getMeasuredHeight();
        final int dyTop = anchorRect.top;
        final int dyBottom = windowManager.getDefaultDisplay().getHeight() - anchorRect.bottom;

        // On a tie the popup goes below the anchor.
        final boolean onTop = dyTop > dyBottom;
        setWidgetSpecs(onTop ? anchorRect.top - rootHeight : anchorRect.bottom);
    }

    @Override
    protected int computeXOffset(final Rect anchorRect, final View contentView, final View anchorView) {
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final int screenWith = windowManager.getDefaultDisplay().getWidth();
        // Moves from the screen centre to the anchor centre, e.g. screen 1080 with anchor left 100
        // and width 200 gives -540 + 100 + 100 + 0.5 = -339.5, cast to -339.
        return (int) (-screenWith / 2f + anchorRect.left + anchorRect.width() / 2f + 0.5f);
    }
}
