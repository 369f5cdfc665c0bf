/*
 * Builds a definition layout element from SAX events. The first "definition" tag is the root, and
 * its attributes set the type, the image flag, the image path and the image position. A later
 * nested "definition" tag, or any "word" tag, opens a buffer: characters fills it and endElement
 * stores it as the definition text or the word. The handlers write to _layoutElementDescription
 * without creating it, so it must already exist when events arrive.
 */
package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEDefinitionParser extends LEParser<LEDefinitionDescription>
{

	/**
	 * Stays true until the first "definition" start tag is handled, so only that tag's attributes
	 * are read as element settings.
	 */
	private boolean _onRoot = true;
	private StringBuilder _sbWord = null;
	private StringBuilder _sbDefinition = null;

	public LEDefinitionParser(AVEDocument aveDocument)
	{
		super(aveDocument);
	}

	@Override
	public LEDefinitionDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEDefinitionDescription();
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
		if (localName.contentEquals("definition")) {
			if (_onRoot) {
				_layoutElementDescription.setType(BayardType.decode(Constants.parseInt(attributes.getValue("type"), 0)));
				_layoutElementDescription.setImageEnabled(Constants.parseBoolean(attributes.getValue("imageEnable"), false));
				// The document folder and the attribute are joined with "/", e.g. "/book" and
				// "pics/a.png" give "/book/pics/a.png".
				_layoutElementDescription.setImagePath(_aveDocument.getDocumentPath() + "/" + attributes.getValue("imagePath"));
				_layoutElementDescription.setImagePosition(LEDefinitionDescription.ImagePosition.decode(Constants.parseInt(attributes.getValue("imagePosition"), 0)));
				_onRoot = false;
			} else {
				_sbDefinition = new StringBuilder();
			}
		} else if (localName.equals("word")) {
			_sbWord = new StringBuilder();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		// The root's own end tag also reaches this branch, but _sbDefinition is null then, so
		// nothing is stored.
		if ((localName.contentEquals("definition")) && (!_onRoot)) {
			if (_sbDefinition != null) {
				_layoutElementDescription.setDefintion(_sbDefinition.toString());
				_sbDefinition = null;
			}
		} else if (localName.contentEquals("word") && _sbWord != null) {
			_layoutElementDescription.setWord(_sbWord.toString());
			_sbWord = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// Definition text wins when both buffers are open. SAX may split one text run into several
		// calls, so text is appended.
		if (_sbDefinition != null) {
			_sbDefinition.append(ch, start, length);
		} else if (_sbWord != null) {
			_sbWord.append(ch, start, length);
		}
	}
}
