package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

/**
 * The selection manager is reponsible for managing the different stages of a selection.
 */
public class SelectionManager implements SelectionStageListener {

    /**
     * No action is taken; customising a selection has no effect through this manager.
     */
    @Override
    public void onCustomiseSelection(Annotation annotationToCustomise) {

    }

    /**
     * Ending a selection is acknowledged but does nothing here.
     */
    @Override
    public void onEndSelection() {

    }
}
