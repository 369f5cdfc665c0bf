/*
 * Builds an LEWebViewDescription from SAX events for a web view element whose tag name is held in
 * _tagName. The root tag's attributes give the source rectangles and display flags, and the
 * content location comes from a url element's text or a direct fileSource child. richText with its
 * span and br children is turned into an HTML string. _currentAction acts as a small mode switch
 * deciding which character data goes into the shared _stringBuilder and which end tag flushes it.
 * An alternateImage image is delegated to an LEImageParser and webActions to an
 * AveActionListsParser; each gets the tags forwarded to it until it reports done, and its result
 * is stored on the description.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.os.Build;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.parser.AveActionListsParser;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for a WebView layout element
 */
public class LEWebViewParser extends LEParser<LEWebViewDescription> {
    /**
     * Modes kept in _currentAction; only the URL and RICHTEXT_SPAN modes collect character data.
     */
    private static final String ACTION_DEFAULT = "defaultAction";
    private static final String ACTION_PARSE_RICHTEXT = "richTextAction";
    private static final String ACTION_PARSE_RICHTEXT_SPAN = "richTextActionInSpan";
    private static final String ACTION_PARSE_URL = "urlAction";

    /**
     * Starts empty, which matches no mode, so no text is collected until url or richText opens.
     */
    private String _currentAction = "";
    private AveActionListsParser _actionListsParser;

    private boolean _parsingAlternateImage = false;
    private LEImageParser _imageParser = null;

    /**
     * Shared by url and richText parsing; each clears it when it opens.
     */
    private StringBuilder _stringBuilder = new StringBuilder();

    /**
     * Protected and non-final, so a subclass can make this parser answer to a different root
     * element name.
     */
    protected String _tagName = "webView";

    /**
     * Default constructor
     *
     * @param aveDocument AVEDocument
     */
    public LEWebViewParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LEWebViewDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEWebViewDescription();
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
        // Delegates come first: while an image or action-lists parser is open, every start tag
        // goes to it and no branch below runs.
        if (_imageParser != null) {
            _imageParser.startElement(uri, localName, qName, attributes);
        } else if (_actionListsParser != null) {
            _actionListsParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals(_tagName)) {
            float relativex = Constants.parseFloat(attributes.getValue("relativeX"));
            float relativey = Constants.parseFloat(attributes.getValue("relativeY"));
            float relativew = Constants.parseFloat(attributes.getValue("relativeWidth"));
            float relativeh = Constants.parseFloat(attributes.getValue("relativeHeight"));
            _layoutElementDescription.setSrcRectRelative(new Constants.Rect(relativex, relativey, relativew, relativeh));

            float x = Constants.parseFloat(attributes.getValue("x"));
            float y = Constants.parseFloat(attributes.getValue("y"));
            float w = Constants.parseFloat(attributes.getValue("width"));
            float h = Constants.parseFloat(attributes.getValue("height"));
            _layoutElementDescription.setSrcRect(new Constants.Rect(x, y, w, h));

            _layoutElementDescription.setContentOnline((Constants.parseBoolean(attributes.getValue("online"))));
            // canScroll defaults to true here but to false in the enableScrollContent test below,
            // so without a canScroll attribute scrolling is allowed while scrollable-zone content
            // stays off; both canScroll and hasScrollableZones must be true to enable it.
            _layoutElementDescription.setCanScroll(Constants.parseBoolean(attributes.getValue("canScroll"), true));
            _layoutElementDescription.setCanScale(Constants.parseBoolean(attributes.getValue("canScale"), true));
            _layoutElementDescription.setBackgroundTransparent(Constants.parseBoolean(attributes.getValue("backgroundTransparent")));
            _layoutElementDescription.enableScrollContent(Constants.parseBoolean(attributes.getValue("canScroll"), false)
                    && Constants.parseBoolean(attributes.getValue("hasScrollableZones"), false));
            // preload is read only on API 19 and above; on older versions the description keeps
            // its default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                _layoutElementDescription.setRequestedPreload(Constants.parseBoolean(attributes.getValue("preload"), false));
            }
            // interaction is applied only when the attribute is present.
            if (attributes.getValue("interaction") != null) {
                _layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(attributes.getValue("interaction")));
            }
        } else if (localName.contentEquals("fileSource") && isDirectChildNodeParsing()) {
            // The first direct-child fileSource wins and later ones are ignored.
            if (_layoutElementDescription.getFileSource() == null) {
                _layoutElementDescription.setFileSource(parserFileSource(attributes));
            }
        } else if (localName.contentEquals("url")) {
            FileSource urlFileSource = _layoutElementDescription.getFileSource();
            // Reuses a source already set by fileSource, otherwise starts a new one, which
            // endElement fills from the collected text.
            if (urlFileSource == null) {
                urlFileSource = new FileSource();
            }
            // A Flux source is left in place and its url text is not collected; endElement then
            // leaves it alone too.
            if (urlFileSource.getType() != Constants.FileSourceType.Flux) {
                _layoutElementDescription.setFileSource(urlFileSource);

                _currentAction = ACTION_PARSE_URL;
                _stringBuilder.setLength(0);
            }
        } else if (localName.contentEquals("richText")) {
            _currentAction = ACTION_PARSE_RICHTEXT;
            _stringBuilder.setLength(0);
        } else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)) {
            // Rebuilds the opening tag from the attributes, so style="x" becomes <span style="x"
            // > with the extra spaces; since text is collected only in span mode, bare text
            // directly inside richText is not kept.
            _stringBuilder.append("<span");
            for (int i = 0; i < attributes.getLength(); i++) {
                _stringBuilder.append(" " + attributes.getLocalName(i) + "=\"" + attributes.getValue(i) + "\" ");
            }
            _stringBuilder.append(" >");

            _currentAction = ACTION_PARSE_RICHTEXT_SPAN;
        } else if (localName.contentEquals("br") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)) {
            // A br is emitted only in RICHTEXT mode, that is outside a span.
            _stringBuilder.append("<br/>");
        } else if (localName.contentEquals("alternateImage")) {
            _parsingAlternateImage = true;
        } else if (localName.contentEquals("image") && _parsingAlternateImage) {
            if (_imageParser == null) {
                _imageParser = new LEImageParser(_aveDocument);
                // The child's parent is this parser's own parent, not this parser.
                _imageParser.setParentParser(_parentParser);
                _imageParser.startElement(uri, localName, qName, attributes);
            }
        } else if (localName.contentEquals("webActions") && _actionListsParser == null) {
            // The new parser gets this parser and its own webActions start tag; later start tags
            // reach it through the delegate branch at the top.
            _actionListsParser = new AveActionListsParser(_aveDocument, this);
            _actionListsParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("scrollableZone")) {
            // Every scrollableZone is built from its attributes and appended, so repeated zones
            // all stay.
            _layoutElementDescription.addScrollableZone(LEWebViewDescription.ScrollableZone
                    .createFromAttributes(attributes));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Here super runs before the local handling, unlike in startElement's delegates.
        super.endElement(uri, localName, qName);

        // The collected text is used untrimmed; offline, document path /doc and text
        // web/index.html give the relative path web/index.html and the absolute path
        // /doc/web/index.html, while online both paths are the text and the type is URL.
        // isContentOnline comes from the root's online attribute, parsed earlier.
        if (localName.contentEquals("url") && _currentAction.contentEquals(ACTION_PARSE_URL)) {
            FileSource fileSource = _layoutElementDescription.getFileSource();
            String relativePath = _stringBuilder.toString();
            String absoluteFilePath = _stringBuilder.toString();

            if (_layoutElementDescription.isContentOnline()) {
                fileSource.setType(Constants.FileSourceType.URL);
            } else {
                fileSource.setType(Constants.FileSourceType.File);
                absoluteFilePath = _aveDocument.getDocumentPath() + File.separator + relativePath;
            }

            fileSource.setRelativePath(relativePath);
            fileSource.setAbsoluteFilePath(absoluteFilePath);

            // Back to the default mode, so no more text is collected until another url or richText
            // opens.
            _currentAction = ACTION_DEFAULT;
        } else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            _stringBuilder.append("</span>");
            // Returns to RICHTEXT so another span or br can follow.
            _currentAction = ACTION_PARSE_RICHTEXT;
        } else if (localName.contentEquals("richText")) {
            // The mode stays RICHTEXT afterwards; the builder is cleared only when a url or
            // richText next opens.
            _layoutElementDescription.setHtmlContent(_stringBuilder.toString());
        } else if (_imageParser != null) {
            _imageParser.endElement(uri, localName, qName);
            if (_imageParser.isDone()) {
                _layoutElementDescription.setAlternateImageDescription(_imageParser.getLayoutElementDescription());
                _imageParser = null;
            }
        } else if (localName.contentEquals("webActions") && _actionListsParser != null) {
            _actionListsParser.endElement(uri, localName, qName);
            // End tags of nested webActions are forwarded too; only when the parser reports done
            // are its lists stored and the parser released.
            if (_actionListsParser.isDone()) {
                _layoutElementDescription.addAveActionsLists(_actionListsParser.getLists());
                _actionListsParser = null;
            }
        } else if (_actionListsParser != null) {
            _actionListsParser.endElement(uri, localName, qName);
        } else if (localName.contentEquals(_tagName)) {
            // Color.alpha yields 0 to 255, and anything below 5 forces transparency: 0x04FFFFFF
            // (alpha 4) becomes transparent, while alpha 5 keeps the attribute's setting.
            if (Color.alpha(_layoutElementDescription.getBackgroundColor()) < 5) {
                _layoutElementDescription.setBackgroundTransparent(true);
            }
        }

    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // characters does not call super; text is kept only in url mode or inside a span.
        if (_currentAction.contentEquals(ACTION_PARSE_URL) || _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            _stringBuilder.append(ch, start, length);
        }

        // Pass character data on to the webActions parser as well
        if (_actionListsParser != null) {
            _actionListsParser.characters(ch, start, length);
        }
    }
}
