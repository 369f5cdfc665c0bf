/*
 * Describes an action tied to a collision between two named bodies, with a collision type and a
 * fulfilled flag. Equality looks only at the action name, so two actions with the same name but
 * different bodies count as equal.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

public class PhysicsCollisionAction {

    /**
     * Fields have package access, so classes in this package can read them directly as well as
     * through the accessors.
     */
    String _collisionActionName;
    String _collisionType;
    String _nameBodyA;
    String _nameBodyB;
    boolean _isFulfiled;

    public String getNameBodyA() {
        return _nameBodyA;
    }

    public void setNameBodyA(String nameBodyA) {
        _nameBodyA = nameBodyA;
    }

    public String getNameBodyB() {
        return _nameBodyB;
    }

    public void setNameBodyB(String nameBodyB) {
        _nameBodyB = nameBodyB;
    }

    public String getCollisionActionName() {
        return _collisionActionName;
    }

    public void setCollisionActionName(String actionName) {
        _collisionActionName = actionName;
    }

    public String getCollisionType() {
        return _collisionType;
    }

    public void setCollisionType(String collisionType) {
        _collisionType = collisionType;
    }

    public boolean isFulfiled() {
        return _isFulfiled;
    }

    public void setFulfiled(boolean isFulfiled) {
        _isFulfiled = isFulfiled;
    }

    /**
     * A String argument always yields false; any other object is cast to PhysicsCollisionAction
     * and compared by action name.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object instanceof String == false) {
            PhysicsCollisionAction myTypeObj = (PhysicsCollisionAction)object;

            sameSame = myTypeObj._collisionActionName.equals(this._collisionActionName);
        }

        return sameSame;
    }
}
