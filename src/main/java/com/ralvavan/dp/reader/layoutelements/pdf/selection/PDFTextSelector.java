package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

public interface PDFTextSelector extends SelectionFinder, SelectionPolisher {

    public enum SelectStrategy {
        /**
         * Expand the selection by whole words
         */
        WORD,

        /**
         * Follow any pointer position and expand selection. There is no rules.
         */
        STRICT,
    }

    public enum SelectionDirection {
        /**
         * FORWARD moves the excerpt's end index, BACKWARD its start index.
         */
        FORWARD,  /* TO THE RIGHT */
        BACKWARD, /* TO THE LEFT  */
    }

    /**
     * Selects text at the given position using the registered {@link SelectionFinder} and {@link SelectionPolisher} lists,
     * in a given {@link SelectionDirection}
     * @param position The new position of the pointer
     * @param excerpt  The excerpt previously selected. To be able to expand it
     * @param direction The direction of the excerpt expansion
     */
    public TextExcerpt select(SelectStrategy strategy, PointF position, TextExcerpt excerpt, SelectionDirection direction);

    public void setContext(DisplayContext dc);

    public void addPolisher(SelectionPolisher polisher);

    public void addFinder(SelectionFinder finder);

}
