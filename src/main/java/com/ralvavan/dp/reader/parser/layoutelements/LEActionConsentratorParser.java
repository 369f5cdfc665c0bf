/*
 * Builds an action concentrator description by passing each SAX event to the LEParser base and,
 * once an "actionList" element starts, also to an AveActionListsParser created for it. While that
 * sub-parser exists, the addActionToLayoutElement override keeps actions the base reports off the
 * element, because they belong to the list being read. When the sub-parser reports it is done, its
 * lists are added to the description and the field is cleared, so the next actionList gets a new
 * sub-parser and actions outside lists reach the base again.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;
import com.ralvavan.dp.reader.parser.AveActionListsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses an action concentrator: its named action lists, each an "actionList" element with an id
 * holding its actions, wherever they stand in the element. The actions of the lists are not the
 * element's own actions.
 */
public class LEActionConsentratorParser extends LEParser<LEActionConcentratorDescription<String>> {

    /**
     * Null outside action lists, and set from the start of an actionList until its sub-parser
     * reports done.
     */
    private AveActionListsParser _actionListsParser;

    public LEActionConsentratorParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LEActionConcentratorDescription<String> getLayoutElementDescription() {
        // Created on the first call with an id from the document, then returned unchanged on later
        // calls.
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEActionConcentratorDescription<String>();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);

        // The sub-parser is created on the actionList start tag and is handed that same event
        // right away, so it sees its own root element. Nested starts go only to the existing
        // sub-parser.
        if (_actionListsParser == null && localName.contentEquals("actionList")) {
            _actionListsParser = new AveActionListsParser(_aveDocument, this);
        }
        if (_actionListsParser != null) {
            _actionListsParser.startElement(uri, localName, qName, atts);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The base parser sees the end first, while the list is still open (see
        // addActionToLayoutElement).
        super.endElement(uri, localName, qName);

        // The sub-parser gets each end tag after the base does, and isDone is checked after every
        // one. When the list closes, its lists move into the description and the field is cleared.
        if (_actionListsParser != null) {
            _actionListsParser.endElement(uri, localName, qName);
            if (_actionListsParser.isDone()) {
                _layoutElementDescription.addAveActionsLists(_actionListsParser.getLists());
                _actionListsParser = null;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text goes to the base and, while a list is open, also to the sub-parser, so both see the
        // same characters.
        super.characters(ch, start, length);
        if (_actionListsParser != null) {
            _actionListsParser.characters(ch, start, length);
        }
    }

    @Override
    protected void addActionToLayoutElement(AveActionDescription action) {
        // An action reaches the base's own handling only when no action list is being read.
        if (_actionListsParser == null) {
            super.addActionToLayoutElement(action);
        }
    }
}
