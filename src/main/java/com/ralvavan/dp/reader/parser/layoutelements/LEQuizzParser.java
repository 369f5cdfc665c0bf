package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for a quiz layout element; nested action blocks are handed to a child
 * AVEActionsParser, while the quiz's own attributes, element references and attempt-box references
 * are read here.
 */
public class LEQuizzParser extends LEParser<LEQuizzDescription> {

    /**
     * Parser used to get all actions
     */
    protected AVEActionsParser<?> _actionsParser;

    /**
     * The name of the action currently parsed
     */
    protected String _quizEndActionName;

    /**
     * Boolean indicating if the parser is currently parsing an element
     */
    protected boolean _isParsingElement;

    /**
     * Boolean indicating if the parser is currently parsing the elementsList
     */
    protected boolean _isParsingElementList;

    /**
     * Boolean indicating if the parser is currently parsing a frame
     */
    protected boolean _isParsingFrame;

    /**
     * Boolean indicating if the parser is currently parsing the attemptBoxes List
     */
    protected boolean _attemptBoxFound;

    public LEQuizzParser(AVEDocument aveDocument) {
        super(aveDocument);
        _quizEndActionName = "";
        _actionsParser = null;
        _attemptBoxFound = false;
    }


    @Override
    public LEQuizzDescription getLayoutElementDescription() {
        if(_layoutElementDescription == null){
            _layoutElementDescription = new LEQuizzDescription();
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
        // The superclass sees every event first, even those that are then forwarded to the actions
        // parser.
        super.startElement(uri, localName, qName, attributes);

        // If the action parser is initialized
        if (_actionsParser != null) {
            // While an actions block is open, every start tag goes only to the actions parser, so
            // tags inside actions never reach the branches below.
            _actionsParser.startElement(uri, localName, qName, attributes);
        }
        // Else, if the element quizz is detected
        else if (localName.contentEquals("quizz")) {
            // A missing autoSave or useTincan attribute gives false; the three numeric attributes
            // go through Constants.parseInt as they stand.
            _layoutElementDescription.setAutoSave(Constants.parseBoolean(attributes.getValue("autoSave"), false));
            _layoutElementDescription.setActivityId(attributes.getValue("activity_id"));
            _layoutElementDescription.setActivityDescription(attributes.getValue("activity_description"));
            _layoutElementDescription.setActivityName(attributes.getValue("activity_name"));
            _layoutElementDescription.setMaxAttempt(Constants.parseInt(attributes.getValue("maxAttempt")));
            _layoutElementDescription.setMaxScore(Constants.parseInt(attributes.getValue("maxScore")));
            _layoutElementDescription.setPassScore(Constants.parseInt(attributes.getValue("passScore")));
            _layoutElementDescription.setUseTincan(Constants.parseBoolean(attributes.getValue("useTincan"), false));
        }
        // When start the elementsList
        else if (localName.contentEquals("elementsList")) {
            _isParsingElementList = true;
        }
        // When start an element and already have detected an elementList
        else if (localName.contentEquals("element") && _isParsingElementList) {
            _isParsingElement = true;
        }
        // When start a frame item and already have detected an element
        else if (localName.contentEquals("frame") && _isParsingElement) {
            _isParsingFrame = true;
        }
        // When start an objectReference item and already have detected a frame
        else if (localName.contentEquals("objectReference") && _isParsingFrame) {
            // Only objectReference tags inside elementsList/element/frame are taken as layout
            // element ids; this branch is checked before the attempt-box branch, so a frame's
            // reference is never taken as an attempt box.
            _layoutElementDescription.addLayoutElementId(attributes.getValue("id"));
        }
        // When start the attemptBoxes list
        else if (localName.contentEquals("attemptBoxesList")) {
            _attemptBoxFound = true;
        }
        // When start an objectReference and already have detected an attemptBoxesList
        else if (_attemptBoxFound && localName.contentEquals("objectReference")) {
            _layoutElementDescription.addAttemptBoxId(attributes.getValue("id"));
        }
        // When encounter a specific action and the parser is not initialized
        else if ((localName.contentEquals("successActions") || localName.contentEquals("badTryActions") ||
                localName.contentEquals("failActions")) && _actionsParser == null) {
            // The opening tag name is kept so that the collected actions are filed under
            // successActions, badTryActions or failActions when the block closes.
            _quizEndActionName = localName;
            _actionsParser = new AVEActionsParser<>(_aveDocument, this);
            // The opening tag is forwarded too, so the actions parser sees its own root element.
            _actionsParser.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // When end the elementsList
        if (localName.contentEquals("elementsList")) {
            _isParsingElementList = false;
        }
        // When end an element and already have detected an elementList
        else if (localName.contentEquals("element") && _isParsingElementList) {
            _isParsingElement = false;
        }
        // When end a frame item and already have detected an element
        else if (localName.contentEquals("frame") && _isParsingElement) {
            _isParsingFrame = false;
        }
        // When end the attemptBoxes list
        else if (localName.contentEquals("attemptBoxesList")) {
            _attemptBoxFound = false;
        }
        // If the action parser is initialized and we reached the actions section end-element
        else if (_actionsParser != null &&
                (localName.contentEquals("successActions") || localName.contentEquals("badTryActions") ||
                        localName.contentEquals("failActions"))) {
            // The closing tag is forwarded before the actions are read, and the parser is then
            // cleared so that later tags go back to the quiz branches.
            _actionsParser.endElement(uri, localName, qName);
            _layoutElementDescription.addAveActionDescriptions(_quizEndActionName, _actionsParser.getAveActions());
            _actionsParser = null;
        }
        // Else if the action parser is initialized
        else if (_actionsParser != null) {
            _actionsParser.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (_actionsParser != null) {
            // Text is forwarded only while an actions block is open.
            _actionsParser.characters(ch, start, length);
        }
    }
}
