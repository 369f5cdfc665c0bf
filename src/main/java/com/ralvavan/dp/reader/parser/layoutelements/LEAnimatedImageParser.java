/*
 * Fills an animated image description from the SAX events of its element. The animatedImage,
 * scroll and autoAnimation tags each set playback options, and fileSource tags supply a single
 * image, or a list of images once a fileSources tag has been seen. Each handler first passes the
 * event to the base parser and then writes into the description.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEAnimatedImageParser extends LEParser<LEAnimatedImageDescription>
{
    
    /**
     * Set by a fileSources tag and not cleared in this class, so every fileSource after it is
     * appended to the list instead of replacing the single source.
     */
    private boolean _parsingMultipleFileSources = false;
    
    public LEAnimatedImageParser(final AVEDocument aveDocument)
    {
        super(aveDocument);
    }
    
    @Override
    public LEAnimatedImageDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEAnimatedImageDescription();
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
        
        if (localName.contentEquals("animatedImage"))
        {
            _layoutElementDescription.setLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
            _layoutElementDescription.setAutoPlay(Constants.parseBoolean(attributes.getValue("autoPlay"), false));
            // The value is divided by 1000 and truncated to a long, so an animDuration of 2500 is
            // stored as 2, and anything under 1000 becomes 0.
            _layoutElementDescription.setDuration((long) (Constants.parseFloat(attributes.getValue("animDuration")) / 1000.f));
        }
        else if (localName.contentEquals("scroll") == true)
        {
            // Loop is written by animatedImage, scroll and autoAnimation alike, so whichever of
            // these tags comes last in the document decides its value.
            _layoutElementDescription.setLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
            _layoutElementDescription.setDirection(Constants.parseInt(attributes.getValue("direction")));
            _layoutElementDescription.setScrollStepSize(Constants.parseFloat(attributes.getValue("scrollFrameSize")));
            _layoutElementDescription.setIndicatorStyle(Constants.parseInt(attributes.getValue("indicatorStyle")));
        }
        else if (localName.contentEquals("fileSources"))
            _parsingMultipleFileSources = true;
        else if (localName.contentEquals("fileSource"))
        {
            if (_parsingMultipleFileSources)
                _layoutElementDescription.addFileSource(parserFileSource(attributes));
            else _layoutElementDescription.setFileSource(parserFileSource(attributes));
        }
        else if (localName.contentEquals("autoAnimation"))
        {
            _layoutElementDescription.setLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
            _layoutElementDescription.setAnimationFrameRate(Constants.parseFloat(attributes.getValue("frameRate")));
            // An autoAnimation tag turns autoPlay on whatever animatedImage set before.
            _layoutElementDescription.setAutoPlay(true);
        }
    }
    
}
