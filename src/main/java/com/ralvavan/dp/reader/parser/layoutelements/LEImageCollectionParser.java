/*
 * Parses an image collection and hands nested images to a child LEImageParser. Attributes of the
 * imageCollection, kenBurns and slideshow tags set collection-wide options. An image tag starts a
 * child parser that receives every start, characters and end event until it reports done, when its
 * description is added to the collection. At the closing imageCollection tag, the collection's Ken
 * Burns values fill each image's zero values, and each image's duration is capped by the slideshow
 * image duration.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEImageCollectionParser extends LEParser<LEImageCollectionDescription> {

    public LEImageCollectionParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    /**
     * True while a child image parser owns the event stream; isParsingChildLayoutElement reports
     * this flag.
     */
    private boolean _parseLayoutElementImage = false;
    private LEImageParser _layoutElementImageParser = null;

    @Override
    public LEImageCollectionDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEImageCollectionDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return _parseLayoutElementImage;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        String value;
        // While a child image is open, every tag goes only to the child, so kenBurns or slideshow
        // tags inside an image configure that image, not the collection.
        if (_parseLayoutElementImage) {
            _layoutElementImageParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("imageCollection")) {
            // showCaption, canScroll and canScrollFullScreen pass true as the second argument to
            // Constants.parseBoolean where the other flags pass none, and startIndex passes 0 to
            // Constants.parseInt.
            _layoutElementDescription.setFullScreen(Constants.parseBoolean(attributes
                    .getValue("fullScreen")));
            _layoutElementDescription.setShowPageControl(Constants.parseBoolean(attributes
                    .getValue("showPageControl")));
            _layoutElementDescription.setShowPageControlFullScreen(Constants.parseBoolean(attributes
                    .getValue("showPageControlFullScreen")));
            _layoutElementDescription.setShowCaption(Constants.parseBoolean(attributes.getValue("showCaption"), true));
            _layoutElementDescription.setShowCaptionFullScreen(Constants.parseBoolean(attributes
                    .getValue("showCaptionFullScreen")));
            _layoutElementDescription.setCanScroll(Constants.parseBoolean(attributes.getValue("canScroll"), true));
            _layoutElementDescription.setCanScrollFullScreen(Constants.parseBoolean(attributes
                    .getValue("canScrollFullScreen"), true));
            _layoutElementDescription.setStartIndex(Constants.parseInt(
                    attributes.getValue("startIndex"), 0));

            value = attributes.getValue("cellBackgroundColor");
            // An absent color stores 0, which as an Android ARGB int is fully transparent. A
            // present one is converted with Constants.RGBAtoARGB and parsed; Color.parseColor
            // throws IllegalArgumentException on a malformed value.
            if (value != null) {
                _layoutElementDescription.setCellBackgroundColor(Color.parseColor(Constants
                        .RGBAtoARGB(value)));
            } else {
                _layoutElementDescription.setCellBackgroundColor(0);
            }

            value = attributes.getValue("backgroundColor");
            if (value != null) {
                _layoutElementDescription.setBackgroundColor(Color.parseColor(Constants
                        .RGBAtoARGB(value)));
            } else {
                _layoutElementDescription.setBackgroundColor(0);
            }

            _layoutElementDescription.setHidden(Constants.parseBoolean(attributes.getValue("hidden")));

        } else if (localName.contentEquals("kenBurns")) {
            _layoutElementDescription.setKenBurnsDelay(Constants.parseFloat(attributes.getValue("delay")));
            _layoutElementDescription.setKenBurnsDuration(Constants.parseFloat(attributes.getValue("duration")));
            _layoutElementDescription.setKenBurnsMode(attributes.getValue("kenBurnsMode"));
            _layoutElementDescription.setKenBurnsAmplitude(Constants.parseFloat(attributes.getValue("amplitude")));

        } else if (localName.contentEquals("slideshow")) {
            _layoutElementDescription.setSlideshowTransitionDuration(Constants.parseFloat(attributes.getValue("transitionDuration")));
            _layoutElementDescription.setSlideshowImageDuration(Constants.parseFloat(attributes.getValue("imageDuration")));
            _layoutElementDescription.setSlideshowEffect(attributes.getValue("effect"));
            _layoutElementDescription.setSlideshowLoop(Constants.parseBoolean(attributes.getValue("loop"), true));

        } else if (localName.contentEquals("image") && _parseLayoutElementImage == false) {
            _parseLayoutElementImage = true;
            _layoutElementImageParser = new LEImageParser(_aveDocument);
            // The child is linked back to this collection parser before it receives any event.
            _layoutElementImageParser.setParentParser(this);
            // Start the new parser with the same tag
            _layoutElementImageParser.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Character data is forwarded only while a child image is open; beyond the superclass
        // call, the collection does nothing with it.
        if (_parseLayoutElementImage) {
            _layoutElementImageParser.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // The child gets the end tag before the done check below, so it can mark itself done on
        // its own closing image tag.
        if (_parseLayoutElementImage) {
            _layoutElementImageParser.endElement(uri, localName, qName);
        }

        // An image end tag that the child does not report as done, such as one nested inside it,
        // leaves the child open.
        if (localName.contentEquals("image") && _layoutElementImageParser != null
                && _layoutElementImageParser.isDone()) {
            // Add the new layoutElementDescription
            _layoutElementDescription
                    .addLayoutElementImageDescription(_layoutElementImageParser
                            .getLayoutElementDescription());
            _layoutElementImageParser = null;
            _parseLayoutElementImage = false;
        } else if (localName.contentEquals("imageCollection")) {
            // Example: collection delay 2, duration 8, slideshow image duration 5. An image with
            // no Ken Burns values gets delay 2 and duration 8, then the cap lowers the duration to
            // 5. An image with its own duration 3 keeps 3, since only zero values are filled and
            // the cap applies only when the slideshow duration is positive.
            for (LEImageDescription desc : _layoutElementDescription.getLayoutElementsImageDescription()) {
                LEImageDescription.KenBurnsDescription kenBurns = desc.getKenBurnsDescription();
                if (kenBurns == null) {
                    // Images without Ken Burns data get an empty KenBurnsDescription, created on
                    // that image as an inner-class instance, so the values below have somewhere to
                    // go.
                    kenBurns = desc.new KenBurnsDescription();
                    desc.setKenBurnsDescription(kenBurns);
                }
                if (kenBurns.getKenBurnsDelay() == 0 && _layoutElementDescription.getKenBurnsDelay() != 0) {
                    kenBurns.setKenBurnsDelay(_layoutElementDescription.getKenBurnsDelay());
                }
                if (kenBurns.getKenBurnsDuration() == 0 && _layoutElementDescription.getKenBurnsDuration() != 0) {
                    kenBurns.setKenBurnsDuration(_layoutElementDescription.getKenBurnsDuration());
                }
                if (_layoutElementDescription.getSlideshowImageDuration() > 0 &&
                        kenBurns.getKenBurnsDuration() > _layoutElementDescription.getSlideshowImageDuration()) {
                    kenBurns.setKenBurnsDuration(_layoutElementDescription.getSlideshowImageDuration());
                }
                // The image mode is compared with 0, while the collection mode is a string tested
                // with TextUtils.isEmpty. The mode is copied only when the image has none and the
                // collection names one.
                if (kenBurns.getKenBurnsMode() == 0 && !TextUtils.isEmpty(_layoutElementDescription.getKenBurnsMode())) {
                    kenBurns.setKenBurnsMode(_layoutElementDescription.getKenBurnsMode());
                }
                if (kenBurns.getKenBurnsAmplitude() == 0 && _layoutElementDescription.getKenBurnsAmplitude() != 0) {
                    kenBurns.setKenBurnsAmplitude(_layoutElementDescription.getKenBurnsAmplitude());
                }
            }
        }
    }

}
