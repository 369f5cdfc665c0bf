/*
 * Receives the outcomes of customising a selection: save results, copy, style changes, deletion
 * and closing. CustomisationColor names the highlight colour choices.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

public interface SelectionCustomisationListener {

    void saved(Annotation saved, Boolean result);

    void copied();

    void customized();

    void deleted(Annotation deletedAnnotation);

    void closed(Annotation annotation);

    enum CustomisationColor {
        BLUE,
        GREEN,
        PINK,
        YELLOW,
        DEFAULT,
        NONE
    }

}
