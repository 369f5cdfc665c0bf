package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Listener for all changes in DisplayContext.
 * This is in order to catch that change and to process it accordingly (with a pager for example)
 */
public interface ContextLoadedListener {
    /**
     * Notifies the new display context.
     *
     * @param context - The new displaying context of the PDF.
     */
    void onContextLoaded(DisplayContext context);
}
