package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;

/**
 * Wrapper class for handling several PDFTextSelector without overlapping their specific cursors when moving
 * See SimpleCursorManager doc for more info.
 */
public interface CursorManager {
    /**
     * Spelling kept as declared; implementers must match it.
     */
    void desactivate();

    PDFTextSelector.SelectionDirection getDirection();

    void hideCarets(PDFTextAnnotation _pdfTextAnnotation, ViewGroup parentView, PDFTextHelper textHelper);

    void setCursorListener(CursorListener ce);

    /**
     * Returns the caret views added to parentView; hideCarets is the counterpart taking the same
     * annotation and helper.
     */
    View[] showCarets(PDFTextAnnotation _pdfTextAnnotation, ViewGroup parentView, PDFTextHelper textHelper,
                      DisplayContext currentDisplayContext);
}
