package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.Page;

/**
 * Parser of a reflow reader's document file. The reflow's articles are shown by the reflow web page
 * (see reflownextgen), not laid out by the reader, so the document it gives has no articles or
 * pages: only what the base parser reads (fonts, text styles).
 */
public class AVEReflowDocumentParser extends AVEDocumentParser {

    public AVEReflowDocumentParser(Context context, String documentPath, @Nullable Options options) {
        super(context, documentPath, options);
    }

    @Override
    public Page getCurrentPage() {
        // A reflow document has no laid-out pages; callers must handle null.
        return null;
    }

    @Override
    public int getCurrentArticleIndex() {
        // -1: there is no current article, though the page index reads 0.
        return -1;
    }

    @Override
    public int getCurrentPageInArticleIndex() {
        return 0;
    }
}
