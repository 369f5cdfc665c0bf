package com.ralvavan.dp.reader.layoutelements;

import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Converts relative frames into pixel bounds on the page.
 */
public class LayoutElementUtils {

    /**
     * Returns the Rect of the layout element on the page.
     * @param leDescription - the description of the layout element.
     * @param initialScale - the value of the actual zoom level of the view.
     * @return the Rect of the layout element on the page.
     */
    public static Constants.Rect getOriginalBounds(LayoutElementDescription leDescription, double initialScale) {

        // If the frame or page size is missing, the returned Rect is left with its default values.
        Constants.Rect originalBounds = new Constants.Rect();

        Constants.Rect relativeFrame = leDescription.getRelativeFrame();
        Constants.Size originalPageSize = leDescription.getOriginalPageSize();

        if (relativeFrame != null && originalPageSize != null) {
            // Relative values are fractions of the page size. For example, x = 0.25 on a 1000-wide
            // page at scale 2 gives 500.
            originalBounds.origin.x = relativeFrame.origin.x * originalPageSize.width * initialScale;
            originalBounds.origin.y = relativeFrame.origin.y * originalPageSize.height * initialScale;
            originalBounds.size.width = relativeFrame.size.width * originalPageSize.width * initialScale;
            originalBounds.size.height = relativeFrame.size.height * originalPageSize.height * initialScale;
        }
        return originalBounds;
    }

    /**
     * Returns the Rect of the layout element on the page and rescale it if the Rect is bigger than the view who contains it.
     * @param leDescription - the description of the layout element.
     * @param maxSize - the size of the view who contains the page.
     * @param initialScale - the value of the actual zoom level of the view.
     * @return the Rect of the layout element on the page relative to the view who contains it.
     */
    public static Constants.Rect getOriginalBounds(LayoutElementDescription leDescription, Point maxSize, double initialScale) {
        Constants.Rect originalBounds = new Constants.Rect();

        Constants.Rect relativeFrame = leDescription.getRelativeFrame();
        Constants.Size originalPageSize = leDescription.getOriginalPageSize();

        double scale;
        if (relativeFrame != null && originalPageSize != null) {
            originalBounds.origin.x = relativeFrame.origin.x * originalPageSize.width * initialScale;
            originalBounds.origin.y = relativeFrame.origin.y * originalPageSize.height * initialScale;
            originalBounds.size.width = relativeFrame.size.width * originalPageSize.width * initialScale;
            originalBounds.size.height = relativeFrame.size.height * originalPageSize.height * initialScale;

            // Whenever the width is too large, the whole rect is scaled uniformly so the aspect
            // ratio is kept. The height check runs afterwards on the already reduced values. For
            // example, a 2000x500 rect in a 1000x1000 view becomes 1000x250. The origin is scaled
            // too.
            if (originalBounds.size.width / (float) maxSize.x > 1) {
                scale = maxSize.x / originalBounds.size.width;
                originalBounds.origin.x = originalBounds.origin.x * scale;
                originalBounds.origin.y = originalBounds.origin.y * scale;
                originalBounds.size.width = originalBounds.size.width * scale;
                originalBounds.size.height = originalBounds.size.height * scale;
            }

            if (originalBounds.size.height / (float) maxSize.y > 1) {
                scale = maxSize.y / originalBounds.size.height;
                originalBounds.origin.x = originalBounds.origin.x * scale;
                originalBounds.origin.y = originalBounds.origin.y * scale;
                originalBounds.size.width = originalBounds.size.width * scale;
                originalBounds.size.height = originalBounds.size.height * scale;
            }
        } else if (!leDescription.getNonPageRelativeBounds().isEmpty()) {
            originalBounds.set(leDescription.getNonPageRelativeBounds());
            originalBounds = originalBounds.scale(initialScale);
            if (originalBounds.size.width > maxSize.x) {
                originalBounds = originalBounds.scale(maxSize.x / originalBounds.size.width);
            }
            if (originalBounds.size.height > maxSize.y) {
                originalBounds = originalBounds.scale(maxSize.y / originalBounds.size.height);
            }
        }

        return originalBounds;
    }
}
