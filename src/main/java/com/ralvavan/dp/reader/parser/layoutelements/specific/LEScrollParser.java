/*
 * Takes all sub-layout parsing from LESubLayoutParser and changes only which description is made,
 * so a scroll element yields an LEScrollDescription.
 */
package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEScrollDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LESubLayoutParser;

public class LEScrollParser extends LESubLayoutParser
{

	public LEScrollParser(AVEDocument aveDocument)
	{
		super(aveDocument);
	}

	@Override
	public LESubLayoutDescription getLayoutElementDescription()
	{
		// Made once per parser, with a unique id from the document.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEScrollDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
}
