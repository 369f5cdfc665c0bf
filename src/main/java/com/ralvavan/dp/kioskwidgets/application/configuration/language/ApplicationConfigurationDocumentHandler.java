/*
 * Collects language settings from an XML configuration stream as SAX events arrive. startElement
 * notes when a language element inside languages opens and whether it is marked default="true",
 * characters buffers that element's text, and endElement stores the text in the authorized list
 * and, if marked, as the default. Closing the languages element sets the finished flag, which
 * callers check before reading the results.
 */
package com.ralvavan.dp.kioskwidgets.application.configuration.language;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the application configuration file. It presently only reads languages.
 * 
 */
public class ApplicationConfigurationDocumentHandler extends DefaultHandler
{

    /**
     * True between the opening and closing languages tags; language elements outside it are
     * ignored.
     */
    private boolean _isLanguagesNodeParsing;
    /**
     * True only while inside a language element, so characters() buffers just that element's text.
     */
    private boolean _isLanguagesAuthorizedNodeParsing;
    /**
     * Set from the default attribute and cleared once the matching language text has been stored
     * as the default.
     */
    private boolean _isDefaultLanguageParsing;
    private boolean _isParsingFinished;
    private String _defaultLanguage;
    private List<String> _languagesAuthorized;
    /**
     * Reused buffer for one language element's text, because SAX may deliver that text over
     * several characters() calls.
     */
    private StringBuilder _xmlStringBuilder;

    public ApplicationConfigurationDocumentHandler()
    {
        super();

        _isLanguagesNodeParsing = false;
        _isLanguagesAuthorizedNodeParsing = false;
        _isDefaultLanguageParsing = false;
        _isParsingFinished = false;
        _xmlStringBuilder = new StringBuilder();
        _defaultLanguage = "";
        _languagesAuthorized = new ArrayList<>();
    }

    /**
     * @return the language used by default, or an empty string if not set
     */
    public String getLanguageDefault()
    {
        return _defaultLanguage;
    }

    public List<String> getLanguagesAuthorized()
    {
        return _languagesAuthorized;
    }

    public boolean isParsingFinished()
    {
        return _isParsingFinished;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // localName is compared, which is only filled when the parser is namespace aware, as
        // LanguagesManager configures it.
        if (localName.contentEquals("languages"))
        {
            _isLanguagesNodeParsing = true;
        }
        else if (_isLanguagesNodeParsing && localName.contentEquals("language"))
        {
            _isLanguagesAuthorizedNodeParsing = true;

            // A language element without the attribute leaves the flag as it is, and it is false
            // at that point because endElement resets it after each use.
            String defaultAttribute = attributes.getValue("default");
            if (defaultAttribute != null)
            {
                _isDefaultLanguageParsing = defaultAttribute.equals("true");
            }
            // Drops the previous language's text so each entry starts from an empty buffer.
            _xmlStringBuilder.setLength(0);
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (localName.contentEquals("languages"))
        {
            _isLanguagesNodeParsing = false;
            // Only a closed languages element marks the parse as finished, so a document without
            // one yields no configuration.
            _isParsingFinished = true;
        }
        else if (_isLanguagesNodeParsing && localName.contentEquals("language"))
        {
            _isLanguagesAuthorizedNodeParsing = false;

            String authorizedLanguages = _xmlStringBuilder.toString();
            // Every language entry is added, including the default one and any repeats, so the
            // default also counts as authorized.
            _languagesAuthorized.add(authorizedLanguages);
            if (_isDefaultLanguageParsing)
            {
                _defaultLanguage = authorizedLanguages;
                _isDefaultLanguageParsing = false;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Text outside language elements, such as whitespace between tags, is not buffered.
        if (_isLanguagesAuthorizedNodeParsing)
        {
            _xmlStringBuilder.append(ch, start, length);
        }
    }
}
