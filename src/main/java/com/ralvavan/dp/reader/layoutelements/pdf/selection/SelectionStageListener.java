package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

/**
 * Callbacks for the stages of a selection: customising its annotation and ending it.
 */
public interface SelectionStageListener {

    /*
     * DOWN: Selection started UP: Selection object created. Only if not empty
     */

    public void onCustomiseSelection(Annotation annotationToCustomise);

    public void onEndSelection();

}
