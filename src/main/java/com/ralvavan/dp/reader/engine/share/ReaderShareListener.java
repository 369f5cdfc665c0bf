package com.ralvavan.dp.reader.engine.share;

import com.ralvavan.dp.reader.engine.ReaderViewAbs;

/**
 * Listener specific which the ReaderEngine for handling the share
 *
 */
public interface ReaderShareListener {

	/**
	 * Notify the share of the document state of the given reader view.
	 * @param readerView
	 */
	public void onShareDocumentState(ReaderViewAbs readerView);

}
