/*
 * Reads a draw element into a drawing description. The draw tag sets channel, scrolling,
 * shake-to-erase and tool; the text of a color tag becomes the default color; each overlay tag
 * builds an Overlay with its image and default image; and a brush tag hands its subtree to a
 * BrushParser. Flags and buffers opened on start tags are closed on the matching end tags, and
 * while a BrushParser is active it receives every start tag ahead of the other branches.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LEDrawParser extends LEParser<LEDrawDescription>
{
    
    /**
     * Static, so each new LEDrawParser overwrites it, and every BrushParser builds its paths from
     * the document of the most recently constructed parser.
     */
    private static String _docPath = ""; // Document path shared with the static BrushParser.
    
    public LEDrawParser(final AVEDocument aveDocument)
    {
        super(aveDocument);
        _docPath = aveDocument.getDocumentPath();
    }
    
    @Override
    public LEDrawDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEDrawDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        
        return _layoutElementDescription;
    }
    
    /**
     * True between the start and end of the draw tag; color, overlay and brush tags count only
     * inside it.
     */
    private boolean _parsingDrawElement = false;
    
    /**
     * Non-null only inside a color tag, where it collects the tag's text, which may arrive across
     * several characters calls.
     */
    private StringBuilder _defaultColor = null;
    
    /**
     * The Overlay being built between an overlay start tag and its end tag, at which point it is
     * added to the description.
     */
    private LEDrawDescription.Overlay _curOverlay = null;
    
    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }
    
    /**
     * Non-null only inside a brush tag.
     */
    private BrushParser _brushParser = null;
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        if (_brushParser != null)
        {
            _brushParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.contentEquals("draw"))
        {
            assert !_parsingDrawElement;
            _parsingDrawElement = true;
            _layoutElementDescription.setColorChannel(Constants.parseInt(attributes.getValue("colorChannel"), 0));
            _layoutElementDescription.setScrollable(Constants.parseBoolean(attributes.getValue("canScroll"), false));
            _layoutElementDescription.setEraseWhenShaked(Constants.parseBoolean(attributes.getValue("eraseWhenShaked"), false));
            _layoutElementDescription.setTool(Constants.parseInt(attributes.getValue("defaultTool"), 0));
        }
        else if (_parsingDrawElement && localName.contentEquals("color"))
        {
            assert _defaultColor == null;
            _defaultColor = new StringBuilder();
        }
        else if (_parsingDrawElement && localName.contentEquals("overlay"))
        {
            assert _curOverlay == null;
            // The tolerance is a percentage scaled so that 100 maps to 256, then truncated: the
            // default of 50 gives 128, and 33 gives 84.
            int alphaTolerance = (int)((Constants.parseFloat(attributes.getValue("alphaTolerance"), 50) / 100.0f) * 256);
            _curOverlay = _layoutElementDescription.new Overlay(attributes.getValue("id"), alphaTolerance);
        }
        else if (_curOverlay != null && localName.contentEquals("overlayImage"))
        {
            // The overlayImage and defaultImage tags only choose where the following fileSource
            // goes; the choice holds until the other tag appears, and it starts as the overlay
            // image.
            _parsingDefaultImage = false;
        }
        else if (_curOverlay != null && localName.contentEquals("defaultImage"))
        {
            _parsingDefaultImage = true;
        }
        else if (_curOverlay != null && localName.contentEquals("fileSource"))
        {
            if (_parsingDefaultImage)
            {
                _curOverlay.setDefaultImage(parserFileSource(attributes));
            }
            else
            {
                _curOverlay.setImage(parserFileSource(attributes));
            }
        }
        else if (_parsingDrawElement && localName.contentEquals("brush"))
        {
            _brushParser = new BrushParser(_layoutElementDescription, attributes);
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        
        // The brush end tag is tested first, so the finished Brush is stored and the delegate
        // dropped before any other branch sees the tag.
        if (_brushParser != null && localName.contentEquals("brush"))
        {
            _layoutElementDescription.setBrush(_brushParser.getResult());
            _brushParser = null;
        }
        else if (_parsingDrawElement && localName.contentEquals("draw"))
        {
            _parsingDrawElement = false;
        }
        else if (_defaultColor != null && localName.contentEquals("color"))
        {
            _layoutElementDescription.setDefaultColor(_defaultColor.toString());
            _defaultColor = null;
        }
        else if (_curOverlay != null && localName.contentEquals("overlay"))
        {
            _layoutElementDescription.addOverlay(_curOverlay);
            _curOverlay = null;
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        
        if (_defaultColor != null)
        {
            _defaultColor.append(ch, start, length);
        }
    }
    
    /**
     * Builds one Brush from the attributes of the brush tag, with defaults such as size 25,
     * opacity 1 and a pixel step of 5, and takes the brush image from a nested fileSource.
     */
    public static class BrushParser extends DefaultHandler
    {
        
        private LEDrawDescription.Brush _result;
        
        public BrushParser(final LEDrawDescription enclosing, final Attributes attributes)
        {
            _result = enclosing.new Brush();
            
            _result.setSize(Constants.parseInt(attributes.getValue("brushSize"), 25));
            _result.setSizeScatter(Constants.parseFloat(attributes.getValue("brushSizeScatter"), 0));
            
            _result.setOpacity(Constants.parseFloat(attributes.getValue("brushOpacity"), 1));
            _result.setOpacityScatter(Constants.parseFloat(attributes.getValue("brushOpacityScatter"), 0));
            
            _result.setAngle(Constants.parseInt(attributes.getValue("brushAngle"), 0));
            _result.setAngleScatter(Constants.parseFloat(attributes.getValue("brushAngleScatter"), 0));
            _result.setAngleTracked(Constants.parseBoolean(attributes.getValue("brushAngleTracking"), false));
            
            _result.setStep(Constants.parseInt(attributes.getValue("brushPixelStep"), 5));
            _result.setScatteringRadius(Constants.parseInt(attributes.getValue("brushScatteringRadius"), 0));
            
            _result.setAssisted(Constants.parseBoolean(attributes.getValue("drawAssistance"), false));
        }
        
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(uri, localName, qName, attributes);
            
            if (localName.contentEquals("fileSource"))
            {
                FileSource fs = new FileSource();
                fs.setRelativePath(attributes.getValue("path"));
                // With a document path of /docs/book and a path attribute of brushes/soft.png, the
                // absolute path is /docs/book/brushes/soft.png where the separator is a slash; a
                // later fileSource replaces an earlier one.
                fs.setAbsoluteFilePath(_docPath + File.separator + attributes.getValue("path"));
                
                _result.setImage(fs);
            }
        }
        
        public LEDrawDescription.Brush getResult()
        {
            // The check that an image was found runs only when assertions are enabled; otherwise a
            // Brush without an image is returned.
            assert _result.getImage() != null;
            return _result;
        }
        
    }
    
    /**
     * Selects whether a fileSource inside an overlay becomes its default image (true) or its image
     * (false).
     */
    private boolean _parsingDefaultImage = false;
    
}
