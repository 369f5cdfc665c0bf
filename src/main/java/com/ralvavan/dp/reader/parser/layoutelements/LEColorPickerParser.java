/*
 * Reads a color picker element. The colorPicker tag gives the channel (default 0) and the
 * continuous-update flag (default false), and a fileSource nested inside it becomes the picker
 * image. A flag that opens on the start tag and closes on the matching end tag limits which
 * fileSource tags are taken.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEColorPickerParser extends LEParser<LEColorPickerDescription>
{
    
    /**
     * True only between the start and end of a colorPicker tag; fileSource tags outside that span
     * are ignored.
     */
    private boolean _parsingPickerElement = false;
    
    public LEColorPickerParser(final AVEDocument aveDocument)
    {
        super(aveDocument);
    }
    
    @Override
    public LEColorPickerDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEColorPickerDescription();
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
        
        if (localName.contentEquals("colorPicker"))
        {
            // Nested colorPicker tags are not expected; with assertions enabled, a second open one
            // fails here.
            assert !_parsingPickerElement;
            _parsingPickerElement = true;
            _layoutElementDescription.setColorChannel(Constants.parseInt(attributes.getValue("channel"), 0));
            _layoutElementDescription.setContinuouslyUpdated(Constants.parseBoolean(attributes.getValue("continuslyUpdate"), false));
        }
        else if (_parsingPickerElement)
        {
            if (localName.contentEquals("fileSource"))
                _layoutElementDescription.setImage(parserFileSource(attributes));
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        
        if (_parsingPickerElement)
        {
            // Only the colorPicker end tag clears the flag; the end tags of nested elements leave
            // it set.
            if (localName.contentEquals("colorPicker"))
                _parsingPickerElement = false;
        }
    }
    
}
