/*
 * Builds one LEVideoDescription from SAX events for a video element. Playback options come from
 * the video tag's attributes and the media file from a direct fileSource child. Caption text comes
 * from simpleCaption, tracking data from tincanAccess, and free text from activityDescription.
 * Character data goes to one of two builders depending on whether an activityDescription is open,
 * and endElement copies it into the description. An image under alternateImage is handed to a
 * child LEImageParser, which receives start and end tags until it reports done; its result becomes
 * the alternate image, and a video that closes without a file source has its description
 * discarded.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for a Video layout element
 */
public class LEVideoParser extends LEParser<LEVideoDescription>
{
    /**
     * Collects text outside activityDescription; it is cleared when simpleCaption opens and copied
     * to the caption only if it is non-empty when simpleCaption closes.
     */
    private StringBuilder _captionBuilder = new StringBuilder();
    private StringBuilder _descriptionBuilder = new StringBuilder();
    /**
     * True from activityDescription's opening until the next end tag that no earlier endElement
     * branch takes; while set, character data goes to _descriptionBuilder instead of the caption.
     */
    private boolean _hasADescription = false;

    private boolean _parsingAlternateImage = false;
    /**
     * Non-null only while an alternate image is being parsed; while set, every start tag is handed
     * to it before anything else.
     */
    private LEImageParser _imageParser = null;

    /**
     * Unique constructor
     *
     * @param aveDocument
     */
    public LEVideoParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LEVideoDescription getLayoutElementDescription() {
        // Created lazily with a fresh id from the document; after a missing fileSource has nulled
        // it, the next call makes a new one with a new id.
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEVideoDescription();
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

        // Once the child image parser exists all start tags belong to it, so local matching is
        // skipped.
        if (_imageParser != null) {
            _imageParser.startElement(uri, localName, qName, attributes);
            return;
        }

        // Fields are written directly on _layoutElementDescription, so it must already exist, as
        // getLayoutElementDescription ensures, when the video tag arrives.
        if (localName.contentEquals("video")) {
            String auto = attributes.getValue("autoPlay");
            if (auto != null) {
                // Only the exact string "1" counts as true, so "true" gives false; an absent
                // attribute leaves the description's value untouched.
                _layoutElementDescription.setAutoPlay(auto.equals("1"));
            }
            auto = attributes.getValue("closeAtEnd");
            if (auto != null) {
                _layoutElementDescription.setCloseAtEnd(auto.equals("1"));
            }
            auto = attributes.getValue("fullScreenOnly");
            if (auto != null) {
                _layoutElementDescription.setFullScreenOnly(auto.equals("1"));
            }
            if (attributes.getValue("alternateImage") != null) {
                FileSource fileSource = new FileSource();
                fileSource.setType(Constants.FileSourceType.File);
                fileSource.setRelativePath(attributes.getValue("alternateImage"));
                // Example: document path /doc and alternateImage img/a.png give the absolute path
                // /doc/img/a.png with the platform separator, while the relative path is kept as
                // written.
                fileSource.setAbsoluteFilePath(_aveDocument.getDocumentPath() + File.separator + attributes.getValue("alternateImage"));
                _layoutElementDescription.setAlternateImageFileSource(fileSource);
            }

            if (attributes.getValue("fullscreen") != null) {
                _layoutElementDescription.setCanGoFullScreen(attributes.getValue("fullscreen").equals("1"));
            }

            // Always written, so a missing caption attribute stores null; a later non-empty
            // simpleCaption replaces it.
            _layoutElementDescription.setCaption(attributes.getValue("caption"));

            if (attributes.getValue("autoPlayDelay") != null) {
                // Seconds become milliseconds truncated toward zero, so "1.5" gives 1500; a
                // non-numeric value throws NumberFormatException, as a bad channel or duration
                // does below.
                float seconds = Float.parseFloat(attributes.getValue("autoPlayDelay"));
                long convertedToMs = (long) (seconds * 1000);
                _layoutElementDescription.setAutoPlayDelay(convertedToMs);
            }

            // Unlike the flags above, hiddenControlBar is always written and is false when absent.
            boolean hiddenControlBar = false;
            if (attributes.getValue("hiddenControlBar") != null) {
                hiddenControlBar = Constants.parseBoolean(attributes.getValue("hiddenControlBar"));
            }
            _layoutElementDescription.setHiddenControlBar(hiddenControlBar);

            // loop is only ever set to true; an absent or other value leaves the description's
            // default.
            if (attributes.getValue("loop") != null && attributes.getValue("loop").equals("1")) {
                _layoutElementDescription.setLoop(true);
            }

            if (attributes.getValue("channel") != null) {
                _layoutElementDescription.setChannel(Integer.parseInt(attributes.getValue("channel")));
            }

            String duration = attributes.getValue("duration");
            // An absent duration is stored as 0.
            long durationLong = 0;
            if (duration != null) {
                durationLong = Long.parseLong(duration);
            }
            _layoutElementDescription.setDuration(durationLong);
        }
        else if (localName.contentEquals("fileSource") && isDirectChildNodeParsing()
                && !_parsingAlternateImage && _actionParser == null) {
            // Accepted only as a direct child, outside alternateImage and with no inherited action
            // parser active, so file sources nested in those blocks cannot replace the video's
            // own.
            _layoutElementDescription.setFileSource(parserFileSource(attributes));
        }
        else if (localName.contentEquals("simpleCaption")) {
            _captionBuilder.setLength(0);
        }

        else if (localName.contentEquals("alternateImage")) {
            _parsingAlternateImage = true;
        }

        else if (localName.contentEquals("image") && _parsingAlternateImage) {
            // The image start tag is forwarded so the new parser sees its own root element; its
            // parent link is this parser.
            if (_imageParser == null) {
                _imageParser = new LEImageParser(_aveDocument);
                _imageParser.setParentParser(this);
                _imageParser.startElement(uri, localName, qName, attributes);
            }
        }

        else if (localName.contentEquals("tincanAccess")) {
            _layoutElementDescription.setActivityId(attributes.getValue("activityId"));
            _layoutElementDescription.setActivityName(attributes.getValue("activityName"));
            _layoutElementDescription.setTincanActivated(Constants.parseBoolean(attributes.getValue("activated")));
        }

        else if (localName.contentEquals("activityDescription")) {
            _hasADescription = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Checked first, so a non-empty simpleCaption end is never forwarded to an open image
        // parser.
        if (localName.equals("simpleCaption") && _captionBuilder.length() > 0) {
            _layoutElementDescription.setCaption(_captionBuilder.toString());
            _captionBuilder.setLength(0);
        } else if (_imageParser != null) {
            _imageParser.endElement(uri, localName, qName);
            // When done, the image description is attached and the parser dropped, which stops the
            // forwarding of start tags.
            if (_imageParser.isDone()) {
                _layoutElementDescription.setAlternateImageDescription(_imageParser.getLayoutElementDescription());
                _imageParser = null;
            }
        } else if (localName.equals("video") && _layoutElementDescription.getFileSource() == null) {
            // A video that closes without a fileSource is not returned incomplete; its description
            // is dropped.
            Log.w("DEBUG", "LEVideo parsing critical error: no fileSource!");
            _layoutElementDescription = null;
        } else if (_hasADescription) {
            // Flushes the description text and swaps in a fresh builder for the next
            // activityDescription.
            _layoutElementDescription.setActivityDescription(_descriptionBuilder.toString());
            _descriptionBuilder = new StringBuilder();
            _hasADescription = false;
        }
        // Runs outside the chain, so the flag clears even when an earlier branch handled this end
        // tag.
        if (localName.equals("alternateImage")) {
            _parsingAlternateImage = false;
        }
        super.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Text inside an inherited action parser's scope is kept out of both builders.
        if (_actionParser == null) {
            if (_hasADescription) {
                _descriptionBuilder.append(ch, start, length);

            } else {
                _captionBuilder.append(ch, start, length);
            }
        }
    }
}
