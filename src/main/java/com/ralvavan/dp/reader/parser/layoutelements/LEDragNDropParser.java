/*
 * Turns a simpleMaze2 element into a physics description for drag and drop. The world gets no
 * gravity and no accelerometer, a cursor tag becomes the draggable dynamic body, and each
 * actionZone becomes a static sensor body paired with a collision action against the cursor.
 * Bodies are built in _tempBody on the start tag and added on the end tag. An actions tag starts a
 * nested AVEActionsParser, which then receives the start, end and character events until it
 * reports done; its actions are then attached to the latest collision action.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEDragNDropParser extends LEParser<LEPhysicsLightDescription>{

	/**
	 * Body and shape under construction for the current cursor or actionZone; the next such tag
	 * replaces them, and they are not cleared on its end tag.
	 */
	private PhysicsBody 				_tempBody;
	private PhysicsShape 				_tempShape;
	private PhysicsCollisionAction		_tempCollisionAction;
	/**
	 * Non-null while an actions block is being read; while it is set, it takes every start tag
	 * ahead of the branches below.
	 */
	private AVEActionsParser<?> 		_actionsParser;
	/**
	 * Counts actionZone tags so the zone bodies get distinct names: zone0, zone1 and so on.
	 */
	private int							_zoneCount;
	
	public LEDragNDropParser(AVEDocument aveDocument) {
		super(aveDocument);
	}
	
	@Override
	public LEPhysicsLightDescription getLayoutElementDescription() {
		if(_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEPhysicsLightDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		
		if (_actionsParser != null)
		{
			_actionsParser.startElement(uri, localName, qName, attributes);
		}
        else if (localName.contentEquals("simpleMaze2") == true)
        {
        	_layoutElementDescription.setIsMaze(true);
        	_layoutElementDescription.setIsDragNDrop(true);
        	_layoutElementDescription.setGravity(0f);
        	_layoutElementDescription.setAccelerometer(false);
    		_layoutElementDescription.setIdWorld(attributes.getValue("id"));
        	_layoutElementDescription.setBGroundColor(attributes.getValue("backgroundColor"));
        	
        	// startBounceSize is optional; when it is absent the setter is not called, and a value
        	// that is not a number makes Float.parseFloat throw.
        	if ( attributes.getValue("startBounceSize") != null)
        	{
            	_layoutElementDescription.setStartBounceSize(Float.parseFloat(attributes.getValue("startBounceSize")));
        	}

        }
        else if (localName.contentEquals("cursor") == true)
        {
        	_tempBody = new PhysicsBody();
        	_tempBody.setBodyName("cursor");
        	_tempBody.setEnable(true);
    		_tempBody.setWasEnable(true);
    		_tempBody.setDraggable(true);
    		_tempBody.setDropable(false);
    		_tempBody.setStatic(false);
    		_tempBody.setBullet(Constants.parseBoolean(attributes.getValue("isBullet"),false));
    		_tempBody.setFixedRot(false);
    		_tempBody.setGravityScale(1.0f);
    		
    		_tempShape = new PhysicsShape();
    		_tempShape.setType(2);
    		_tempShape.setDensity(0f);
    		_tempShape.setElasticity(0f);
    		_tempShape.setFriction(0f);
    		_tempShape.setIsSensor(false);
    		_tempShape.setIsCompound(false);
    		
    		_tempBody.addToShapeList(_tempShape);
        }	
        else if (localName.contentEquals("actionZone") == true)
        {
        	// Zones differ from the cursor in being static and non-draggable, with a sensor shape.
        	_tempBody = new PhysicsBody();
        	_tempBody.setBodyName("zone" + (_zoneCount++));
        	_tempBody.setEnable(true);
    		_tempBody.setWasEnable(true);
    		_tempBody.setDraggable(false);
    		_tempBody.setDropable(false);
    		_tempBody.setStatic(true);
    		_tempBody.setBullet(false);
    		
    		_tempShape = new PhysicsShape();
    		_tempShape.setType(2);
    		_tempShape.setDensity(0f);
    		_tempShape.setElasticity(0f);
    		_tempShape.setFriction(0f);
    		_tempShape.setIsSensor(true);
    		_tempShape.setIsCompound(false);
    		
    		_tempBody.addToShapeList(_tempShape);
    		
    		_tempCollisionAction = new PhysicsCollisionAction();
    		// For the third zone this gives the body name zone2 and the action name Action
    		// n°zone2, with the cursor as body A and the zone as body B.
    		_tempCollisionAction.setCollisionActionName("Action n°" + _tempBody.getBodyName());
           	// A mode of 0 gives a contact collision type; any other number gives TouchUpInside.
           	if (Constants.parseFloat(attributes.getValue("mode")) == 0f)
        		_tempCollisionAction.setCollisionType("contact");
           	else
           		_tempCollisionAction.setCollisionType("TouchUpInside");
    		_tempCollisionAction.setNameBodyA("cursor");
    		_tempCollisionAction.setNameBodyB(_tempBody.getBodyName());
    		
    		_layoutElementDescription.addToCollisionList(_tempCollisionAction);
        }
        else if (localName.contentEquals("objectReference") == true)
        {
        	// Needs a cursor or actionZone to have started earlier, since _tempBody is read here;
        	// only the first reference for each body sets its image id.
        	if(_tempBody.getIdImg() == null)
        		_tempBody.setIdImg(attributes.getValue("id"));
        }
        else if (localName.contentEquals("actions") == true)
		{	
			if(_actionsParser == null)
            {
	            _actionsParser = new AVEActionsParser<>(_aveDocument, this);
	            _actionsParser.startElement(uri, localName, qName, attributes);
            }
		}
	}

	public void endElement(final String uri, final String localName, final String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        
        if(localName.contentEquals("cursor")){
        	 _layoutElementDescription.addBody(_tempBody);
        	 
        }
        else if(localName.contentEquals("actionZone")){
	        _layoutElementDescription.addBody(_tempBody);
        }
        else if (localName.contentEquals("actions") == true)
        {
        	// The end tag goes to the nested parser, which may still be inside an inner actions
        	// block. Only when that parser reports done are its actions paired with the collision
        	// action of the most recent actionZone and both references dropped, so the next
        	// actions tag starts a new parser.
        	if (_actionsParser != null)
            {
	            _actionsParser.endElement(uri, localName, qName);
	            
	            if (_actionsParser.isDone())
	            {
	                _layoutElementDescription.addAction(_tempCollisionAction,_actionsParser.getAveActions());
	                _actionsParser = null;
	                _tempCollisionAction = null;
	            }
            }
        }
        else if (_actionsParser != null)
        {
        	_actionsParser.endElement(uri, localName, qName);
        }
    }
	
	public void characters(final char[] ch, final int start, final int length) throws SAXException
    {
        super.characters(ch, start, length);
        
        if (_actionsParser != null)
        	_actionsParser.characters(ch, start, length);
    }
}
