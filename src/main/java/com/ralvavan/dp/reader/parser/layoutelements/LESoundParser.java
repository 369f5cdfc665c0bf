/*
 * Builds an LESoundDescription from SAX events for an audio element. The audio tag's attributes
 * set the playback options, a direct-child fileSource sets the sound file, and a tincanAccess tag
 * sets the activity id, name and activation. Text is routed by _hasADescription. Once
 * activityDescription opens, text goes to the description builder until the next closing tag
 * stores it. Otherwise text builds the caption, and a non-empty simpleCaption overrides the
 * caption attribute.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The parser for a sound Layout Element.
 */
public class LESoundParser extends LEParser<LESoundDescription> {

    /**
     * Collects text outside an activity description; it is reset when simpleCaption opens and
     * after its text is stored.
     */
    private StringBuilder _captionBuilder;

    private StringBuilder _descriptionBuilder = new StringBuilder();

    /**
     * True from the opening of activityDescription until the next closing tag, and decides which
     * builder receives text.
     */
    private boolean _hasADescription;

    /**
     * Constructor
     * @param aveDocument the document to parse
     */
    public LESoundParser(AVEDocument aveDocument) {
        super(aveDocument);
        this._captionBuilder = new StringBuilder();
        this._hasADescription = false;
    }

    @Override
    public LESoundDescription getLayoutElementDescription() {
        if(_layoutElementDescription == null){
            _layoutElementDescription = new LESoundDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
            // The cache directory is the document path plus "_cache"; for example, "/docs/book"
            // becomes "/docs/book/_cache" where the separator is a slash.
            _layoutElementDescription.setCacheDirPath(_aveDocument.getDocumentPath() + File.separator + "_cache");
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

        if(localName.contentEquals("audio")){
            String auto = attributes.getValue("autoPlay");
            if(auto != null){
                // Only the exact string "1" enables auto play; an absent attribute leaves the
                // current value untouched.
                _layoutElementDescription.setAutoPlay(auto.equals("1"));
            }

            String duration = attributes.getValue("duration");
            // A missing duration gives 0; a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            long durationLong = 0;
            if(duration != null){
                durationLong = Long.parseLong(duration);
            }
            _layoutElementDescription.setDuration(durationLong);

            _layoutElementDescription.setCaption(attributes.getValue("caption"));

            if(attributes.getValue("autoPlayDelay") != null){
                float delay = Float.parseFloat(attributes.getValue("autoPlayDelay"));
                // The delay is read in seconds and stored in milliseconds, truncated: "1.5"
                // becomes 1500.
                _layoutElementDescription.setAutoPlayDelay((long) (1000 * delay));
            }

            if(attributes.getValue("loop") != null){
                _layoutElementDescription.setLoop(attributes.getValue("loop").equals("1"));
            }

            if(attributes.getValue("channel") != null){
                _layoutElementDescription.setChannel(Integer.parseInt(attributes.getValue("channel")));
            }
        }
        else if(localName.contentEquals("fileSource") && isDirectChildNodeParsing()){
            FileSource fs = parserFileSource(attributes);
            _layoutElementDescription.setFileSource(fs);
        }
        else if(localName.contentEquals("simpleCaption")){
            // Opening simpleCaption discards text gathered earlier, so only the caption's own text
            // is kept.
            _captionBuilder.setLength(0);
        }
        else if(localName.contentEquals("tincanAccess")){
            _layoutElementDescription.setActivityId(attributes.getValue("activityId"));
            _layoutElementDescription.setActivityName(attributes.getValue("activityName"));
            _layoutElementDescription.setTincanActivated(Constants.parseBoolean(attributes.getValue("activated")));
        }

        else if(localName.contentEquals("activityDescription")){
            _hasADescription = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // A simpleCaption with text replaces the caption read from the audio attribute; an empty
        // one keeps the attribute's value.
        if(localName.equals("simpleCaption") && (_captionBuilder.length() > 0) ){
            _layoutElementDescription.setCaption(_captionBuilder.toString());
            _captionBuilder.setLength(0);
        }
        else if(_hasADescription){
            _layoutElementDescription.setActivityDescription(_descriptionBuilder.toString());
            _descriptionBuilder = new StringBuilder();
            _hasADescription = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text is gathered only while _actionParser is null.
        if(_actionParser == null){
            if(_hasADescription){
                _descriptionBuilder.append(ch, start, length);
            }
            else{
                _captionBuilder.append(ch, start, length);
            }
        }
    }
}
