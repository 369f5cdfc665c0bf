/*
 * Parses an image comparator. The root tag sets full-screen, label and caption options.
 * comparatorBefore and comparatorAfter set flags that choose which list an image joins. Each image
 * tag creates an Image that its fileSource and thumbSource tags fill. Sources inside an alternate
 * block are skipped, so only the primary sources are kept.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEImageComparatorParser extends LEParser<LEImageComparatorDescription> {

    public LEImageComparatorParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    /**
     * Section flags, set by start tags and cleared by the matching end tags; they decide where a
     * finished image is stored.
     */
    private boolean _parseComparatorBefore = false;
    private boolean _parseComparatorAfter = false;
    private boolean _parseAlternateSource = false;
    /**
     * Image being read; null outside an image tag, so fileSource or thumbSource tags there are
     * ignored.
     */
    private LEImageComparatorDescription.Image _currentImage;

    @Override
    public LEImageComparatorDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEImageComparatorDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.contentEquals("imageComparator")) {
            // fullScreen and showLabels pass false as the second argument to
            // Constants.parseBoolean; beforeText and afterText are stored as given, null when
            // absent.
            _layoutElementDescription.setFullScreenable(Constants.parseBoolean(attributes.getValue("fullScreen"),
                    false));
            _layoutElementDescription.setCaptionShown(Constants.parseBoolean(attributes.getValue("showLabels"), false));
            _layoutElementDescription.setBeforeCaption(attributes.getValue("beforeText"));
            _layoutElementDescription.setAfterCaption(attributes.getValue("afterText"));
        } else if (localName.contentEquals("comparatorBefore")) {
            _parseComparatorBefore = true;
        } else if (localName.contentEquals("alternate")) {
            _parseAlternateSource = true;
        } else if (localName.contentEquals("comparatorAfter")) {
            _parseComparatorAfter = true;
        } else if (localName.contentEquals("image")) {
            _currentImage = _layoutElementDescription.new Image();
        } else if (_parseAlternateSource == false && localName.contentEquals("fileSource")) {
            if (_currentImage != null) {
                _currentImage.setImage(parserFileSource(attributes));
            }
        } else if (_parseAlternateSource == false && localName.contentEquals("thumbSource")) {
            if (_currentImage != null) {
                _currentImage.setThumbnail(parserFileSource(attributes));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.contentEquals("comparatorBefore")) {
            _parseComparatorBefore = false;
        } else if (localName.contentEquals("comparatorAfter")) {
            _parseComparatorAfter = false;
        } else if (localName.contentEquals("alternate")) {
            _parseAlternateSource = false;
        } else if (localName.equals("image")) {
            // comparatorBefore takes precedence if both flags are set; an image outside both
            // sections is dropped when _currentImage is cleared.
            if (_parseComparatorBefore) {
                _layoutElementDescription.addBeforeImage(_currentImage);
            } else if (_parseComparatorAfter) {
                _layoutElementDescription.addAfterImage(_currentImage);
            }
            // Cleared after each image so that a later source tag cannot overwrite an image
            // already stored.
            _currentImage = null;
        }
    }

}
