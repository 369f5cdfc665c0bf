/*
 * Places a rectangle's top-left corner against a limit rectangle, one axis at a time: a side
 * larger than the limit is clamped so no gap shows, and a smaller side is centered.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

public class LayoutContainerConstraint {

    /**
     * Shared by every call, so copy x and y before calling again.
     */
    private static Constants.Point sPointResult = new Constants.Point();

    /**
     * Keeps a rectangle larger than its limit inside the limit's edges, and centers a smaller one.
     */
    static public Constants.Point getContrainedRectangleTopLeft(Constants.Rect rect, Constants.Rect rectLimit) {
        sPointResult.x = rect.origin.x;
        sPointResult.y = rect.origin.y;

        if (rect.size.width > rectLimit.size.width) {
            // Example: with a limit at x 0 and width 100, a rect of width 150 at x -80 gives -80 <
            // -50, so x becomes -50 and the right edges align.
            if (rect.origin.x - rectLimit.origin.x < rectLimit.size.width - rect.size.width) {
                sPointResult.x = Math.round(rectLimit.origin.x + (rectLimit.size.width - rect.size.width));
            }

            // Checked last, so a left gap overrides the right-edge rule.
            if (rect.origin.x > rectLimit.origin.x) {
                sPointResult.x = Math.round(rectLimit.origin.x);
            }


        } else {
            // Centered without rounding: width 60 in a limit of 100 gives x 20.
            sPointResult.x = rectLimit.origin.x + ((rectLimit.size.width / 2.) - (rect.size.width / 2.));
        }

        if (rect.size.height > rectLimit.size.height) {
            if (rect.origin.y - rectLimit.origin.y < rectLimit.size.height - rect.size.height) {
                sPointResult.y = Math.round(rectLimit.origin.y + (rectLimit.size.height - rect.size.height));
            }
            if (rect.origin.y > rectLimit.origin.y) {
                sPointResult.y = Math.round(rectLimit.origin.y);
            }
        } else {
            sPointResult.y = rectLimit.origin.y + ((rectLimit.size.height / 2.) - (rect.size.height / 2.));
        }

        return sPointResult;
    }
}
