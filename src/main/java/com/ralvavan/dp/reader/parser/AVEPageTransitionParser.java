/*
 * Collects the attributes of one transition tag and its type child into a single PageTransition,
 * which the caller reads after the transition ends. Tag names are matched without regard to case,
 * other tags are ignored, and each attribute is applied only when present, so absent ones keep the
 * PageTransition defaults.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PageTransition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AVEPageTransitionParser {

    private static String LOG_TAG = AVEPageTransitionParser.class.getSimpleName();

    /**
     * Created together with the parser, so each new parser yields a fresh transition;
     * getPageTransition returns this same instance.
     */
    private PageTransition _pageTransition = new PageTransition();

    public PageTransition getPageTransition() {
        return _pageTransition;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The transition tag gives duration and id; the type tag gives fade, parallax type,
        // parallax amplitude and the transition type id.
        if (_pageTransition != null && localName.equalsIgnoreCase("transition")) {
            if (attributes.getValue("duration") != null) {
                _pageTransition.setDuration(Constants.parseFloat(attributes.getValue("duration")));
            }
            if (attributes.getValue("id") != null) {
                _pageTransition.setId(attributes.getValue("id"));
            }
        } else if (_pageTransition != null && localName.equalsIgnoreCase("type")) {
            if (attributes.getValue("useFade") != null) {
                _pageTransition.setUseFade(Constants.parseBoolean(attributes.getValue("useFade")));
            }
            if (attributes.getValue("parallaxType") != null) {
                _pageTransition.setParallaxType(PageTransition.ParallaxType.getParallaxType(Constants.parseInt(attributes.getValue("parallaxType"))));
            }
            if (attributes.getValue("parallaxAmplitude") != null) {
                _pageTransition.setParallaxAmplitude(Constants.parseFloat(attributes.getValue("parallaxAmplitude")));
            }
            if (attributes.getValue("typeId") != null) {
                _pageTransition.setType(PageTransition.TransitionType.getTransitionType(attributes.getValue("typeId")));
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {

    }

    public void characters(char[] ch, int start, int length) throws SAXException {

    }
}
