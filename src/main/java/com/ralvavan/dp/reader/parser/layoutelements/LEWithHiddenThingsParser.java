/*
 * Parses a hideAndSeek or spotDifferences element into a LEWithHiddenThingsDescription holding one
 * sub-layout page, items each paired with their spots, an optional marker file, and finished and
 * reset action lists. The boolean _in* flags record where the current tag sits, while _tempItem,
 * _tempSpots and _tempSpot buffer an item and its spots until the matching end tag stores them.
 * Tags are also passed to the inherited sub-layout parsing, except those whose names start with
 * "layout" and everything inside an id-less marker. tapActions, finishedActions and resetActions
 * each start a fresh AVEActionsParser that receives the tags in between. Spots collected with no
 * item open are stored when a subLayout closes, under a numbered virtual item when find-in-order
 * is on.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEWithHiddenThingsParser extends LESubLayoutParser
{
    /**
     * Reassigned from splitOrientation on every tag passed to the parent; the root tag's value
     * decides the page scroll direction.
     */
    boolean isVertical;
    /**
     * Set when the root element closes and never reset.
     */
    private boolean _isDone = false;
    /**
     * True only inside a marker element that has no id attribute.
     */
    public boolean _inMarker = false;
    public boolean _inItems = false;
    public boolean _inItem = false;
    public boolean _inImage = false;
    public boolean _inSpot = false;
    /**
     * True inside a spot nested in another spot, where objectReference ids are read.
     */
    public boolean _inSpotSpot = false;


    /**
     * Set only between an item's start and end; a closing subLayout checks it is null to tell that
     * no item is open.
     */
    private LEWithHiddenThingsDescription.HiddenThingItem _tempItem;
    private ArrayList<LEWithHiddenThingsDescription.HiddenThingSpot> _tempSpots;
    private LEWithHiddenThingsDescription.HiddenThingSpot _tempSpot;
    private AVEActionsParser<LEHideAndSeekDescription> _aveActionsParser;

    // Index used as item identifier for spots that have no item (spotDifferences style).
    // -1 means items do not have to be found in order.
    private int _itemVirtualIndex = -1;


    public LEWithHiddenThingsParser(AVEDocument ave) {
        super(ave);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Set before the filter below and cleared only after the end tag's filter, so an id-less
        // marker's own start and end tags are hidden from the parent as well.
        if (localName.contentEquals("marker")) {
            if (attributes.getValue("id") == null) {
                _inMarker = true;
            }
        }

        if (!localName.startsWith("layout") && !_inMarker) {
            super.startElement(uri, localName, qName, attributes);
            isVertical = Constants.parseBoolean(attributes.getValue("splitOrientation"));

            // Checked before the tapActions, finishedActions and resetActions branches create the
            // parser, so each list's opening tag is sent to it only once, from those branches.
            if (_aveActionsParser != null) {
                _aveActionsParser.startElement(uri, localName, qName, attributes);
            }
        }

        if (localName.contentEquals("hideAndSeek") || localName.contentEquals("spotDifferences")) {

            // The return value is unused; the call comes before the first use of
            // _layoutElementDescription below.
            getLayoutElementDescription();
            if (attributes.getValue("findInOrder") != null) {
                // Starting the virtual index at 0 enables the find-in-order mode.
                boolean shouldFindInOrder = Constants.parseBoolean(attributes.getValue("findInOrder"));
                if (shouldFindInOrder) {
                    _itemVirtualIndex = 0;
                }
            }
            _alreadyParsed = true;

            // The page takes the document's layout descriptions and reader settings and the root's
            // width and height; the fixed values that follow set page behaviour, and the scroll
            // direction is 1 when splitOrientation is true, otherwise 2.
            _currentPage = new LESubLayoutPageDescription();
            _currentPage.setLayoutDescriptions(_aveDocument.getLayoutDesc());
            _currentPage.setReaderSettings(_aveDocument.getReaderSettings());
            _currentPage.setStatTag(attributes.getValue("statsInfo"));

            Constants.Size size = new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height")));
            _currentPage.setSize(size);

            _currentPage.setFadeSize(5.0F);
            _currentPage.setScrollDirection(!isVertical ? 2 : 1);
            _currentPage.setPageContentMode(0);
            _currentPage.setAlignmentPosition(0);

            _layoutElementDescription.setPageNavigationMode(0);
            _layoutElementDescription.setScrollBarShown(false);
            _layoutElementDescription.setArrowsShown(false);
            _layoutElementDescription.setScrollPropagated(true);
            _layoutElementDescription.setUserInteractionEnable(true);
        } else if (localName.equals("subLayout")) {
            // _layoutElementParser is read after super.startElement has handled this tag; a nested
            // sub-layout gets scale gestures and a full-page frame (0,0,1,1) sized to the current
            // page, so the root tag must already have been seen.
            if (_layoutElementParser instanceof LESubLayoutParser) {
                LESubLayoutDescription desc = (LESubLayoutDescription) _layoutElementParser.getLayoutElementDescription();
                desc.setScaleGestureEnable(true);
                desc.setFrame(new Constants.Rect(0.0, 0.0, 1.0, 1.0), _currentPage.getSize());
            }
        } else if (localName.equals("items")) {
            _inItems = true;
        } else if (localName.equals("item") && _inItems) {
            _inItem = true;
            // An item counts only inside items, and its title attribute names it.
            _tempItem = new LEWithHiddenThingsDescription.HiddenThingItem(attributes.getValue("title"));
        } else if (localName.equals("image") && _inItem) {
            _inImage = true;
        } else if (localName.equals("fileSource")) {
            if (_inImage) {
                // A fileSource becomes the item image inside an item's image and the marker file
                // inside an id-less marker; otherwise only the parent parsing sees it.
                _tempItem.setImage(parserFileSource(attributes));
            } else if (_inMarker) {
                ((LEWithHiddenThingsDescription) _layoutElementDescription).setMarkerFile(parserFileSource(attributes));
            }
        } else if (localName.equals("spots")) {
            // Each spots element starts a new list, discarding any list not yet stored.
            _tempSpots = new ArrayList<LEWithHiddenThingsDescription.HiddenThingSpot>();
        } else if (localName.equals("spot")) {
            if (_inSpot) {
                _inSpotSpot = true;
            } else {
                _inSpot = true;
                _tempSpot = new LEWithHiddenThingsDescription.HiddenThingSpot();
            }
        } else if (localName.equals("objectReference")) {
            if (_inSpotSpot) {
                // The id goes on the outer spot, since _tempSpot is only created for the outer
                // one.
                _tempSpot.setReference(attributes.getValue("id"));
            }
        } else if (localName.equals("tapActions")) {
            // Each actions block replaces the current actions parser, so only one is tracked at a
            // time.
            _aveActionsParser = new AVEActionsParser<LEHideAndSeekDescription>(_aveDocument, this);
            _aveActionsParser.startElement(uri, localName, qName, attributes);
        } else if (localName.equals("finishedActions")) {
            _aveActionsParser = new AVEActionsParser<LEHideAndSeekDescription>(_aveDocument, this);
            _aveActionsParser.startElement(uri, localName, qName, attributes);
        } else if (localName.equals("resetActions")) {
            _aveActionsParser = new AVEActionsParser<LEHideAndSeekDescription>(_aveDocument, this);
            _aveActionsParser.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (!localName.startsWith("layout") && !_inMarker) {
            super.endElement(uri, localName, qName);

            // The three list tags are held back here and delivered by the branches below, so each
            // reaches the actions parser exactly once before its results are read.
            if (_aveActionsParser != null && !localName.equals("tapActions")
                    && !localName.equals("finishedActions") && !localName.equals("resetActions")) {
                _aveActionsParser.endElement(uri, localName, qName);

            }
        }

        // The page built since the root opened is stored and the reference cleared.
        if (localName.contentEquals("hideAndSeek") || localName.contentEquals("spotDifferences")) {
            _isDone = true;
            _layoutElementDescription.addPage(_currentPage);
            _currentPage = null;
        } else if (localName.contentEquals("subLayout")) {
            // Spots with no open item are stored here. With findInOrder true, the first subLayout
            // closing with spots files them under an item titled "0" and the next under "1";
            // without it they are stored with a null item. Clearing the list afterwards keeps the
            // next subLayout from storing them again.
            if (_tempItem == null && _tempSpots != null) {
                if (_itemVirtualIndex != -1) {
                    // No item in this mode: the virtual index serves as the item id.
                    LEWithHiddenThingsDescription.HiddenThingItem temp = new LEWithHiddenThingsDescription.HiddenThingItem(String.valueOf(_itemVirtualIndex));
                    ((LEWithHiddenThingsDescription) _layoutElementDescription).addSpots(temp, _tempSpots);
                    ((LEWithHiddenThingsDescription) _layoutElementDescription).addItem(temp);
                    _itemVirtualIndex++;
                } else {
                    ((LEWithHiddenThingsDescription) _layoutElementDescription).addSpots(null, _tempSpots);
                    ((LEWithHiddenThingsDescription) _layoutElementDescription).addItem(null);
                }
                // Stored: the next sub-layout (the other picture) doesn't add them again.
                _tempSpots = null;
            }
            // The description parsed for each closing subLayout is added to the page, including
            // those that carried no spots.
            if (_layoutElementParser != null) {
                _currentPage.add(_layoutElementParser.getLayoutElementDescription());
            }
        }

        if (localName.contentEquals("marker") && _inMarker) {
            _inMarker = false;
        } else if (localName.equals("items") && _inItems) {
            _inItems = false;
        } else if (localName.equals("item")) {
            // The item is stored with whatever spots list was collected since, possibly null, and
            // both buffers are cleared for the next item.
            _inItem = false;
            ((LEWithHiddenThingsDescription) _layoutElementDescription).addSpots(_tempItem, _tempSpots);
            ((LEWithHiddenThingsDescription) _layoutElementDescription).addItem(_tempItem);
            _tempItem = null;
            _tempSpots = null;
        } else if (localName.equals("image")) {
            _inImage = false;
        } else if (localName.equals("spot")) {
            // An inner spot's end only clears its flag; the outer spot's end appends it to the
            // list, which needs an enclosing spots element to have created that list.
            if (_inSpotSpot) {
                _inSpotSpot = false;
            } else {
                _inSpot = false;
                _tempSpots.add(_tempSpot);
            }
        } else if (localName.equals("tapActions")) {
            _aveActionsParser.endElement(uri, localName, qName);
            // Tap actions go to the open spot first, then the open item, and are dropped outside
            // both.
            if (_inSpot) {
                _tempSpot.addActions(_aveActionsParser.getAveActions());
            } else if (_inItem) {
                _tempItem.addActions(_aveActionsParser.getAveActions());
            }
            _aveActionsParser = null;
        } else if (localName.equals("finishedActions")) {
            _aveActionsParser.endElement(uri, localName, qName);
            ((LEWithHiddenThingsDescription) _layoutElementDescription).addFinishedActions(_aveActionsParser.getAveActions());
            _aveActionsParser = null;
        } else if (localName.equals("resetActions")) {
            _aveActionsParser.endElement(uri, localName, qName);
            ((LEWithHiddenThingsDescription) _layoutElementDescription).addResetActions(_aveActionsParser.getAveActions());
            _aveActionsParser = null;
        }
    }

    /**
     * Routes actions with the same priority as tapActions results: the open spot first, then the
     * open item, otherwise ignored.
     */
    public void addActions(List<AveActionDescription> actions) {
        if (_inSpot) {
            _tempSpot.addActions(actions);
        } else if (_inItem) {
            _tempItem.addActions(actions);
        }
    }

    @Override
    public boolean isDone() {
        return _isDone;
    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Text goes to the parent handling and, while an actions block is open, to its parser as
        // well.
        super.characters(ch, start, length);

        if (_aveActionsParser != null) {
            _aveActionsParser.characters(ch, start, length);
        }
    }



}
