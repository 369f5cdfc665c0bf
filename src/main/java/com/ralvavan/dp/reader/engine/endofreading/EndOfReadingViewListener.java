/*
 * Declares two no-argument callbacks, quitReader and quitView, returning nothing.
 */
package com.ralvavan.dp.reader.engine.endofreading;

public interface EndOfReadingViewListener {
    public void quitReader();

    public void quitView();
}
