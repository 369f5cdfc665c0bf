/*
 * Provides a lazily created shared instance that picks the AVEDocumentParser subclass for a
 * document type and hands it the context, XML path and options.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.Constants;

public class AVEDocumentParserFactory {

    private static AVEDocumentParserFactory factory = null;

    /**
     * Synchronized so that concurrent first calls create only one instance; after releaseInstance,
     * the next call creates a new one.
     */
    public synchronized static AVEDocumentParserFactory getFactory() {
        if (factory == null) {
            factory = new AVEDocumentParserFactory();
        }
        return factory;
    }

    private AVEDocumentParserFactory() {
    }

    /**
     * Returns null for any type without a case here; null options are accepted because the parser
     * substitutes defaults.
     */
    public AVEDocumentParser getDocumentParser(Context context, Constants.AVEDocumentType type, String xmlPath, @Nullable AVEDocumentParser.Options currentReader) {

        AVEDocumentParser parser = null;

        switch (type) {
            case AVEDocumentTypePdf:
                parser = (new AVEPDFDocumentParser(context, xmlPath, currentReader));
                break;
            case AVEDocumentTypeMag:
                parser = (new AVEMagDocumentParser(context, xmlPath, currentReader));
                break;
            case AVEDocumentTypeReflow:
                parser = (new AVEReflowDocumentParser(context, xmlPath, currentReader));
                break;
        }

        return parser;

    }

    public static void releaseInstance() {
        AVEDocumentParserFactory.factory = null;
    }
}
