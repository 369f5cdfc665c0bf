/*
 * Fills a PDF description from a pdf element: its page index, its file source and its source
 * rectangles, absolute and relative. fileSource and content are read only while the superclass's
 * _actionParser is null, so those tags inside an action block do not override the PDF's own.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for LEPDFDescription
 */
public class LEPDFParser extends LEParser<LEPDFDescription>
{

	/**
	 * Default constructor
	 * 
	 * @param aveDocument
	 */
	public LEPDFParser(AVEDocument aveDocument)
	{
		super(aveDocument);
	}

	@Override
	public LEPDFDescription getLayoutElementDescription()
	{
		// Created lazily with a unique id; later calls return the same instance.
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEPDFDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}

		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement()
	{
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		if (localName.contentEquals("pdf"))
		{
			_layoutElementDescription.setPageIndex(Constants.parseInt(attributes.getValue("pageIndex")));
		}
		else if (localName.contentEquals("fileSource") && _actionParser == null)
		{
			_layoutElementDescription.setFileSource(parserFileSource(attributes));
		}
		else if (localName.contentEquals("content") && _actionParser == null)
		{
			float relativex = Constants.parseFloat(attributes.getValue("relativeX"));
			float relativey = Constants.parseFloat(attributes.getValue("relativeY"));
			float relativew = Constants.parseFloat(attributes.getValue("relativeWidth"));
			float relativeh = Constants.parseFloat(attributes.getValue("relativeHeight"));

			// Each crop rectangle is set only when its width and height are both positive;
			// otherwise it is left unset.
			if (relativew > 0 && relativeh > 0)
			{
				_layoutElementDescription.setSrcRectRelative(new Constants.Rect(relativex, relativey, relativew, relativeh));
			}

			float x = Constants.parseFloat(attributes.getValue("x"));
			float y = Constants.parseFloat(attributes.getValue("y"));
			float w = Constants.parseFloat(attributes.getValue("width"));
			float h = Constants.parseFloat(attributes.getValue("height"));

			if (w > 0 && h > 0)
			{
				_layoutElementDescription.setSrcRect(new Constants.Rect(x, y, w, h));
			}

		}

	}
}
