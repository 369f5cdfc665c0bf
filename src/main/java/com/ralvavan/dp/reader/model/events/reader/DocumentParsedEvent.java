package com.ralvavan.dp.reader.model.events.reader;

import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * An event that may occurs when document is fully loaded
 */
public class DocumentParsedEvent extends ReaderEvent {

    private AVEDocument _document;

    /**
     * Holds the document reference as given; the document may be null.
     */
    public DocumentParsedEvent(final AVEDocument document) {
        super();
        this._document = document;
    }

    public AVEDocument getDocument() {
        return _document;
    }
}
