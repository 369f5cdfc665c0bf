/*
 * A JBox2D contact listener that marks PhysicsCollisionAction entries as fulfilled when the named
 * bodies they list touch or separate, and that wakes or sleeps a draggable body while a drag is
 * active. Each fixture leads to a body whose user data must be a PhysicsBody; a contact where
 * either body has none is ignored. Action names are matched in both orders. beginContact fulfils
 * "contact" and "TouchUpInside" actions, while endContact fulfils "contactEnd" and clears
 * "TouchUpInside", so the latter stays true only while the bodies touch.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import java.util.List;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

public class LEPhysicsLightListener implements ContactListener
{
    private final static String TAG = "LEPhysicsLightListener";
    /**
     * The contact callbacks never read or write this; only getTouchUpInside and setTouchUpInside
     * do.
     */
    private boolean _isInside;
    /**
     * Set from outside; the event listener clears it when a drag ends. While it is true, contacts
     * wake or sleep a draggable body.
     */
    private boolean _isDragged;
    /**
     * Actions are updated in place through setFulfiled; the callbacks never add to or remove from
     * the list.
     */
    private final List<PhysicsCollisionAction> _collisionArray;

    public LEPhysicsLightListener(List<PhysicsCollisionAction> collisionArray)
    {
        this._collisionArray = collisionArray;
        _isInside = false;
        _isDragged = false;
    }

    @Override
    public void beginContact(Contact contact)
    {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        // The cast throws ClassCastException if a body carries user data of another type.
        PhysicsBody actorA = (PhysicsBody) fixtureA.getBody().getUserData();
        PhysicsBody actorB = (PhysicsBody) fixtureB.getBody().getUserData();
        // To avoid null pointer
        if (actorA != null && actorB != null) {
            // Log differents collisions actions
            if (ReaderEngineConstants.DEBUG_PHYSICS)
                Log.d("DEBUG","beginContact with " + actorA.getBodyName() + "." + fixtureA.getUserData() + " and " + actorB.getBodyName() + "." + fixtureB.getUserData()  );
            // Every action is checked, so one contact can fulfil several actions.
            for(PhysicsCollisionAction cAction: this._collisionArray) {
                if (actorA.getBodyName().equals(cAction.getNameBodyA()) && actorB.getBodyName().equals(cAction.getNameBodyB())) {
                    if ( cAction.getCollisionType().equals("contact") || cAction.getCollisionType().equals("TouchUpInside") ){
                        cAction.setFulfiled(true);
                    }

                } else if (actorB.getBodyName().equals(cAction.getNameBodyA()) && actorA.getBodyName().equals(cAction.getNameBodyB())) {
                    if (cAction.getCollisionType().equals("contact") || cAction.getCollisionType().equals("TouchUpInside") ){
                        cAction.setFulfiled(true);
                    }
                }
            }

            // Only one body is woken; when both are draggable, the first fixture's body wins.
            if (actorA.isDraggable() && _isDragged){
                actorA.getBody().setAwake(true);
            }
            else if (actorB.isDraggable() && _isDragged){
                actorB.getBody().setAwake(true);
            }
        }
    }

    @Override
    public void endContact(Contact contact)
    {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        PhysicsBody actorA = (PhysicsBody) fixtureA.getBody().getUserData();
        PhysicsBody actorB = (PhysicsBody) fixtureB.getBody().getUserData();

        // To avoid null pointer
        if ( actorA != null && actorB != null) {
            if (ReaderEngineConstants.DEBUG_PHYSICS)
                Log.d("DEBUG","endContact with " + actorA.getBodyName() + "." + fixtureA.getUserData() + " and " + actorB.getBodyName() + "." + fixtureB.getUserData()  );

            for(PhysicsCollisionAction cAction: this._collisionArray)
            {
                // The "contactEnd" branches come first, so the "TouchUpInside" branches are only
                // reached for actions of other types.
                if (actorA.getBodyName().equals(cAction.getNameBodyA()) && actorB.getBodyName().equals(cAction.getNameBodyB())
                        && cAction.getCollisionType().equals("contactEnd"))
                {
                    cAction.setFulfiled(true);
                }
                else if(actorB.getBodyName().equals(cAction.getNameBodyA()) && actorA.getBodyName().equals(cAction.getNameBodyB())
                        && cAction.getCollisionType().equals("contactEnd")){
                    cAction.setFulfiled(true);

                }else if (actorB.getBodyName().equals(cAction.getNameBodyA()) && actorA.getBodyName().equals(cAction.getNameBodyB())
                        && (cAction.getCollisionType().equals("TouchUpInside"))){
                    cAction.setFulfiled(false);
                }
                else if (actorA.getBodyName().equals(cAction.getNameBodyA()) && actorB.getBodyName().equals(cAction.getNameBodyB())
                        && (cAction.getCollisionType().equals("TouchUpInside"))){
                    cAction.setFulfiled(false);
                }
            }
            // Mirrors beginContact by putting the same draggable body to sleep when the contact
            // ends during a drag.
            if (actorA.isDraggable() && _isDragged){
                actorA.getBody().setAwake(false);
            }
            else if (actorB.isDraggable() && _isDragged){
                actorB.getBody().setAwake(false);
            }
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold)
    {}

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse)
    {}

    public boolean getTouchUpInside()
    {
        return this._isInside;
    }

    public void setTouchUpInside(boolean isInside)
    {
        this._isInside = isInside;
    }

    public void setDragged(boolean isDragged)
    {
        this._isDragged = isDragged;
    }

    public boolean isDragged()
    {
        return this._isDragged;
    }
}
