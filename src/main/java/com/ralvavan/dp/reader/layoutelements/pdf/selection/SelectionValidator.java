package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * The interface to implement in order to customise and improve the
 * {@link PDFTextSelector} class.
 * <p/>
 * The validator give the opportunity to the developper to choose if the
 * selection is valid or not.
 * It is also giving you the state machine of the selection, and the possibility to add feedback messages to the selected target.
 */
public interface SelectionValidator {

    /**
     * Give a feedback if the selection is valid or not.
     * @param previous the previous TextExcerpt selected
     * @param wanted  the new TextExcerpt wanted
     * @param direction the direction of the selection
     * @param state the current state of the {@link SelectionDetector} state machine
     * @return if the selection is valid or not
     */
    boolean isValid(TextExcerpt previous, TextExcerpt wanted, PDFTextSelector.SelectionDirection direction, SelectionDetector.SelectingState state);

    /**
     * Get the current error of the {@link SelectionValidator}.
     * @return current error of the selection, or null if never invalid
     */
    String getError();

}
