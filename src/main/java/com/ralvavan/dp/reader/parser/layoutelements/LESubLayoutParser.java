/*
 * Parses a sub-layout element, a container of pages that each hold nested layout elements, into an
 * LESubLayoutDescription as SAX events arrive. Each startElement, endElement and characters call
 * is routed to whichever helper is active: a transition parser while a page transition is open,
 * otherwise a child layout-element parser while a nested element is open, otherwise this class
 * handles the tag itself. A page is opened by its start tag and added to the description only at
 * its end tag. Child elements are added to the open page. Markers also register their anchors with
 * the root document parser, using the current page index.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.parser.AVEDocumentParser;
import com.ralvavan.dp.reader.parser.AVEPageTransitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESubLayoutParser extends LEParser<LESubLayoutDescription> {
    
    private static String LOG_TAG = "LESubLayoutParser";

    /**
     * Page being filled between a page start tag and its end tag; null outside a page, and then
     * nested element tags are ignored.
     */
    protected LESubLayoutPageDescription _currentPage = null;
    /**
     * Tag name of the nested element being delegated; matching its end tag is how the end of a
     * child element is recognised, even when it contains other tags.
     */
    protected String _currentLayoutNode = null;

    /**
     * Active child parser; non-null means every event is forwarded to it before this class looks
     * at the tag.
     */
    protected LEParser<? extends LayoutElementDescription> _layoutElementParser = null;
    /**
     * Guards the sub-layout attributes so that only the first subLayout tag sets them, even if a
     * nested element reuses that name.
     */
    protected boolean _alreadyParsed = false;

    protected AVEPageTransitionParser _transitionParser = null;

    public LESubLayoutParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LESubLayoutDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LESubLayoutDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return _layoutElementParser != null;
    }

    public Page getCurrentPage() {
        return _currentPage;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);
        // Dispatch order matters: an open transition takes precedence, then an open child element,
        // so tags inside them such as page are never read as this container's own tags.
        if (_transitionParser != null) {
            _transitionParser.startElement(uri, localName, qName, atts);
        } else if (_layoutElementParser != null) {
            _layoutElementParser.startElement(uri, localName, qName, atts);
        } else if (localName.equalsIgnoreCase("subLayout") == true && _alreadyParsed == false) {
            // Attribute defaults: navigation mode 0, no scroll bar, no arrows, scroll propagated,
            // scroll direction 0, interaction enabled.
            _layoutElementDescription.setPageNavigationMode(Constants.parseInt(atts.getValue("pageNavigationMode"), 0));
            _layoutElementDescription.setScrollBarShown(Constants.parseBoolean(atts.getValue("showScrollBar"), false));
            _layoutElementDescription.setArrowsShown(Constants.parseBoolean(atts.getValue("showArrows"), false));
            _layoutElementDescription.setScrollPropagated(Constants.parseBoolean(atts.getValue("propagateScroll"), true));
            _layoutElementDescription.setScrollDirection(Constants.parseInt(atts.getValue("scrollDirection"), 0));
            _layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(atts.getValue("userInteractionEnabled"), true));
            _alreadyParsed = true;
        } else if (localName.equalsIgnoreCase("page") == true) {
            _currentPage = new LESubLayoutPageDescription();
            _currentPage.setLayoutDescriptions(_aveDocument.getLayoutDesc());
            _currentPage.setReaderSettings(_aveDocument.getReaderSettings());
            _currentPage.setStatTag(atts.getValue("statsInfo"));

            // Width and height are parsed without a default, unlike the other page attributes.
            Constants.Size pageSize = new Constants.Size(Constants.parseFloat(atts.getValue("width")), Constants.parseFloat(atts.getValue("height")));

            _currentPage.setSize(pageSize);
            _currentPage.setFadeSize(Constants.parseFloat(atts.getValue("fadeSize"), 5f));
            // A page without its own scrollDirection inherits the one read from the subLayout tag,
            // so subLayout must come before its pages.
            _currentPage.setScrollDirection(Constants.parseInt(atts.getValue("scrollDirection"),
                    _layoutElementDescription.getScrollDirection()));
            _currentPage.setPageContentMode(Constants.parseInt(atts.getValue("pageContentMode"), 0));
            // alignmentPosition defaults to -1 and fadeSize to 5 when absent.
            _currentPage.setAlignmentPosition(Constants.parseInt(atts.getValue("alignmentPosition"), -1));
        } else if (_currentPage != null && localName.equalsIgnoreCase("transition") == true) {
            _transitionParser = new AVEPageTransitionParser();
            _transitionParser.startElement(uri, localName, qName, atts);
        } else if (_currentPage != null) {
            
            // The first unknown tag inside a page picks the child parser from the factory; later
            // tags reuse it until that element's end tag clears the node name.
            if (_currentLayoutNode == null) {
                _currentLayoutNode = localName;
                _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, _currentLayoutNode);
                
                if (_layoutElementParser != null) {
                    _layoutElementParser.setParentParser(this);
                }
            }
            
            // Unsupported layout elements have no parser and are skipped
            if (_layoutElementParser != null) {
                _layoutElementParser.startElement(uri, localName, qName, atts);
            }
        } else if (localName.equals("start") && !TextUtils.isEmpty(atts.getValue("location")) && !TextUtils.isEmpty(atts.getValue("locationType"))) {
            ReaderLocation start = ReaderLocation.createReaderLocationFromInteger(atts.getValue("locationType"));
            start.setLocation(atts.getValue("location"));
            _layoutElementDescription.setStartLocation(start);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The child-parser check keeps a page end tag that belongs to a nested element from
        // closing this container's page.
        if (_layoutElementParser == null && localName.equalsIgnoreCase("page") == true && _currentPage != null) {
            _layoutElementDescription.addPage(_currentPage);
            _currentPage = null;
        } else if (_transitionParser != null && localName.equalsIgnoreCase("transition") == true) {
            _transitionParser.endElement(uri, localName, qName);
            if (_currentPage != null) {
                _currentPage.setTransition(_transitionParser.getPageTransition());
            } else {
                Log.w(LOG_TAG, "Transition parsed but no page associated with it.");
            }
            _transitionParser = null;
        } else if (_layoutElementParser != null) {
            _layoutElementParser.endElement(uri, localName, qName);

            // Both the tag name and the child's own isDone state must agree before the child is
            // finished, so an inner tag with the same name does not end it early.
            if (localName.contentEquals(_currentLayoutNode) && _layoutElementParser.isDone()) {
                LayoutElementDescription leDesc = _layoutElementParser.getLayoutElementDescription();
                _currentPage.add(leDesc);

                if (_layoutElementParser instanceof LEMarkerParser) {
                    LEMarkerDescription marker = (LEMarkerDescription) _layoutElementParser.getLayoutElementDescription();

                    Anchor anchor = ((LEMarkerParser) _layoutElementParser).getAnchor();
                    if(anchor != null){
                        anchor.setLayoutElementID(_layoutElementDescription.getID());
                        // The open page is not yet in the page list, so the list size equals its
                        // zero-based index; with two pages already added, the anchor gets index 2.
                        anchor.setIndexInLayoutElement(_layoutElementDescription.getPages().size());
                        
                        // The root parser is expected to be the document parser, which supplies
                        // the article and page positions and keeps the anchor.
                        AVEDocumentParser documentParser = (AVEDocumentParser) getRootParser();
                        if(documentParser != null){
                            anchor.setArticleIndex(documentParser.getCurrentArticleIndex());
                            anchor.setPageIndexInArticle(documentParser.getCurrentPageInArticleIndex());
                            documentParser.registerAnchor(anchor);
                        }else{
                            Log.w(LOG_TAG, "Can't retrive root document parser!");
                        }
                    }
                    _currentPage.addMarker(marker);
                }

                // Clearing both fields returns routing to this class, so the next unknown tag in
                // the page starts a new child parser.
                _layoutElementParser = null;
                _currentLayoutNode = null;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text is only passed on; this container keeps no character data of its own.
        if (_layoutElementParser != null) {
            _layoutElementParser.characters(ch, start, length);
        }
    }
}
