/*
 * An action-mode callback that also exposes a customisation listener, which can be read and
 * replaced.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.support.v7.view.ActionMode;

public interface SelectionCustomisationActionModeCallback extends ActionMode.Callback {

    SelectionCustomisationListener getAnnotationCustomisationListener();

    void setAnnotationCustomisationListener(SelectionCustomisationListener acl);

}
