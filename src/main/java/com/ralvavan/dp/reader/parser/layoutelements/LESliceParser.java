/*
 * Builds an LESliceDescription from SAX events for a slice game element. Opening tags set boolean
 * flags that record which section is open, and nested tags are read according to those flags. A
 * fileSource inside an image inside an imageArray becomes an image. A settings tag with attributes
 * inside a bare settings list becomes a SliceGameSettings. An objectReference id goes to the
 * chronometer, model or score slot. Images and settings are buffered in lists and handed to the
 * description when their section closes. The finishedActions, didSaveScoreActions and loseActions
 * blocks are each delegated to a fresh AVEActionsParser, which receives every start, end and text
 * event until the block closes. The handlers use _layoutElementDescription directly, so
 * getLayoutElementDescription must have created it before events arrive.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESliceParser extends LEParser<LESliceDescription> {

    /**
     * Non-null only from the opening to the closing tag of an action block; while it is set, every
     * SAX event is forwarded to it.
     */
    private AVEActionsParser<LESliceDescription> _actionParser;

    /**
     * Boolean indicating if the parser is currently parsing the Chronometer
     */
    private boolean _inElementChronometer = false;

    /**
     * Boolean indicating if the parser is currently parsing the chosen model
     */
    private boolean _inElementModel = false;

    /**
     * Boolean indicating if the parser is currently parsing the Score
     */
    private boolean _inElementScore = false;

    /**
     * Boolean indicating if the parser is currently parsing the images
     */
    private boolean _inElementImageArray = false;


    /**
     * Boolean indicating if the parser is currently parsing an image
     */
    private boolean _inElementImage = false;


    /**
     * Boolean indicating if the parser is currently parsing the Settings
     */
    private boolean _inElementGameSettings = false;


    /**
     * Boolean indicating if the parser is currently parsing the Settings
     */
    private boolean _inElementSettings = false;


    /**
     * Boolean indicating if the parser is currently parsing an item of the settings
     */
    private boolean _inSingleElementSettings = false;


    /**
     * temporary list containing the settings
     */
    private List<LESliceDescription.SliceGameSettings> tempGameSettings = new ArrayList<LESliceDescription.SliceGameSettings>();


    /**
     * temporary list containing the images
     */
    private List<FileSource> tempImageList = new ArrayList<FileSource>();


    public LESliceParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LESliceDescription getLayoutElementDescription() {
        // Creates the description once, with a fresh document-wide unique ID; later calls return
        // the same instance.
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LESliceDescription();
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

        // If the action parser is initialized
        if (_actionParser != null) {
            _actionParser.startElement(uri, localName, qName, attributes);
        }
        if (localName.contentEquals("slice")) {
            _layoutElementDescription.setOrientation(Constants.parseInt(attributes.getValue("sliceOrientation")));
        }
        if (localName.contentEquals("imageArray")) {
            _inElementImageArray = true;
        }
        if (localName.contentEquals("image")) {
            _inElementImage = true;
        }
        // A fileSource counts as an image only when both image and imageArray are open; fileSource
        // tags elsewhere are ignored by this check.
        if (localName.contentEquals("fileSource") && _inElementImage && _inElementImageArray) {
            tempImageList.add(parserFileSource(attributes));
        }
        if (localName.contentEquals("gameSettings")) {
            _inElementGameSettings = true;
            // The defaultIndex attribute is parsed as an integer and stored as the default
            // settings index.
            int index = Constants.parseInt(attributes.getValue("defaultIndex"));
            _layoutElementDescription.setDefaultSettingsIndex(index);
        }
        // A settings tag with no attributes opens the settings list. One with attributes is a
        // single entry, and it is read only while that list is open.
        if (localName.contentEquals("settings") && attributes.getLength() == 0) {
            _inElementSettings = true;
        }
        if (localName.contentEquals("settings") && attributes.getLength() > 0 && _inElementSettings) {
            _inSingleElementSettings = true;
            // SliceGameSettings is an inner class, so it needs the enclosing description instance;
            // requireNonNull throws a NullPointerException if the description has not been created
            // yet.
            LESliceDescription.SliceGameSettings sgs = Objects.requireNonNull(_layoutElementDescription).new SliceGameSettings();
            String id = attributes.getValue("id");
            int maxGameIt = Constants.parseInt(attributes.getValue("maxGameIteration"));
            float timeScale = Constants.parseFloat(attributes.getValue("timeScale"));
            float maxTimeScale = Constants.parseFloat(attributes.getValue("maxTimeScale"));
            int sliceNumber = Constants.parseInt(attributes.getValue("sliceNumber"));
            int maxSliceNumber = Constants.parseInt(attributes.getValue("maxSliceNumber"));
            int sliceMode  = Constants.parseInt(attributes.getValue("sliceMode"));
            int imageCount  = Constants.parseInt(attributes.getValue("imageCount"));
            int maxImageCount  = Constants.parseInt(attributes.getValue("maxImageCount"));
            String gameType  = attributes.getValue("typeId");
            sgs.setId(id);
            sgs.setMaxGameIt(maxGameIt);
            sgs.setTimeScale(timeScale);
            sgs.setMaxTimeScale(maxTimeScale);
            sgs.setSliceNumber(sliceNumber);
            sgs.setMaxSliceNumber(maxSliceNumber);
            sgs.setSliceMode(sliceMode);
            sgs.setImageCount(imageCount);
            sgs.setMaxImageCount(maxImageCount);
            sgs.setGameType(gameType);
            // Entries are buffered here and passed to the description when gameSettings closes.
            tempGameSettings.add(sgs);
        }
        if (localName.contentEquals("chronometer")) {
            _inElementChronometer = true;
        }
        if (localName.contentEquals("model")) {
            _inElementModel = true;
        }
        if (localName.contentEquals("score")) {
            _inElementScore = true;
        }
        if (localName.contentEquals("objectReference")) {
            // The id is stored in the first open section in the order chronometer, model, score;
            // an objectReference outside all three is ignored here.
            if (_inElementChronometer) {
                _layoutElementDescription.setChronometer(attributes.getValue("id"));
            } else if (_inElementModel) {
                _layoutElementDescription.setModel(attributes.getValue("id"));
            } else if (_inElementScore) {
                _layoutElementDescription.setScore(attributes.getValue("id"));
            }
        }
        if (localName.contentEquals("finishedActions")) {
            // Each action block gets a new parser, and its opening tag is forwarded so that parser
            // sees its root element.
            _actionParser = new AVEActionsParser<LESliceDescription>(_aveDocument, this);
            _actionParser.startElement(uri, localName, qName, attributes);
        }
        if (localName.contentEquals("didSaveScoreActions")) {
            _actionParser = new AVEActionsParser<LESliceDescription>(_aveDocument, this);
            _actionParser.startElement(uri, localName, qName, attributes);
        }
        if (localName.contentEquals("loseActions")) {
            _actionParser = new AVEActionsParser<LESliceDescription>(_aveDocument, this);
            _actionParser.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Forwarded before the block-end handlers below, so the actions parser has seen its
        // closing tag by the time its actions are collected.
        if (_actionParser != null) {
            _actionParser.endElement(uri, localName, qName);
        }
        if (localName.contentEquals("imageArray")) {
            _inElementImageArray = false;
            // At the closing tag the buffered images go to setImages, and the buffer is then
            // cleared for the next imageArray.
            _layoutElementDescription.setImages(tempImageList);
            tempImageList.clear();
        }
        if (localName.contentEquals("image")) {
            _inElementImage = false;
        }
        if (localName.contentEquals("gameSettings")) {
            _inElementGameSettings = false;
            // Settings entries are handed over the same way when gameSettings closes.
            _layoutElementDescription.setGameSettings(tempGameSettings);
            tempGameSettings.clear();
        }
        if (localName.contentEquals("settings")) {
            // Both levels share the tag name, so a closing tag is matched by nesting. For
            // settings, then settings id="a", then the closing tags, the first close clears the
            // single-entry flag and the second clears the list flag.
            if (_inSingleElementSettings) {
                _inSingleElementSettings = false;
            } else {
                _inElementSettings = false;
            }
        }
        if (localName.contentEquals("chronometer")) {
            _inElementChronometer = false;
        }

        if (localName.contentEquals("model")) {
            _inElementModel = false;
        }

        if (localName.contentEquals("score")) {
            _inElementScore = false;
        }

        if (localName.contentEquals("finishedActions")) {
            // The closing tag was already forwarded above.
            _layoutElementDescription.addFinishedActions(_actionParser.getAveActions());
            // Clearing the parser stops forwarding for the tags that follow the block.
            _actionParser = null;
        }
        if (localName.contentEquals("didSaveScoreActions")) {
            _layoutElementDescription.addDidSaveScoreActions(_actionParser.getAveActions());
            _actionParser = null;
        }
        if (localName.contentEquals("loseActions")) {
            _layoutElementDescription.addLoseActions(_actionParser.getAveActions());
            _actionParser = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text is forwarded only while an action block is open.
        if (_actionParser != null) {
            _actionParser.characters(ch, start, length);
        }
    }
}
