/*
 * Parses a hide-and-seek layout element on top of the hidden-things parser. Every tag except
 * layout goes to the superclass first. Three flags then track whether the parser is inside model,
 * spotCount or spotTitle, so that an objectReference id is stored as the matching reference.
 * Closing hideAndSeek marks the parser done.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEHideAndSeekParser extends LEWithHiddenThingsParser
{

    /**
     * Same object as _layoutElementDescription, kept with its concrete type so the hide-and-seek
     * setters can be called without a cast.
     */
    private LEHideAndSeekDescription _actualLEDesc;

    public LEHideAndSeekParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public LEWithHiddenThingsDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _actualLEDesc = new LEHideAndSeekDescription();
            _actualLEDesc.setUniqueID(_aveDocument.createUniqueId());
            _layoutElementDescription = _actualLEDesc;
        }

        return (LEHideAndSeekDescription) _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {

        // layout tags are filtered the same way in endElement, so the superclass sees neither the
        // start nor the end of a layout tag.
        if (!localName.equals("layout"))
        {
            super.startElement(uri, localName, qName, attributes);
        }

        if (localName.equals("objectReference"))
        {
            // When the flags overlap, model wins over spotCount and spotCount over spotTitle; an
            // objectReference outside all three is ignored.
            if (_inModel)
            {
                _actualLEDesc.setModelReference(attributes.getValue("id"));

            }
            else if (_inSpotCount)
            {
                _actualLEDesc.setSpotCountReference(attributes.getValue("id"));
            }
            else if(_inSpotTitle)
            {
            	_actualLEDesc.setSpotTitleReference(attributes.getValue("id"));
            }
        }
        else if (localName.equals("model")) _inModel = true;
        else if(localName.equals("spotTitle")) _inSpotTitle = true;
        else if (localName.equals("spotCount")) _inSpotCount = true;

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (!localName.equals("layout"))
        {
            super.endElement(uri, localName, qName);
        }

        // Only the closing hideAndSeek tag sets the done flag; each of the three section flags is
        // cleared by its own end tag.
        if (localName.equals("hideAndSeek")) _isDone = true;
        else if (localName.equals("model")) _inModel = false;
        else if(localName.equals("spotTitle")) _inSpotTitle = false;
        else if (localName.equals("spotCount")) _inSpotCount = false;
    }

    public boolean _isDone = false;
    @Override
    public boolean isDone()
    {
        return _isDone;
    }
    public boolean _inModel = false;
    public boolean _inSpotTitle = false;
    public boolean _inSpotCount = false;
}
