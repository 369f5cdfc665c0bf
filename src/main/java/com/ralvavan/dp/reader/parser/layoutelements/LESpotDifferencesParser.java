/*
 * Parses a spot-the-differences element on top of the hidden-things parser, then lays out and
 * cross-links its sub-layouts. Start tags whose names begin with "layout" are kept from the
 * superclass. The layout tag instead splits the page's sub-layouts side by side or stacked,
 * according to splitOrientation. Each closed subLayout gets an ID derived from the element's ID
 * and is collected. When spotDifferences closes, each sub-layout element referenced by a
 * hidden-thing spot is cloned into the other sub-layout, and isDone then reports true.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The parser for the spot differences layoutElement
 */
public class LESpotDifferencesParser extends LEWithHiddenThingsParser{

    /**
     * Set only when spotDifferences closes; returned by isDone.
     */
    private boolean _isDone;
    /**
     * Counts the sub-layouts collected so far; it is incremented before use, so the first gets the
     * suffix -LAYOUT1.
     */
    private int _subLayoutIndex;
    private List<LESubLayoutDescription> _subLayouts;
    //The current spot differences layout element (for examples when we want to add the subElements)
    private LESpotDifferencesDescription _actualLEDesc;
    /**
     * True between the diffCount tags, so an objectReference there is taken as the
     * difference-count reference.
     */
    private boolean _inDiffCount;

    /**
     * Constructor
     * @param aveDocument the document to parse
     */
    public LESpotDifferencesParser(AVEDocument aveDocument){
        super(aveDocument);
        this._isDone = false;
        this._subLayoutIndex = 0;
        this._inDiffCount = false;
        this._subLayouts = new ArrayList<LESubLayoutDescription>();
    }

    @Override
    public LEWithHiddenThingsDescription getLayoutElementDescription() {
        // Keeps a typed reference in _actualLEDesc next to the base field. The handlers use
        // _actualLEDesc, so this must have run before them.
        if(_layoutElementDescription == null){
            _actualLEDesc = new LESpotDifferencesDescription();
            _actualLEDesc.setUniqueID(_aveDocument.createUniqueId());
            _layoutElementDescription = _actualLEDesc;
        }
        return (LESpotDifferencesDescription) _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        //We don't parser the subLayouts there.
        if(!localName.startsWith("layout")){
            // The superclass never sees start tags whose names begin with "layout"; those are
            // handled only here.
            super.startElement(uri, localName, qName, attributes);
        }
        if(localName.contentEquals("layout")){
            boolean isVertical = Constants.parseBoolean(attributes.getValue("splitOrientation"));
            Constants.parseInt(attributes.getValue("margin"));

            float offset;
            if(isVertical){
                // The offset starts at 0.5 and doubles per sub-layout. The first sub-layout gets
                // Rect(0, 0, 0.5, 1.0) and the second Rect(0.5, 0, 0.5, 1.0), both set against the
                // page size.
                offset = 1.0f / 2.0f;
                for (LayoutElementDescription l : _currentPage.getLayoutElements()) {
                    if(l instanceof LESubLayoutDescription){
                        l.setFrame(new Constants.Rect(offset - 1.0 / 2.0, 0, 1.0 / 2.0, 1.0), _currentPage.getSize());
                        offset *= 2.0f;
                    }
                }
            }
            else{
                // The same doubling applies with the offset in the second Rect argument: Rect(0,
                // 0, 1.0, 0.5), then Rect(0, 0.5, 1.0, 0.5).
                offset = 1.0f / 2.0f;
                for (LayoutElementDescription l : _currentPage.getLayoutElements()) {
                    if(l instanceof LESubLayoutDescription){
                        l.setFrame(new Constants.Rect(0, offset - 1.0 / 2.0, 1.0, 1.0 / 2.0), _currentPage.getSize());
                        offset *= 2.0f;
                    }
                }
            }
        }

        else if(localName.contentEquals("diffCount")){
            _inDiffCount = true;
        }

        else if(localName.equals("objectReference") && _inDiffCount){
            _actualLEDesc.setDiffCountReference(attributes.getValue("id"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        //All the subLayouts in endElement.
        if(localName.contentEquals("subLayout")) {
            // Runs before super.endElement handles the closing tag. A sub-layout child parser's
            // description is renamed, so element ID "spot" gives "spot-LAYOUT1" and then
            // "spot-LAYOUT2", and it is kept for copySpotsToOtherSubLayout.
            if (_layoutElementParser != null && _layoutElementParser.getLayoutElementDescription() instanceof LESubLayoutDescription) {
                _subLayoutIndex++;
                LESubLayoutDescription subLayoutDescription = (LESubLayoutDescription) _layoutElementParser.getLayoutElementDescription();
                subLayoutDescription.setId(_actualLEDesc.getID() + "-LAYOUT" + _subLayoutIndex);
                _subLayouts.add(subLayoutDescription);
            }
        }

        if(!localName.startsWith("layout")){
            super.endElement(uri, localName, qName);
        }
        // Copying waits for this closing tag, when the sub-layouts and the hidden-thing spots have
        // all been read.
        if(localName.contentEquals("spotDifferences")){
            _isDone = true;
            copySpotsToOtherSubLayout();
        }
        else if(localName.contentEquals("diffCount")){
            _inDiffCount = false;
        }
    }

    private void copySpotsToOtherSubLayout(){
        // One bucket per sub-layout; index follows the order of _subLayouts.
        ArrayList<LayoutElementDescription>[] descriptionsToCopy = (ArrayList<LayoutElementDescription>[]) new ArrayList[2];
        descriptionsToCopy[0] = new ArrayList<LayoutElementDescription>();
        descriptionsToCopy[1] = new ArrayList<LayoutElementDescription>();

        // Get elements with spots in both subviews
        int index = 0;
        for (LESubLayoutDescription subDesc : _subLayouts) {
            // Only the first page of each sub-layout is searched.
            List<LayoutElementDescription> elements = subDesc.getPages().get(0).getLayoutElements();

            //For every element in this subLayout
            for (LayoutElementDescription element : elements) {
                LEWithHiddenThingsDescription.HiddenThingSpot tempSpot = new LEWithHiddenThingsDescription.HiddenThingSpot();
                tempSpot.setReference(element.getID());
                // An element is picked when a spot in any of the hidden-things lists references
                // its ID.
                for (List<LEWithHiddenThingsDescription.HiddenThingSpot> spots : _actualLEDesc.getHiddenThings().values()) {
                    for (LEWithHiddenThingsDescription.HiddenThingSpot spot : spots) {
                        if (spot.getReference().equals(element.getID())) {
                            descriptionsToCopy[index].add(element);
                            break;
                        }
                    }
                }
            }
            index++;
        }

        // Duplicate (clone) elements in other view
        for (int i = 0; i < descriptionsToCopy.length; i++) {
            List<LayoutElementDescription> descriptions = descriptionsToCopy[i];
            for (LayoutElementDescription description : descriptions) {
                for (int k = 0; k < descriptionsToCopy.length; k++) {
                    if (k == i) continue;
                    // Each picked element is cloned into the other sub-layout's first page with
                    // "-CLONE" appended. An element "star" with a spot in the first sub-layout
                    // appears as "star-CLONE" in the second.
                    LayoutElementDescription copy = (LayoutElementDescription) description.clone();
                    copy.setId(copy.getID() + "-CLONE");
                    _subLayouts.get(k).getPages().get(0).add(copy);
                }
            }
        }
    }

    @Override
    public boolean isDone() {
        return _isDone;
    }
}
