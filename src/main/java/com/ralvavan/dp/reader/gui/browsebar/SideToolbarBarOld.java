/*
 * Old-style side toolbar that only builds the base view from the document's side toolbar
 * description and the reader view's action controller, adding no behavior of its own.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.SideToolbarBar;
import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.model.AVEDocument;

public class SideToolbarBarOld
        extends SideToolbarBar.SideToolbarView {
    protected TocBar.TocContentAdapter _adapter;

    public SideToolbarBarOld(Context ctx, AVEDocument doc, ReaderView readerView) {
        super(ctx, doc.getSideToolbarDescription(), readerView.getAveActionController());
    }
}
