/*
 * Reads a marker element: its channel, its colour and an optional name, which also produces an
 * Anchor that getAnchor returns. Actions parsed inside the marker are passed to
 * addActionToLayoutElement and sorted by whichever of activateActions or deactivateActions opened
 * most recently. Actions under activateActions go to the description's action list; all others,
 * including any that come before either tag, go to the on-leave list.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMarkerParser extends LEParser<LEMarkerDescription> {

    /**
     * Starts false, so actions seen before any activateActions tag count as on-leave actions.
     */
    private boolean _parsingActivatedAction = false;
    private Anchor _anchor = null;

    public LEMarkerParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public LEMarkerDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEMarkerDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    public Anchor getAnchor() {
        return _anchor;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.contentEquals("marker")) {
            String channelID = attributes.getValue("channelId");
            // A missing or empty channelId falls back to "ChannelDefault".
            if (TextUtils.isEmpty(channelID)) {
                _layoutElementDescription.setChannelID("ChannelDefault");
            } else {
                _layoutElementDescription.setChannelID(channelID);
            }
            
            String value;
            
            // color wins over backgroundColor, which is used only when color is missing or empty;
            // if neither gives a value, no colour is set.
            if (TextUtils.isEmpty(attributes.getValue("color"))) {
				value = attributes.getValue("backgroundColor");
			}
            else {
            	value = attributes.getValue("color");
            }
            
            if (value != null) {
                _layoutElementDescription.setColor(Color.parseColor(Constants.RGBAtoARGB(value)));
            }

            if (attributes.getValue("name") != null) {
                // An anchor is made only when the name attribute is present; getAnchor returns
                // null otherwise.
                _anchor = new Anchor(attributes.getValue("name"));
                _anchor.setAnchorType(Anchor.AnchorType.SublayoutMarker);
                // The anchor takes the relative frame that the description holds when the marker
                // tag is read.
                _anchor.setFrameInElement(_layoutElementDescription.getRelativeFrame());
                _layoutElementDescription.setMarkerName(attributes.getValue("name"));
            }
        }
        else if (localName.contentEquals("activateActions")){
            _parsingActivatedAction = true;
        }
        else if (localName.contentEquals("deactivateActions")){
            _parsingActivatedAction = false;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
    }

    @Override
    protected void addActionToLayoutElement(AveActionDescription action) {
        // Routes each action by the flag set by the most recent activateActions or
        // deactivateActions tag.
        if (_parsingActivatedAction){
            _layoutElementDescription.addAveAction(action);
        }
        else{
            _layoutElementDescription.addOnLeaveMarkerActions(action);
        }
    }
}
