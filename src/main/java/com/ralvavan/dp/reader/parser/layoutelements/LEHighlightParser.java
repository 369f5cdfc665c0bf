/*
 * Collects highlight rectangles grouped by word. A word start tag opens a list, each rect inside
 * it adds a Constants.Rect built from x, y, width and height, and the word end tag hands the list
 * to the description. Example: a word holding two rect tags produces one list of two rectangles.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEHighlightParser extends LEParser<LEHighlightDescription>
{

    /**
     * Rectangles of the word being read; null outside a word, which is how rect tags outside any
     * word are ignored.
     */
    private List<Constants.Rect> _currentWord;

    public LEHighlightParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public LEHighlightDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEHighlightDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (localName.contentEquals("word"))
        {
            // A word tag inside an open word keeps the existing list, so its rects join the outer
            // word.
            if (_currentWord == null)
            {
                _currentWord = new ArrayList<Constants.Rect>();
            }
        }
        else if (localName.contentEquals("rect") && _currentWord != null)
        {

            float x = Constants.parseFloat(attributes.getValue("x"));
            float y = Constants.parseFloat(attributes.getValue("y"));
            float width = Constants.parseFloat(attributes.getValue("width"));
            float height = Constants.parseFloat(attributes.getValue("height"));

            _currentWord.add(new Constants.Rect(x, y, width, height));
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        if (localName.contentEquals("word") && _currentWord != null)
        {
            _layoutElementDescription.addHighlights(_currentWord);
            // Reset so the next word starts a fresh list rather than adding to the one already
            // stored.
            _currentWord = null;
        }
    }

}
