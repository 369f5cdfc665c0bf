/*
 * Turns a richText or label element into three strings for an LETextDescription: the raw span
 * markup, an HTML body built from div elements, and a full HTML page with styles. A small state
 * field follows whether parsing is inside the text element or inside one of its spans. Characters
 * are kept only within a span. Text styles found on the element, on a textStyle child or on spans
 * add font-face CSS to a shared header. The three strings are stored when the text element closes.
 * Placeholder tokens are left in the HTML for style, viewport and body text.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LETextParser extends LEParser<LETextDescription> {

    /**
     * State while inside a span; character data is only recorded in this state.
     */
    private static final String ACTION_PARSE_RICHTEXT_SPAN = "richTextActionInSpan";
    /**
     * State while inside a richText or label element but outside any span.
     */
    private static final String ACTION_PARSE_RICHTEXT = "richTextAction";

    private String _currentAction;

    private boolean _parsingAlternateImage;
    private LEImageParser _imageParser;

    private TextStyle _currentTextStyle;

    /**
     * Raw markup: each span is rebuilt with all its attributes, and text and br tags are kept.
     */
    private StringBuilder _brutContent = new StringBuilder();
    /**
     * Never cleared here, so each closing text element appends another full HTML page to it.
     */
    private StringBuilder _formatedHTMLContent = new StringBuilder();
    /**
     * Head and style section, including any font-face declarations gathered from styles.
     */
    private StringBuilder _htmlHeader = new StringBuilder();
    private StringBuilder _htmlBodycontent = new StringBuilder();
    /**
     * Scratch buffers used to build the opening tag of one span before it is appended to both
     * outputs.
     */
    private StringBuilder _tempBrutContent = new StringBuilder();
    private StringBuilder _tempFormatedHTMLContent = new StringBuilder();

    /**
     * Placeholder tokens written into the generated HTML in place of the real style, viewport and
     * body markup.
     */
    public static final String ADD_TEXT_STYLE_CSS = "--adfptextstylecss--";
    public static final String ADD_VIEWPORT = "--afdpaddviewport--";
    public static final String ADD_BODY_STYLE = "--afdpbodystyle--";
    public static final String ADD_BODY_TEXT = "--afdpbodytext--";
    public static final String ADD_TEXT_STYLE_HTML = "--adfptextstylehtml--";

    public LETextParser(AVEDocument aveDocument) {
        super(aveDocument);
        _currentAction = "";
        _parsingAlternateImage = false;
        _imageParser = null;
    }

    @Override
    public LETextDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LETextDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);

        // Opening a text element clears the per-element buffers and starts the head; the style
        // block stays open until the end tag.
        if (localName.contentEquals("richText") || localName.contentEquals("label")) {
            // Label or Richtext with one style or with multple style
            _currentAction = ACTION_PARSE_RICHTEXT;

            // Reset the brut content for multiple style richtext
            _brutContent.setLength(0);
            _htmlBodycontent.setLength(0);
            _htmlHeader.setLength(0);

            _htmlHeader.append("<html><head>");
            _htmlHeader.append(ADD_VIEWPORT);
            _htmlHeader.append("<meta charset=\"UTF-8\"> <style type=\"text/css\">");

            // If text style we set the fontFace
            String textStyleID = atts.getValue("textStyle");
            // A named style gives a body rule with a style placeholder; without one, the body rule
            // only holds the body-style placeholder.
            if (textStyleID != null) {
                parseTextStyle(textStyleID);
            } else {
                _htmlHeader.append("body{");
                _htmlHeader.append(ADD_BODY_STYLE);
                _htmlHeader.append("}");
            }
        } else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)) {
            // Each span starts with no style; a textStyle attribute may set one below.
            _currentTextStyle = null;

            _tempBrutContent.setLength(0);
            _tempFormatedHTMLContent.setLength(0);

            _tempBrutContent.append("<span");
            _tempFormatedHTMLContent.append("<div");

            // Every attribute goes into the raw span, but a resolved textStyle is swapped for the
            // style placeholder in the div. For example, span textStyle s1 with color red gives a
            // div with the text-style placeholder and color red when s1 is known.
            for (int i = 0; i < atts.getLength(); ++i) {
                String attName = atts.getLocalName(i);
                String attValue = atts.getValue(i);

                _tempBrutContent.append(" ").append(attName).append("=").append("\"").append(TextUtils.htmlEncode(attValue)).append("\"");

                // An unknown style id is dropped from the div entirely, while its font-face is
                // only added when the style exists.
                if (attName.equals("textStyle") == true) {
                    _currentTextStyle = _aveDocument.getTextStyles(attValue);
                    if (_currentTextStyle != null) {
                        _htmlHeader.append(_currentTextStyle.getFontFaceCSSDeclaration());

                        _tempFormatedHTMLContent.append(" ");
                        _tempFormatedHTMLContent.append(ADD_TEXT_STYLE_HTML);
                    }
                } else {
                    _tempFormatedHTMLContent.append(" ");
                    _tempFormatedHTMLContent.append(attName).append("=").append("\"").append(TextUtils.htmlEncode(attValue)).append("\"");
                }
            }

            _tempBrutContent.append(">");
            _tempFormatedHTMLContent.append(">");

            _brutContent.append(_tempBrutContent.toString());
            _htmlBodycontent.append(_tempFormatedHTMLContent.toString());

            // Moving to the span state turns on text capture and br handling until the span
            // closes.
            _currentAction = ACTION_PARSE_RICHTEXT_SPAN;
        } else if (localName.contentEquals("br") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            // Line breaks go only into the raw markup; the HTML body gets nothing for them.
            _brutContent.append("<br/>");
        } else if (localName.contentEquals("alternateImage") == true) {
            _parsingAlternateImage = true;
        } else if (localName.contentEquals("image") && _parsingAlternateImage) {
            // Only the first image in an alternate image is passed to an image parser; later ones
            // are ignored.
            if (_imageParser == null) {
                _imageParser = new LEImageParser(_aveDocument);
                _imageParser.setParentParser(this);
                _imageParser.startElement(uri, localName, qName, atts);
            }
        } else if (localName.contentEquals("textStyle") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)) {
            parseTextStyle(atts.getValue("id"));
        }
    }

    /**
     * Sets the element's style when the id resolves, then closes a body rule that only includes
     * the text-style placeholder when it does.
     */
    private void parseTextStyle(String textStyleID) {
        _currentTextStyle = _aveDocument.getTextStyles(textStyleID);
        if (_currentTextStyle != null) {
            _layoutElementDescription.setTextStyle(_currentTextStyle);
            _htmlHeader.append(_currentTextStyle.getFontFaceCSSDeclaration());
        }

        _htmlHeader.append("body {");
        _htmlHeader.append(ADD_BODY_STYLE);
        if (_currentTextStyle != null) {
            _htmlHeader.append(ADD_TEXT_STYLE_CSS);
        }
        _htmlHeader.append("}");
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Closing a span ends text capture and drops the span's style, returning to the element
        // state.
        if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            _brutContent.append("</span>");
            _currentTextStyle = null;
            _htmlBodycontent.append("</div>");

            _currentAction = ACTION_PARSE_RICHTEXT;

        } else if (localName.contentEquals("richText") || localName.contentEquals("label")) {

            // Closes the style block and head; the body text goes in as a placeholder, not as the
            // collected divs.
            _htmlHeader.append("</style></head>");
            _htmlHeader.append("<body style='background-color:transparent;'>");

            _formatedHTMLContent.append(_htmlHeader.toString());
            _formatedHTMLContent.append(ADD_BODY_TEXT);
            _formatedHTMLContent.append("</body></html>");

            _layoutElementDescription.setUserInteractionEnable(true);

            // Content text is the div-based body, kept apart from the styled page.
            _layoutElementDescription.setContentText(_htmlBodycontent.toString());
            _layoutElementDescription.setBrutContent(_brutContent.toString());
            _layoutElementDescription.setHTMLContentWithStyle(_formatedHTMLContent.toString());

        }

    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text outside spans, such as whitespace between tags, is discarded.
        if (_currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            // Write content
            String str = String.valueOf(ch, start, length);

            // htmlEncode escapes markup characters, so text such as a < b stays literal in both
            // outputs.
            _brutContent.append(TextUtils.htmlEncode(str));

            // Narrow no-break spaces become plain spaces in the HTML body
            _htmlBodycontent.append(TextUtils.htmlEncode(str.replace("\u202F", " ")));
        }
    }

}
