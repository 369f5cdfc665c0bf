/*
 * Turns the XML of a generic drawing action into at most one DrawAction, parsed with SAX. The
 * nested handler sets the action type from the action element's name attribute and fills
 * type-specific fields from later actionData elements. It hands every element inside a brush
 * element to a LEDrawParser.BrushParser set up with the layout element's description.
 * doInBackground returns a one-item list when a type was recognised, and an empty list otherwise,
 * including when parsing throws.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.GenActionParserTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.DrawAction;
import com.ralvavan.dp.reader.parser.layoutelements.LEDrawParser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LEDrawGenActionParser extends GenActionParserTask<DrawAction> {
    /**
     * related layout element of this action.
     */
    private LEDraw _layoutElement;

    /**
     * Initializes a new parser for the given layout element and generic action.
     */
    public LEDrawGenActionParser(LEDraw le, AveGenAction data) {
        // The layout element is kept so that a brush element can be parsed against its
        // description.
        super(data);
        _layoutElement = le;
    }

    @Override
    public List<DrawAction> doInBackground() {
        List<DrawAction> retval = new ArrayList<DrawAction>();

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            DrawActionsHandler handler = new DrawActionsHandler();
            parser.parse(IOUtils.toInputStream(_data.getActionXml()), handler);

            DrawAction action = handler.getResult();
            // A name attribute that matches none of the known values leaves the type null, and the
            // action is then dropped.
            if (action != null && action.getType() != null) {
                retval.add(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retval;
    }

    /**
     * Holds a single result for the whole document, so a second action element overwrites the type
     * set by the first.
     */
    class DrawActionsHandler extends DefaultHandler {
        private DrawAction _result = new DrawAction();
        private LEDrawParser.BrushParser _brushParser = null;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            // While a brush element is open, every start tag goes to the brush parser, so action
            // and actionData tags nested in it are not interpreted here.
            if (_brushParser != null) {
                _brushParser.startElement(uri, localName, qName, attributes);
            } else if (localName.equals("action")) {
                if (attributes.getValue("name").equals("changeBrushAction")) {
                    _result.setType(DrawAction.Type.CHANGE_BRUSH);
                } else if (attributes.getValue("name").equals("changeColor") || attributes.getValue("name").equals("changeColorAction")) {
                    _result.setType(DrawAction.Type.CHANGE_COLOR);
                } else if (attributes.getValue("name").equals("eraserAction")) {
                    _result.setType(DrawAction.Type.ERASER);
                } else if (attributes.getValue("name").equals("fillAction")) {
                    _result.setType(DrawAction.Type.FILL);
                } else if (attributes.getValue("name").equals("nextModelAction")) {
                    _result.setType(DrawAction.Type.NEXT);
                } else if (attributes.getValue("name").equals("previousModelAction")) {
                    _result.setType(DrawAction.Type.PREVIOUS);
                } else if (attributes.getValue("name").equals("snapshot")) {
                    _result.setType(DrawAction.Type.SNAPSHOT);
                } else if (attributes.getValue("name").equals("resetCurrentDraw")) {
                    _result.setType(DrawAction.Type.RESET);
                } else if (attributes.getValue("name").equals("resetAll")) {
                    _result.setType(DrawAction.Type.RESET_ALL);
                } else if (attributes.getValue("name").equals("modelAtIndexAction")) {
                    _result.setType(DrawAction.Type.CHOOSE_OVERLAY);
                }
            } else if (localName.equals("actionData") && _result.getType() == DrawAction.Type.SNAPSHOT) {
                _result.setTitle(attributes.getValue("alertTitle"));
                _result.setMessage(attributes.getValue("alertMessage"));
            } else if (localName.equals("actionData") && _result.getType() == DrawAction.Type.CHOOSE_OVERLAY) {
                _result.setOverlayIndex(Integer.parseInt(attributes.getValue("index")));
            } else if (localName.equals("actionData") && _result.getType() == DrawAction.Type.CHANGE_COLOR) {
                // Color.BLACK is passed to Constants.parseColor as its default argument.
                _result.setColor(Constants.parseColor(attributes.getValue("color"), Color.BLACK));
            } else if (localName.equals("brush")) {
                _brushParser = new LEDrawParser.BrushParser(_layoutElement.getLayoutElementDescription(), attributes);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);

            // The closing brush tag is not forwarded. Instead its result is stored on the action
            // and the brush parser is cleared, so later tags are handled here again.
            if (localName.equals("brush")) {
                _result.setBrush(_brushParser.getResult());
                _brushParser = null;
            } else if (_brushParser != null) {
                _brushParser.endElement(uri, localName, qName);
            }
        }

        public DrawAction getResult() {
            return _result;
        }
    }
}
