/*
 * SAX handler that builds an AnimationDescription from an animation element, its attributes and an
 * optional path of Bézier points. Attributes on animation fill the description, and pathPoint
 * elements are collected as anchors with control points. When the path element closes, those
 * points become cubic curves on the Path obtained from the description. getAnimation returns the
 * result only after the animation element has closed.
 */
package com.ralvavan.dp.reader.parser;

import android.graphics.Path;

import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AVEAnimationParser extends DefaultHandler {

    /**
     * Finished result, set only when the animation element ends; null until then.
     */
    private AnimationDescription _animation;

    /**
     * Points collected for the current animation; the list is recreated at each animation start,
     * so an animation element must come before any path closes.
     */
    private List<BezierPath> _paths;

    /**
     * Description being filled while the animation element is open.
     */
    private AnimationDescription _currentAnimation;

    /**
     * Path obtained from the current description; curves are drawn into it when the path element
     * ends.
     */
    private Path _currentPath;

    public AVEAnimationParser() {
        super();
    }

    public AnimationDescription getAnimation() {
        return _animation;
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        if (localName.equals("animation")) {
            _paths = new ArrayList<BezierPath>();
            _currentAnimation = new AnimationDescription();
            if(attributes.getValue("duration") != null) {
                // The value is multiplied by 1000 and cut to an int: a duration of 1.25 becomes
                // 1250, and 0.0015 becomes 1.
                _currentAnimation.setDuration((int) (Constants.parseFloat(attributes.getValue("duration")) * 1000));
            }
            if(attributes.getValue("loop") != null) {
                _currentAnimation.setLoop(Constants.parseBoolean(attributes.getValue("loop")));
            }
            if(attributes.getValue("autoPlay") != null) {
                _currentAnimation.setAutoPlay(Constants.parseBoolean(attributes.getValue("autoPlay")));
            }
            if(attributes.getValue("xOffset") != null) {
                _currentAnimation.setOffsetX(Constants.parseFloat(attributes.getValue("xOffset")));
            }
            if(attributes.getValue("yOffset") != null) {
                _currentAnimation.setOffsetY(Constants.parseFloat(attributes.getValue("yOffset")));
            }
            if(attributes.getValue("delay") != null) {
                // Delay uses the same scaling by 1000 and the same cut to an int as duration.
                _currentAnimation.setDelay((int) (Constants.parseFloat(attributes.getValue("delay")) * 1000));
            }
            if(attributes.getValue("direction") != null) {
                _currentAnimation.setReversed(Constants.parseBoolean(attributes.getValue("direction")));
            }
            if(attributes.getValue("easeFunction") != null) {
                _currentAnimation.setEasin(Constants.parseInt(attributes.getValue("easeFunction")));
            }
            if(attributes.getValue("scaleX") != null) {
                _currentAnimation.setScaleX(Constants.parseFloat(attributes.getValue("scaleX")));
            }
            if(attributes.getValue("scaleY") != null) {
                _currentAnimation.setScaleY(Constants.parseFloat(attributes.getValue("scaleY")));
            }
            if(attributes.getValue("fade") != null) {
                _currentAnimation.setAlphaAnimType(Constants.parseInt(attributes.getValue("fade")));
            }
            if(attributes.getValue("repeat") != null) {
                _currentAnimation.setRepeatCount(Constants.parseInt(attributes.getValue("repeat")));
            }

        }
        else if (localName.equals("path")) {
            // A path element with no animation started leaves the current path unchanged.
            if(_currentAnimation != null) {
                _currentPath = _currentAnimation.getPath();
            }
        }
        else if (localName.equals("pathPoint")) {
            // Points are recorded only while a path inside an animation is open; otherwise they
            // are dropped.
            if(_currentPath != null) {
                // Any coordinate missing from the attributes stays 0.
                float anchorX = 0;
                float anchorY = 0;
                float leftDirectionX = 0;
                float leftDirectionY = 0;
                float rightDirectionX = 0;
                float rightDirectionY = 0;

                if(attributes.getValue("anchorX") != null) {
                    anchorX = Constants.parseFloat(attributes.getValue("anchorX"));
                }
                if(attributes.getValue("anchorY") != null) {
                    anchorY = Constants.parseFloat(attributes.getValue("anchorY"));
                }
                if(attributes.getValue("leftDirectionX") != null) {
                    leftDirectionX = Constants.parseFloat(attributes.getValue("leftDirectionX"));
                }
                if(attributes.getValue("leftDirectionY") != null) {
                    leftDirectionY = Constants.parseFloat(attributes.getValue("leftDirectionY"));
                }
                if(attributes.getValue("rightDirectionX") != null) {
                    rightDirectionX = Constants.parseFloat(attributes.getValue("rightDirectionX"));
                }
                if(attributes.getValue("rightDirectionY") != null) {
                    rightDirectionY = Constants.parseFloat(attributes.getValue("rightDirectionY"));
                }
                // Points are appended in document order, and that order sets the order of the
                // curve segments.
                _paths.add(new BezierPath(anchorX, anchorY, leftDirectionX, leftDirectionY, rightDirectionX, rightDirectionY));
            }
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if(localName.equals("animation")) {
            // Clearing the path stops later pathPoint elements from being recorded once this
            // animation is over.
            _currentPath = null;
            _animation = _currentAnimation;
        }
        else if(localName.equals("path") && _paths.size() > 1) {
            if(_currentPath != null) {
                _currentPath.moveTo(_paths.get(0).anchorX, _paths.get(0).anchorY);
                // Each pair of neighbouring points forms one cubic segment. The start point's
                // right direction and the end point's left direction are the control points, and
                // the segment ends at the end anchor; three points give the two segments 0 to 1
                // and 1 to 2.
                for(int i = 0 ; i < _paths.size() - 1 ; i++) {
                    BezierPath start = _paths.get(i);
                    BezierPath end = _paths.get(i + 1);

                    // The moveTo above makes the first curve begin at the first anchor.
                    _currentPath.cubicTo(start.rightDirectionX, start.rightDirectionY, end.leftDirectionX, end.leftDirectionY, end.anchorX, end.anchorY);
                }
            }
        }
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text content is not used.
        super.characters(ch, start, length);

    }

    /**
     * One point of the path: an anchor plus the control point for the incoming curve (left) and
     * the one for the outgoing curve (right).
     */
    private class BezierPath {
        float anchorX;
        float anchorY;
        float leftDirectionX;
        float leftDirectionY;
        float rightDirectionX;
        float rightDirectionY;

        public BezierPath(float x, float y, float lefDirX, float leftDirY, float rightDirX, float rightDirY) {
            this.anchorX = x;
            this.anchorY = y;
            this.leftDirectionX = lefDirX;
            this.leftDirectionY = leftDirY;
            this.rightDirectionX = rightDirX;
            this.rightDirectionY = rightDirY;
        }
    }

}
