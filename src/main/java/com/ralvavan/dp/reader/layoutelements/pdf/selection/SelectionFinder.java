package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

/**
 * Responsible for finding the next index according to the direction of the
 * selection.
 *
 */
public interface SelectionFinder {

    /**
     * Returns, according to the direction, the correct index.
     * If the result is under 0 or over the length indicator : then -1 is returned.
     *
     * @param currentSelection the current state of the selection
     * @param position         the position of the pointer
     * @param direction        the direction of the selection
     * @param helper           the helper used for retrieving and positionning of the Text
     * @return the future position of the selection. If it's -1, then no selection
     * should be done.
     */
    public int getIndex(TextExcerpt currentSelection, PointF position, PDFTextSelector.SelectionDirection direction, PDFTextHelper helper);

}
