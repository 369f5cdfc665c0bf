/*
 * Builds an LEFrameDescription from SAX events. The description is created lazily with an id from
 * the document. Each frame start tag copies its color, color1, color2, gradientDirection and
 * colors attributes onto it. Child layout elements are never parsed.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEFrameParser extends LEParser<LEFrameDescription>{

	public LEFrameParser(AVEDocument aveDocument) {
		super(aveDocument);
	}
	
	@Override
	public LEFrameDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEFrameDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
	
	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// startElement writes to _layoutElementDescription directly, so the description must
		// already exist through getLayoutElementDescription. Colors are converted with
		// Constants.RGBAtoARGB before Color.parseColor, which throws IllegalArgumentException on a
		// string it cannot parse.
		if (localName.contentEquals("frame"))
		{
			String color = attributes.getValue("color");
			if (color != null)
				_layoutElementDescription.setColor(Color.parseColor(Constants.RGBAtoARGB(color)));

			
			String color1 = attributes.getValue("color1");
			if (color1 != null)
				_layoutElementDescription.setColor1(Color.parseColor(Constants.RGBAtoARGB(color1)));
			
			String color2 = attributes.getValue("color2");
			if (color2 != null)
				_layoutElementDescription.setColor2(Color.parseColor(Constants.RGBAtoARGB(color2)));
			
			// Unlike the color attributes, this is set without a null check, so an absent
			// gradientDirection stores null.
			_layoutElementDescription.setGradientDirection(attributes.getValue("gradientDirection"));
			
			String colors = attributes.getValue("colors");
			if (colors != null)
				_layoutElementDescription.setColors(colors);
		}
		
		
	}

}
