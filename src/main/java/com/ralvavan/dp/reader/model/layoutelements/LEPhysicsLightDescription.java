package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Physics world description. Bodies and collisions are kept in lists whose setters copy their
 * contents in.
 */
public class LEPhysicsLightDescription extends LEActionConcentratorDescription<PhysicsCollisionAction>{

	private static final long serialVersionUID = 5508007353944827938L;
	public static enum ShapeType {

        CIRCLE(1),
        SQUARE(2);

        // Raw values
        private int _value;

        ShapeType(int rawValue) {
            this._value = rawValue;
        }

        public int getRawValue() {
            return _value;
        }


        /**
         * Only code 2 maps to SQUARE. Every other code, including unknown ones, falls back to
         * CIRCLE.
         */
        public static ShapeType decodeShape(int xmlCode) {
            ShapeType result;

            switch (xmlCode) {
                case 2:
                    result = SQUARE;
                    break;

                default:
                    result = CIRCLE;
                    break;
            }

            return result;
        }
    }

    private List<PhysicsBody> _bodyList = new ArrayList<PhysicsBody>();
    private float _gravity;
    private boolean _isDebugActivated;
    private String _idWorld;
    private boolean _isMaze = false;
    private LEActionConcentratorDescription<PhysicsCollisionAction> _action = new LEActionConcentratorDescription<PhysicsCollisionAction>();
    private List<PhysicsCollisionAction> _collisionList = new ArrayList<PhysicsCollisionAction>();
    private String _backGroundColor;
    /**
     * Default start bounce size, used when none is set.
     */
    private float _startBounceSize = 0.7f;
    private boolean _isDragNDrop;
    private boolean _accelerometer;

    /**
     * @return the action
     */
    public LEActionConcentratorDescription<PhysicsCollisionAction> getAction() {
        return _action;
    }


    /**
     * @return the isMaze
     */
    public boolean isMaze() {
        return _isMaze;
    }

    /**
     * @param isMaze the isMaze to set
     */
    public void setIsMaze(boolean isMaze) {
        this._isMaze = isMaze;
    }

    /**
     * @param action the action to set
     */
    public void setAction(LEActionConcentratorDescription<PhysicsCollisionAction> action) {
        this._action = action;
    }

    public void addAction(PhysicsCollisionAction key, List<AveActionDescription> value) {
        this._action.addAveActionsList(key, value);
    }


    /**
     * @return the isDebugActivate
     */
    public boolean isDebugActivate() {
        return _isDebugActivated;
    }

    /**
     * @param isDebugActivate the isDebugActivate to set
     */
    public void setDebugActivate(boolean isDebugActivate) {
        this._isDebugActivated = isDebugActivate;
    }

    /**
     * @return the collisionList
     */
    public List<PhysicsCollisionAction> getCollisionList() {
        return _collisionList;
    }

    /**
     * @param collisionList the collisionList to set
     */
    public void setCollisionList(List<PhysicsCollisionAction> collisionList) {
        // The contents are copied into the existing list, so the caller's list is not kept. A null
        // argument throws.
        this._collisionList.clear();
        this._collisionList.addAll(collisionList);
    }


    /**
     * @return the isDragNDrop
     */
    public boolean isDragNDrop() {
        return _isDragNDrop;
    }


    /**
     * @param isDragNDrop the isDragNDrop to set
     */
    public void setIsDragNDrop(boolean isDragNDrop) {
        this._isDragNDrop = isDragNDrop;
    }


    /**
     * @return the accelerometer
     */
    public boolean isAccelerometer() {
        return _accelerometer;
    }

    /**
     * @return the _bodyList
     */
    public List<PhysicsBody> getBodyList() {
        return _bodyList;
    }

    /**
     * @param list the _bodyList to set
     */
    public void setBodyList(List<PhysicsBody> list) {
        this._bodyList.clear();
        this._bodyList.addAll(list);
    }

    /**
     * Use this methode to get body defined in the LePhysics description xml
     * using the key of the image linked to it.
     *
     * @param theKey The key of the image
     * @return Null if the body does not exist.
     */
    public PhysicsBody getBodyFromKey(String theKey) {
        // Returns the first body whose image id matches, ignoring case. Returns null for a null
        // key or when nothing matches. The loop stops once a match is set.
        PhysicsBody result = null;

        if (theKey != null) {
            for (int i = 0; i < _bodyList.size() && result == null; i++) {
                if (_bodyList.get(i).getIdImg() != null && _bodyList.get(i).getIdImg().equalsIgnoreCase(theKey)) {
                    result = _bodyList.get(i);
                } else {
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * @return the _gravity
     */
    public float getGravity() {
        return _gravity;
    }

    /**
     * @param gravity the _gravity to set
     */
    public void setGravity(float gravity) {
        this._gravity = gravity;
    }

    /**
     * @return the _idWorld
     */
    public String getIdWorld() {
        return _idWorld;
    }

    /**
     * @param idWorld the _idWorld to set
     */
    public void setIdWorld(String idWorld) {
        this._idWorld = idWorld;
    }

    /**
     * Set the collision action at the end of the _collisionList
     *
     * @param collision PhysicsCollisionAction containing all the information to fire the no image colision or a no image collision
     * element with an image colision element.
     */
    public void addToCollisionList(PhysicsCollisionAction collision) {
        _collisionList.add(collision);
    }

    /**
     * Add a body to the list of physic of the world
     *
     * @param body the PhysicsBody containning all the information of a physic body
     */
    public void addBody(PhysicsBody body) {
        _bodyList.add(body);
    }

    /**
     * @param accelerometer the _accelerometer to set
     */
    public void setAccelerometer(boolean accelerometer) {
        this._accelerometer = accelerometer;
    }

    /**
     * @return The accelerometer boolean
     */
    public boolean getAccelerometer() {
        return _accelerometer;
    }

    /**
     * @return the _backGroundColor
     */
    public String getBGroundColor() {
        return _backGroundColor;
    }

    /**
     * @param backGroudColor the _backGroundColor to set
     */
    public void setBGroundColor(String backGroudColor) {
        this._backGroundColor = backGroudColor;
    }

    public float getStartBounceSize() {
        return _startBounceSize;
    }

    public void setStartBounceSize(float startBounceSize) {
        this._startBounceSize = startBounceSize;
    }

}
