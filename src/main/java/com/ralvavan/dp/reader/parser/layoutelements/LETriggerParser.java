/*
 * Parses a trigger element into an LEMultiTriggerDescription: each trigger tag adds a named flag
 * with its default value, and a triggeredAction block is handed to an AVEActionsParser. While that
 * block is open, every start, end and text event goes to the actions parser. On its closing tag
 * the parsed actions become the triggered action.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LETriggerParser extends LEParser<LEMultiTriggerDescription> {

    /**
     * Non-null only between triggeredAction start and end tags.
     */
    private AVEActionsParser<LEMultiTriggerDescription> _actionsParser;

    public LETriggerParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    /**
     * Returns the LEMultiTriggerDescription, creating it if needed.
     * 
     * @return LEMultiTriggerDescription
     */
    @Override
    public LEMultiTriggerDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEMultiTriggerDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }

    /**
     * Returns true if a child layout element is parsed.
     * 
     * @return always false.
     */
    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);

        // Any tag inside the action block, including a nested trigger, goes to the actions parser.
        if (_actionsParser != null) {
            _actionsParser.startElement(uri, localName, qName, atts);
        } else if (localName.contentEquals("triggeredAction") && _actionsParser == null) {
            _actionsParser = new AVEActionsParser<LEMultiTriggerDescription>(_aveDocument, this);
            _actionsParser.startElement(uri, localName, qName, atts);
        } else if (localName.contentEquals("trigger")) {
            // A missing defaultValue is passed to the one-argument parseBoolean; its default is
            // not visible here.
            _layoutElementDescription.addTrigger(atts.getValue("name"), Constants.parseBoolean(atts.getValue("defaultValue")));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The actions parser handles the end tag first; the base class sees it last, unlike in
        // startElement.
        if (localName.contentEquals("triggeredAction") && _actionsParser != null) {
            _actionsParser.endElement(uri, localName, qName);

            // Copies the parsed actions and drops the parser, so later tags are read by this class
            // again.
            _layoutElementDescription.setTriggeredAction(_actionsParser.getAveActions());
            _actionsParser = null;
        } else if (_actionsParser != null) {
            _actionsParser.endElement(uri, localName, qName);
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text only goes to the actions parser while a triggeredAction is open.
        if (_actionsParser != null) {
            _actionsParser.characters(ch, start, length);
        }
    }
}
