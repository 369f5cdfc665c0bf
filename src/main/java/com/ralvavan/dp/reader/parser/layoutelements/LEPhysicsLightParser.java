/*
 * Parses a physicsLight layout element into an LEPhysicsLightDescription: world settings, bodies
 * with their shapes and collision filters, and collision actions with their action lists. Each
 * event first goes through the LEParser handlers, which read the common attributes; then this
 * class fills in its own fields. State is kept across callbacks in temporary fields. A body is
 * created when "body" starts and is added to the description when it ends, and shapes, filters and
 * image references attach to the latest body. While an "actions" element is open, nested events go
 * to an AVEActionsParser. When that parser finishes, its actions are stored with the current
 * collision action.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEPhysicsLightParser extends LEParser<LEPhysicsLightDescription> {

    /**
     * Sum of the collisionNumFilter values from the filter elements seen since the last
     * collideWith ended. Example: filters 2 and 4 give 6. It is reset to 0 each time it is applied
     * to a body.
     */
    private int _filterList;

    /**
     * Body being built. It is replaced at each body start, and the objectReference, shape and
     * collideWith elements that follow write into it.
     */
    private PhysicsBody _tempBody;
    /**
     * Current shape. A simple shapeDef is added to the body at once. A compound shape is added
     * only when an objectReference gives it a frame id.
     */
    private PhysicsShape _tempShape;

    /**
     * Collision action that is waiting for its actions. It is put in the collision list as soon as
     * it starts, and is paired with its parsed actions when the actions parser finishes.
     */
    private PhysicsCollisionAction _tempCollisionAction;

    /**
     * Set only while an actions element is open. While it is set, every start, end and character
     * event is passed on to it.
     */
    private AVEActionsParser<?> _actionsParser;

    public LEPhysicsLightParser(AVEDocument aveDocument) {
        super(aveDocument);

        _filterList = 0;
    }

    @Override
    public LEPhysicsLightDescription getLayoutElementDescription() {
        // The base constructor calls this method, so the description exists before any parse event
        // and already has a unique id from the document.
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEPhysicsLightDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isParsingChildLayoutElement() {
        // Always false, so the LEParser event handling runs for every element of this layout
        // element.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Forwarding comes first, so elements inside actions are never read as physics data, even
        // if they are named body or shape.
        if (_actionsParser != null) {
            _actionsParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("physicsLight")) {
            // Debug mode is on when the element asks for it or when the global DEBUG_PHYSICS flag
            // is set.
            boolean debugActivate = Constants.parseBoolean(attributes.getValue("debug"), false) || ReaderEngineConstants.DEBUG_PHYSICS;

            _layoutElementDescription.setDebugActivate(debugActivate);
            _layoutElementDescription.setGravity(Constants.parseFloat(attributes.getValue("gravity")));
            _layoutElementDescription.setAccelerometer(Constants.parseBoolean(attributes.getValue("accelerometer"), false));

            _layoutElementDescription.setIdWorld(attributes.getValue("id"));
        } else if (localName.contentEquals("body")) {
            _tempBody = new PhysicsBody();

            _tempBody.setBodyName(attributes.getValue("name"));
            _tempBody.setEnable(Constants.parseBoolean(attributes.getValue("enable"), true));
            // The enable value is stored twice: as the current state and as the state the body
            // started with.
            _tempBody.setWasEnable(Constants.parseBoolean(attributes.getValue("enable"), true));
            _tempBody.setDraggable(Constants.parseBoolean(attributes.getValue("isDragable"), false));
            _tempBody.setDropable(Constants.parseBoolean(attributes.getValue("isDropable"), false));
            _tempBody.setStatic(Constants.parseBoolean(attributes.getValue("isStatic"), false));
            _tempBody.setBullet(Constants.parseBoolean(attributes.getValue("isBullet"), false));
            _tempBody.setFixedRot(Constants.parseBoolean(attributes.getValue("fixedRotation"), false));
            _tempBody.setGravityScale(Constants.parseFloat(attributes.getValue("gravityScale")));
            _tempBody.setLinearDamping(Constants.parseFloat(attributes.getValue("damping")));
            _tempBody.setCollisionType(Constants.parseInt(attributes.getValue("collisionNum")));

        } else if (localName.contentEquals("objectReference") && _tempBody.getIdImg() == null) {
            _tempBody.setIdImg(attributes.getValue("id"));
        } else if (localName.contentEquals("shapeDef")) {
            // Only a shapeDef whose typeId is local.shapeSimpleDef creates a shape; other typeIds
            // are ignored.
            if (attributes.getValue("typeId").equals("local.shapeSimpleDef")) {
                _tempShape = new PhysicsShape();

                _tempShape.setType(Constants.parseInt(attributes.getValue("typeShape")));
                _tempShape.setDensity(Constants.parseFloat(attributes.getValue("density")));
                _tempShape.setElasticity(Constants.parseFloat(attributes.getValue("elasticity")));
                _tempShape.setFriction(Constants.parseFloat(attributes.getValue("friction")));
                _tempShape.setIsSensor(Constants.parseBoolean(attributes.getValue("isSensor"), false));
                _tempShape.setIsCompound(false);

                _tempBody.addToShapeList(_tempShape);
            }
        } else if (localName.contentEquals("shape")) {
            _tempShape = new PhysicsShape();

            _tempShape.setType(Constants.parseInt(attributes.getValue("typeShape")));
            _tempShape.setDensity(Constants.parseFloat(attributes.getValue("density")));
            _tempShape.setElasticity(Constants.parseFloat(attributes.getValue("elasticity")));
            _tempShape.setFriction(Constants.parseFloat(attributes.getValue("friction")));
            _tempShape.setIsSensor(Constants.parseBoolean(attributes.getValue("isSensor"), false));
            _tempShape.setIsCompound(true);
        } else if (localName.contentEquals("objectReference") && _tempShape.getIdFrame() == null) {
            _tempShape.setIdFrame(attributes.getValue("id"));
            _tempBody.addToShapeList(_tempShape);
        } else if (localName.contentEquals("collisionAction")) {
            _tempCollisionAction = new PhysicsCollisionAction();
            _tempCollisionAction.setCollisionActionName(attributes.getValue("collisionActionName"));
            _tempCollisionAction.setCollisionType(attributes.getValue("typeCollision"));
            _tempCollisionAction.setNameBodyA(attributes.getValue("bodyA"));
            _tempCollisionAction.setNameBodyB(attributes.getValue("bodyB"));
            // Added to the list before its actions are parsed; addAction attaches them later, when
            // actions ends.
            _layoutElementDescription.addToCollisionList(_tempCollisionAction);
        } else if (localName.contentEquals("actions") && _actionsParser == null) {

            _actionsParser = new AVEActionsParser<>(_aveDocument, this);
            _actionsParser.startElement(uri, localName, qName, attributes);

        } else if (localName.contains("filter")) {
            _filterList += Constants.parseInt(attributes.getValue("collisionNumFilter"));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.contentEquals("body")) {
            _layoutElementDescription.addBody(_tempBody);
        } else if (localName.contentEquals("collideWith")) {
            // If no filter added a number, the mask defaults to 1. Example: no filters gives 1,
            // while filters 2 and 4 give 6.
            if (_filterList == 0) {
                _filterList = 1;
            }
            _tempBody.setFilterType(_filterList);
            _filterList = 0;
        } else if (localName.contentEquals("actions") && _actionsParser != null) {

            _actionsParser.endElement(uri, localName, qName);

            // The parser reports done only when its own outermost actions closes. A nested actions
            // that closes leaves it running and the temporary fields in place.
            if (_actionsParser.isDone()) {
                _layoutElementDescription.addAction(_tempCollisionAction, _actionsParser.getAveActions());
                _actionsParser = null;
                _tempCollisionAction = null;
            }
        } else if (_actionsParser != null) {
            _actionsParser.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (_actionsParser != null) {
            _actionsParser.characters(ch, start, length);
        }
    }
}
