package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Notifies implementor on a start selection. The implementor should be able to
 * polish any selection on a MOVE or DOWN motion event.
 *
 */
public interface SelectionPolisher {


    /**
     * Expand current selection to the nearest word, sentence, or line
     *
     * @param strategy  SelectStrategy (word, line)
     * @param current   TextExcerpt updated
     * @param direction SelectionDirection (forward, backward)
     * @param helper    PDFTextHelper
     */
    void polish(PDFTextSelector.SelectStrategy strategy, TextExcerpt current, PDFTextSelector.SelectionDirection direction, PDFTextHelper helper);

}
