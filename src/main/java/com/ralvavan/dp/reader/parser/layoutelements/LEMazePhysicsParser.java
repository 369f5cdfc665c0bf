/*
 * Builds a maze physics world description from SAX events: the root element sets world flags,
 * while cursor, wall and zone elements each build one body that is filled with shapes and
 * collision actions and added to the description when its end tag arrives. State is carried across
 * calls through the temp body, shape and collision-action fields and the last density, elasticity
 * and friction, which a body's start tag sets and its shapes copy. Action blocks nested inside are
 * handed whole to an AVEActionsParser. Once their closing tag completes it, the parsed actions are
 * attached to the most recently created collision action.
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

public class LEMazePhysicsParser extends LEParser<LEPhysicsLightDescription> {

	/**
	 * Shape type of the first zoneShape in the current zone; the zone's closing image shape reuses
	 * it.
	 */
	private LEPhysicsLightDescription.ShapeType _lastTypeShape;
	/**
	 * True until the first zoneShape of a zone is seen; reset at each zone end so every zone
	 * records its own type.
	 */
	private boolean _first = true;
	/**
	 * Counter shared by walls and zones so their body names are distinct strings: the first such
	 * body is "0", the next "1", and so on.
	 */
	private int _zoneId = 0;
	private PhysicsBody _tempBody;
	private PhysicsShape _tempShape;
	private PhysicsCollisionAction _tempCollisionAction;
	private AVEActionsParser<?> _actionsParser;
	/**
	 * Material values read from the enclosing body's start tag and copied into each shape created
	 * before the body ends, where they are reset to 0.
	 */
	private float _lastDensity;
	private float _lastElasticity;
	private float _lastFriction;

	@Override
	public LEPhysicsLightDescription getLayoutElementDescription() {
		// Created lazily with a fresh document-wide unique id, so repeated calls return the same
		// instance.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEPhysicsLightDescription();
			_layoutElementDescription.setUniqueID(_aveDocument
					.createUniqueId());
		}
		return _layoutElementDescription;
	}
	
	public LEMazePhysicsParser(AVEDocument aveDocument) {
		super(aveDocument);
	}
	
	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// While an action block is open, every start tag belongs to it and is forwarded instead of
		// being interpreted here.
		if (_actionsParser != null) {
			_actionsParser.startElement(uri, localName, qName, attributes);
			return;
		}

		if (localName.contentEquals("mazePhysics")) {
			_layoutElementDescription.setIsMaze(true);
			// The debug overlay is on if the document asks for it or the global physics debug
			// switch is set.
			_layoutElementDescription.setDebugActivate(Constants.parseBoolean(attributes.getValue("debug"), false) || ReaderEngineConstants.DEBUG_PHYSICS);
			// Maze worlds have no gravity; motion comes from dragging or, if enabled, the
			// accelerometer.
			_layoutElementDescription.setGravity(0);
			_layoutElementDescription.setAccelerometer(Constants.parseBoolean(attributes.getValue("accelerometer"), false));
			_layoutElementDescription.setIdWorld(attributes.getValue("id"));
		} else if (localName.contentEquals("cursor")) {
			_tempBody = new PhysicsBody();
			_tempBody.setBodyName("cursor");
			_tempBody.setEnable(true);
			_tempBody.setWasEnable(true);
			_tempBody.setDraggable(Constants.parseBoolean(attributes.getValue("isDragable"), true));
			// Material is stored rather than applied, because only the shapes read these values.
			_lastDensity = Constants.parseFloat(attributes.getValue("density"), 0);
			_lastElasticity = Constants.parseFloat(attributes.getValue("elasticity"), 0);
			_lastFriction = Constants.parseFloat(attributes.getValue("friction"), 0);
			_tempBody.setDropable(Constants.parseBoolean(attributes.getValue("isDropable"), false));
			_tempBody.setStatic(false);
			// The cursor is the only dynamic body built here, with fixed damping and full gravity
			// scale.
			_tempBody.setLinearDamping(0.4f);
			_tempBody.setBullet(Constants.parseBoolean(attributes.getValue("isBullet"), false));
			_tempBody.setFixedRot(Constants.parseBoolean(attributes.getValue("fixedRotation"), false));
			_tempBody.setGravityScale(1);
			
		} else if (localName.contentEquals("wall")) {
			_tempBody = new PhysicsBody();
			_tempBody.setBodyName("" + _zoneId);
			_zoneId++;
			_lastDensity = Constants.parseFloat(attributes.getValue("density"), 0);
			_lastElasticity = Constants.parseFloat(attributes.getValue("elasticity"), 0);
			_lastFriction = Constants.parseFloat(attributes.getValue("friction"), 0);
			_tempBody.setEnable(true);
			_tempBody.setWasEnable(true);
			_tempBody.setDraggable(false);
			_tempBody.setDropable(false);
			_tempBody.setStatic(true);
			_tempBody.setBullet(false);
		} else if (localName.contentEquals("zone")) {
			// Zones read no material, so their shapes copy whatever the last fields hold, which
			// the end of the previous body reset to 0.
			_tempBody = new PhysicsBody();
			_tempBody.setBodyName("" + _zoneId);
			_zoneId++;
			_tempBody.setEnable(true);
			_tempBody.setWasEnable(true);
			_tempBody.setDraggable(false);
			_tempBody.setDropable(false);
			_tempBody.setStatic(true);
			_tempBody.setBullet(false);
		} else if (localName.contentEquals("shapeDef")) {
			String compound = attributes.getValue("typeId");
			// The typeId picks a simple solid shape or a simple zone shape, the latter always a
			// sensor. Either kind is added to the body at once, and any other typeId is ignored.
			if (compound.equals("local.shapeSimpleDef")) {
				_tempShape = new PhysicsShape();
				_tempShape.setType(LEPhysicsLightDescription.ShapeType
						.decodeShape(Constants.parseInt(attributes
								.getValue("typeShape"))));
				_tempShape.setDensity(_lastDensity);
				_tempShape.setElasticity(_lastElasticity);
				_tempShape.setFriction(_lastFriction);
				_tempShape.setIsSensor(Constants.parseBoolean(
						attributes.getValue("isSensor"), false));
				_tempShape.setIsCompound(false);
				_tempBody.addToShapeList(_tempShape);
			} else if (compound.equals("local.zoneSimpleDef")) {
				_tempShape = new PhysicsShape();
				_tempShape.setType(LEPhysicsLightDescription.ShapeType
						.decodeShape(Constants.parseInt(attributes
								.getValue("typeShape"))));
				_tempShape.setDensity(_lastDensity);
				_tempShape.setElasticity(_lastElasticity);
				_tempShape.setFriction(_lastFriction);
				_tempShape.setIsSensor(true);
				_tempShape.setIsCompound(false);
				_tempBody.addToShapeList(_tempShape);
			}

		} else if (localName.contentEquals("shape")) { // compound this time
			_tempShape = new PhysicsShape();
			_tempShape.setType(LEPhysicsLightDescription.ShapeType
					.decodeShape(Constants.parseInt(attributes
							.getValue("typeShape"),
							2)));
			_tempShape.setDensity(_lastDensity);
			_tempShape.setElasticity(_lastElasticity);
			_tempShape.setFriction(_lastFriction);
			_tempShape.setIsSensor(Constants.parseBoolean(attributes.getValue("isSensor"), false));
			_tempShape.setIsCompound(true);

		} else if (localName.contentEquals("zoneShape")) {
			_tempShape = new PhysicsShape();
			_tempShape.setType(LEPhysicsLightDescription.ShapeType
					.decodeShape(Constants.parseInt(attributes
							.getValue("typeShape"),
							2)));

			// Only the first zoneShape's type is kept, so later ones in the same zone do not
			// change the type used at zone end.
			if (_first) {
				_first = false;
				_lastTypeShape = _tempShape.getType();
			}

			_tempShape.setIsSensor(Constants.parseBoolean(attributes.getValue("isSensor"), true));
			_tempShape.setIsCompound(true);

		} else if (localName.contentEquals("collisionActionList") || localName.contentEquals("collisionContactAction")) {
			_tempCollisionAction = new PhysicsCollisionAction();
			_tempCollisionAction.setCollisionActionName("Action n°" + _tempBody.getBodyName());
			_tempCollisionAction.setCollisionType("contact");
			_tempCollisionAction.setNameBodyA("cursor");
			_tempCollisionAction.setNameBodyB(_tempBody.getBodyName());
			_layoutElementDescription.addToCollisionList(_tempCollisionAction);
		} else if (localName.contentEquals("collisionEndAction")) {
			_tempCollisionAction = new PhysicsCollisionAction();
			_tempCollisionAction.setCollisionActionName("Action n°" + _tempBody.getBodyName());
			_tempCollisionAction.setCollisionType("contactEnd");
			_tempCollisionAction.setNameBodyA("cursor");
			_tempCollisionAction.setNameBodyB(_tempBody.getBodyName());
			_layoutElementDescription.addToCollisionList(_tempCollisionAction);
		} else if (localName.contentEquals("touchUpInsideAction")) {
			_tempCollisionAction = new PhysicsCollisionAction();
			_tempCollisionAction.setCollisionActionName("Action n°" + _tempBody.getBodyName());
			_tempCollisionAction.setCollisionType("TouchUpInside");
			_tempCollisionAction.setNameBodyA("cursor");
			_tempCollisionAction.setNameBodyB(_tempBody.getBodyName());
			_layoutElementDescription.addToCollisionList(_tempCollisionAction);
		} else if (localName.contentEquals("objectReference")) {
			// The first reference inside a body is the body's image. Later ones give the pending
			// compound shape its frame and add it, and a shape that already has a frame ignores
			// further references.
			if (_tempBody.getIdImg() == null) {
				_tempBody.setIdImg(attributes.getValue("id"));
			} else if (_tempShape.getIdFrame() == null) {
				_tempShape.setIdFrame(attributes.getValue("id"));
				_tempBody.addToShapeList(_tempShape);
			}

		} else if (localName.contentEquals("contactActions")) {
			// The parser is created once and given the opening tag itself; its matching end tag is
			// handled in endElement.
			if (_actionsParser == null) {
				_actionsParser = new AVEActionsParser<>(_aveDocument, this);
				_actionsParser.startElement(uri, localName, qName, attributes);
			}
		} else if (localName.contentEquals("actions")){
			if (_actionsParser == null) {
				_actionsParser = new AVEActionsParser<>(_aveDocument, this);
				_actionsParser.startElement(uri, localName, qName, attributes);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.contentEquals("cursor")) {
			// The cursor is complete; material is reset so the next body does not inherit it.
			_layoutElementDescription.addBody(_tempBody);
			_lastDensity = 0.0f;
			_lastElasticity = 0.0f;
			_lastFriction = 0.0f;
		} else if (localName.contentEquals("wall")) {
			// Each wall also gets a compound shape of type 2 whose frame is the wall's own image.
			_tempShape = new PhysicsShape();
			_tempShape.setType(2);
			_tempShape.setIdFrame(_tempBody.getIdImg());
			_tempShape.setIsCompound(true);
			_tempBody.addToShapeList(_tempShape);
			_layoutElementDescription.addBody(_tempBody);
			_lastDensity = 0.0f;
			_lastElasticity = 0.0f;
			_lastFriction = 0.0f;
		} else if (localName.contentEquals("zone")) {
			// A zone ends with a sensor shape framed by its image and typed like its first
			// zoneShape.
			_tempShape = new PhysicsShape();
			_tempShape.setType(_lastTypeShape);
			_tempShape.setIsSensor(true);
			_tempShape.setIdFrame(_tempBody.getIdImg());
			_tempShape.setIsCompound(true);
			_tempBody.addToShapeList(_tempShape);
			_layoutElementDescription.addBody(_tempBody);
			_lastDensity = 0.0f;
			_lastElasticity = 0.0f;
			_lastFriction = 0.0f;
			_first = true;

		} else if (localName.contentEquals("contactActions")
				&& _actionsParser != null) {
			_actionsParser.endElement(uri, localName, qName);
			// The parsed actions are bound to the last collision action, and both references are
			// cleared so later tags are parsed here again.
			if (_actionsParser.isDone()) {
				_layoutElementDescription
						.addAction(_tempCollisionAction, _actionsParser
								.getAveActions());

				_actionsParser = null;
				_tempCollisionAction = null;
			}
		} else if (localName.contentEquals("actions") && _actionsParser != null) {
			_actionsParser.endElement(uri, localName, qName);
			if (_actionsParser.isDone()) {
				_layoutElementDescription
						.addAction(_tempCollisionAction, _actionsParser
								.getAveActions());

				_actionsParser = null;
				_tempCollisionAction = null;
			}
		} else if (_actionsParser != null) {
			_actionsParser.endElement(uri, localName, qName);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text is needed only by the nested action parser.
		if (_actionsParser != null) {
			_actionsParser.characters(ch, start, length);
		}
	}

}
