package com.ralvavan.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The SAX parsers as Android gives them: element handlers get their local name, as the app's parsers
 * read it. Under Robolectric the JVM's own parser is used, which gives it only when namespace-aware;
 * surefire names this factory as javax.xml.parsers.SAXParserFactory.
 */
public class AndroidSAXParserFactory extends SAXParserFactory
{
    private final SAXParserFactory _factory;

    public AndroidSAXParserFactory() throws ReflectiveOperationException
    {
        // newDefaultInstance gives the platform's own factory and ignores the system property;
        // newInstance would read that property, which names this class.
        _factory = (SAXParserFactory) SAXParserFactory.class.getMethod("newDefaultInstance").invoke(null);
        // Always namespace-aware, so handlers get the local name; callers can't turn this off
        // through this factory.
        _factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
    {
        // Validation set on this factory is passed on to each new parser.
        _factory.setValidating(isValidating());
        return _factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
    {
        _factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
    {
        return _factory.getFeature(name);
    }
}
