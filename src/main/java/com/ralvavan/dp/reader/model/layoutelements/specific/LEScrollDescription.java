package com.ralvavan.dp.reader.model.layoutelements.specific;

import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;

/**
 * A sub-layout shown with its own JL menu on top (see LEScroll); it is parsed as a sub-layout.
 */
public class LEScrollDescription extends LESubLayoutDescription
{
	/**
	 * Adds no fields: only the type tells it apart from a plain sub-layout.
	 */
	private static final long serialVersionUID = 1L;
}
