/*
 * Parses a toggleButton element into an LEToggleButtonDescription. The button tag sets touch and
 * highlight options, and selectedState sets the initial selection and exclusion channel. Flags
 * record which state block is open so that each fileSource lands in the right place: selected
 * image, color overlay or default image. A colorOverlay is built while open and stored at its end
 * tag. All tags are ignored while the inherited action parser is active.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEToggleButtonParser extends LEParser<LEToggleButtonDescription> {

    /**
     * True between selectedState start and end tags; fileSource tags inside go to the selected
     * image.
     */
    private boolean _parsingSelectedState;
    private boolean _parsingDefaultState;
    /**
     * Overlay being built between colorOverlay tags; also routes fileSource to the overlay.
     */
    private LEToggleButtonDescription.ColorOverlay _tmpOverlay;

    public LEToggleButtonParser(AVEDocument aveDocument) {
        super(aveDocument);
        _parsingSelectedState = false;
        _parsingDefaultState = false;
        _tmpOverlay = null;
    }

    @Override
    public LEToggleButtonDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEToggleButtonDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    /**
     * Only the two lengths are accepted: "#ff0000" (7 chars) is parsed directly, "#ff000080" (9
     * chars) is converted with RGBAtoARGB first. Any other length gives black. A null color
     * throws.
     */
    protected int parseColor(String color) {
        int c = Color.BLACK;

        if (color.length() == "#rrggbb".length()) {
            c = Color.parseColor(color);
        } else if (color.length() == "#rrggbbaa".length()) {
            c = Color.parseColor(Constants.RGBAtoARGB(color));
        }
        return c;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);

        // While an action is being parsed, its tags belong to it and must not be read as button
        // tags.
        if (_actionParser == null) {
            if (localName.contentEquals("toggleButton")) {
                if (atts.getValue("touchType") != null) {
                    // touchType and exclusionChannel must be integers when present;
                    // Integer.parseInt throws otherwise.
                    _layoutElementDescription.setTouchType(LEToggleButtonDescription.LEToggleTouchType.getTouchType(Integer.parseInt(atts.getValue("touchType"))));
                }
                if (atts.getValue("grayedWhenPressed") != null) {
                    // Only the exact value "1" means true for grayedWhenPressed and selected.
                    _layoutElementDescription.setGrayedWhenPressed(atts.getValue("grayedWhenPressed").contentEquals("1"));
                }

                _layoutElementDescription.setNeedHighlight(Constants.parseBoolean(atts.getValue("needHighlight"), false));

            } else if (localName.contentEquals("selectedState")) {
                if (atts.getValue("selected") != null) {
                    _layoutElementDescription.setInitialySelected(atts.getValue("selected").contentEquals("1"));
                }

                if (atts.getValue("exclusionChannel") != null) {
                    _layoutElementDescription.setChannel(Integer.parseInt(atts.getValue("exclusionChannel")));
                }
                _parsingSelectedState = true;
            } else if (localName.contentEquals("fileSource") && (_parsingSelectedState || _tmpOverlay != null || _parsingDefaultState)) {
                if (_parsingSelectedState) {
                    _layoutElementDescription.setSelectedImage(parserFileSource(atts));
                } else if (_tmpOverlay != null) {
                    _tmpOverlay.setOverlay(parserFileSource(atts));
                } else {
                    _layoutElementDescription.setDefaultImage(parserFileSource(atts));
                }
            } else if (localName.contentEquals("colorOverlay")) {
                // ColorOverlay is an inner class, so it is created through the description
                // instance.
                _tmpOverlay = _layoutElementDescription.new ColorOverlay();
                // blendMode, color and colorChannel are required; a missing one makes parsing
                // throw.
                _tmpOverlay.setBlendMode(Integer.parseInt(atts.getValue("blendMode")));
                _tmpOverlay.setColor(parseColor(atts.getValue("color")));
                _tmpOverlay.setColorChannel(Integer.parseInt(atts.getValue("colorChannel")));
            } else if (localName.contentEquals("defaultImage")) {
                _parsingDefaultState = true;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (_actionParser == null) {
            if (localName.contentEquals("selectedState")) {
                _parsingSelectedState = false;
            } else if (localName.contentEquals("colorOverlay")) {
                // Stores the overlay and clears it so later fileSource tags no longer route to it;
                // a second overlay replaces the first.
                _layoutElementDescription.setColorOverlay(_tmpOverlay);
                _tmpOverlay = null;
            } else if (localName.contentEquals("defaultImage")) {
                _parsingDefaultState = false;
            }
        }
    }

}
