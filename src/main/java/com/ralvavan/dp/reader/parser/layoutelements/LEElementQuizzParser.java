/*
 * Reads an elementQuizz element into a quiz description. The root tag sets the id and background
 * color; elementType sets the type and copies the settings that type uses; choice, checkbox and
 * textChoice tags add answers; and other settings go in through updateValue under fixed keys.
 * Question text is buffered from the question start tag to its end tag. A checkbox tag only stores
 * its value, score and correctness, and the answer is added when the nested objectReference
 * arrives, keyed by the referenced id.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEElementQuizzParser extends LEParser<LEElementQuizzDescription>
{

    /**
     * Values of the current checkbox tag, held until its objectReference arrives and reset on its
     * end tag.
     */
    private boolean _checkboxIsAnswer;
    private String _checkboxValue, _checkboxScore;
    
    public LEElementQuizzParser(final AVEDocument aveDocument)
    {
        super(aveDocument);
    }
    @Override
    public LEElementQuizzDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEElementQuizzDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }
    
    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }
    protected boolean _isParsingMultiChoice;
    protected boolean _haveAQuestion = false;
    protected boolean _isCheckImage = false;
    protected String _elementQuizId = "";
    /**
     * Collects question text, which may arrive across several characters calls; a new builder
     * replaces it after each question end tag.
     */
    protected StringBuilder _questionContent = new StringBuilder();
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (localName.contentEquals("elementQuizz"))
        {
            _layoutElementDescription.setElementQuizId(attributes.getValue("id"));
            // The RGBA attribute is reordered to ARGB for Color.parseColor, which throws
            // IllegalArgumentException on a string it cannot read.
            _layoutElementDescription.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("backgroundColor"))));
        }
        else if(localName.contentEquals("elementType"))
        {
            _layoutElementDescription.setElementType(attributes.getValue("typeId"));

            getNodeValues(_layoutElementDescription.getElementType(), attributes);
            
        }
        else if (localName.contentEquals("question"))
        {
            _haveAQuestion = true;
        }
        else if(localName.contentEquals("multichoice") || localName.contains("choices"))
        {
            _isParsingMultiChoice = true;

        }
        else if(localName.contentEquals("choice") && _isParsingMultiChoice)
        {
            // A choice's value serves as both its id and its value; choice tags outside a
            // multichoice or choices block are ignored.
            _layoutElementDescription.addAnswer(attributes.getValue("value"), attributes.getValue("value"), Constants.parseBoolean(attributes.getValue("isAnswer")));
            _layoutElementDescription.updateValue("score", attributes.getValue("score"));
        }
        else if(localName.contentEquals("checkbox"))
        {
            _checkboxValue = attributes.getValue("value");
            
            _checkboxScore = attributes.getValue("score");
            
            _checkboxIsAnswer = Constants.parseBoolean(attributes.getValue("isAnswer"));
        }
        else if(localName.contentEquals("textChoice") )
        {
            _layoutElementDescription.addAnswer(attributes.getValue("answer"), attributes.getValue("answer"), true);//value is always true in freeText case
            _layoutElementDescription.updateValue("defaultText", attributes.getValue("defaultText"));
            _layoutElementDescription.updateValue("score", attributes.getValue("score"));
            _layoutElementDescription.updateValue("caseSensitive", attributes.getValue("caseSensitive"));
            _layoutElementDescription.updateValue("checkAccents", attributes.getValue("checkAccents"));
        }
        else if(localName.contentEquals("checkImage"))
        {
            // checkImage and uncheckImage record 1 and 0 under separate keys.
            _layoutElementDescription.updateValue("checkImage", Integer.toString(1));
        }
        else if(localName.contentEquals("uncheckImage"))
        {
            _layoutElementDescription.updateValue("uncheckImage", Integer.toString(0));
        }
        else if(localName.contentEquals("fileSource"))
        {
            // The path is joined with a forward slash, so a document path of /docs/quiz and a path
            // of img/ok.png give /docs/quiz/img/ok.png.
            _layoutElementDescription.updateValue("path", _aveDocument.getDocumentPath()+"/"+attributes.getValue("path"));
        }
        else if(localName.contentEquals("objectReference"))
        {
            // Outside a checkbox tag, the stored value and score are null and the answer flag is
            // false.
            _layoutElementDescription.addAnswer(attributes.getValue("id"), _checkboxValue, _checkboxIsAnswer);
            _layoutElementDescription.updateValue("score", _checkboxScore);
            _layoutElementDescription.addLayoutElementId(attributes.getValue("id"));
        }
        else if(localName.contentEquals("textStyle"))
        {
            TextStyle textStyle = _aveDocument.getTextStyles().get(attributes.getValue("id"));
            // An unknown text style id leaves the current style unchanged.
            if(textStyle != null)
            {
                _layoutElementDescription.setTextStyle(textStyle);
            }
        }
    }
    
    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException
    {
        super.characters(ch, start, length);
        
        // Text is kept only inside a question tag, including the text of any tags nested in it.
        if (_haveAQuestion)
        {
            _questionContent.append(ch, start, length);
        }
        
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        if(localName.contentEquals("checkbox"))
        {
            _checkboxValue = null;
            _checkboxScore = null;
            _checkboxIsAnswer = false;
        }
        else if(localName.contentEquals("multichoice") || localName.contains("choices"))
        {
            _isParsingMultiChoice = false;
        }
        else if (localName.contentEquals("question"))
        {
            _layoutElementDescription.setQuestion(_questionContent.toString());
            _questionContent = new StringBuilder();
            _haveAQuestion = false;

        }
    }

    /**
     * Copies the one extra attribute a type needs, matching the type name without regard to case:
     * defaultText for multichoice and freeText, oneAnswerOnly for checkboxes, and nothing for
     * other types.
     */
    private void getNodeValues(String elementType, Attributes attributes)
    {
        if(elementType.equalsIgnoreCase("multichoice"))
            _layoutElementDescription.updateValue("defaultText", attributes.getValue("defaultText"));
        else if(elementType.equalsIgnoreCase("checkboxes"))
            _layoutElementDescription.updateValue("oneAnswerOnly", attributes.getValue("oneAnswerOnly"));
        else if(elementType.equalsIgnoreCase("freeText"))
            _layoutElementDescription.updateValue("defaultText", attributes.getValue("defaultText"));
    }

}
