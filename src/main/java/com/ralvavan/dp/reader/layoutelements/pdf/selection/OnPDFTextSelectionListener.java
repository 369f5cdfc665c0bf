/*
 * Listener interface adding two callbacks, each receiving a text excerpt, to the inherited
 * selection-state change listener.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface OnPDFTextSelectionListener extends SelectionStateChangeListener {

    void onSelection(TextExcerpt excerpt);

    void onSelected(TextExcerpt excerpt);
}
