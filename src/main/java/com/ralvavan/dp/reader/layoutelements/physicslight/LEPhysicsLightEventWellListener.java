/*
 * Turns touch gestures into motion of the selected physics body. When a scroll begins,
 * beginGesture sets the body's gravity scale, restitution and velocities to zero so that it
 * follows only the finger. Each scroll step then calls computeCorrection, which compares the
 * finger with the body's position in pixels and hands a speed to the controller's dragBody; a
 * fling instead hands over a speed scaled from the fling velocity. A runnable posted 100 ms after
 * each scroll step zeroes the velocity if the finger stops moving. endGesture, touch-up and scale
 * each release the body and clear the contact list's dragged flag.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;

/**
 * LEPhysicsLightEventWellListener (this class is a special listener for Physic layout elements It actualize the physic of the view in order to respond to the move gesture of the View).
 */
public class LEPhysicsLightEventWellListener extends LayoutElementEventWellListener<LEPhysicsLight>
{
    private LEPhysicsLightController _physicController;
    /**
     * Reused buffer that getLocationOnScreen fills in getLEPoint, so no array is allocated for
     * each scroll event.
     */
    private int[] _tmpPos = new int[2];
    /**
     * resetStopTimeout posts this 100 ms after each scroll step, and endGesture cancels it. The
     * null check covers the case where the body was unselected before the runnable ran.
     */
    private Runnable  _stopMovement = new Runnable() {
		@Override
		public void run() {
			if ( _physicController.getSelectedBody() != null )
				_physicController.getSelectedBody().getBody().setLinearVelocity(new Vec2(0,0));
		}
	};

	/**
	 * The last speed passed to dragBody. It is written by both computeCorrection and fling, and
	 * reset to zero when a scroll begins.
	 */
	private PointF _speed = new PointF( 0, 0);

    private boolean _gestureEnd = true;
    /**
     * fling sets this so that the next computeCorrection skips its dragBody call instead of
     * replacing the fling speed; that call then clears the flag.
     */
    private boolean _fling = false;
    /**
     * Instantiates a new LEPhysicsLightEventWellListener.
     *
     * @param layoutElement the layout element concerned by the gestures
     * @param physicController The controller of physic
     */
    public LEPhysicsLightEventWellListener(LEPhysicsLight layoutElement, LEPhysicsLightController physicController)
    {
        super(layoutElement);
        _physicController = physicController;
    }

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point point) {
		// Stays false unless a scroll starts on a selected body; touch-up and scale are acted on
		// but not claimed.
		boolean handled = false;

		 if (_physicController.isABodySelected()) {

			 _physicController.setGestureIsFinish(false);
			 _gestureEnd = false;
			 if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical)
			 {
				 handled = true;
				 _physicController.setGestureIsFinish(false);

				 _speed.x = 0;
				 _speed.y = 0;

				 // Zero gravity scale keeps the body from falling while it is dragged. endGesture
				 // restores it from the PhysicsBody's stored scale.
				 _physicController.getSelectedBody().getBody().setGravityScale(0);

				 // Each fixture of the body, one per shape, has its restitution cleared.
				 for (Fixture dragFixture = _physicController.getSelectedBody().getBody().getFixtureList(); dragFixture != null; dragFixture = dragFixture.getNext()) {
					 dragFixture.setRestitution(0);
				 }

				 // Cleared velocities mean the body moves only from the drag speed computed later.
				 _physicController.getSelectedBody().getBody().setLinearVelocity(new Vec2(0,0));
				 _physicController.getSelectedBody().getBody().setAngularVelocity(0);

			 }else if (gestureType == ITouchEventWell.GestureType.TouchUp)
			{
				// Touch-up releases the body. Unselecting it and clearing the dragged flag stops
				// beginContact and endContact from waking or sleeping it.
				_physicController.stopBodyIfNotDropable();
				_physicController.getSelectedBody().getBody().setGravityScale(_physicController.getSelectedBody().getGravityScale());
				_physicController.unselectDragView();
				_physicController.getContactList().setDragged(false);

			}
			 else if (gestureType == ITouchEventWell.GestureType.Scale)
			{
				// Unlike touch-up, a scale gesture calls stopBody without the droppable check.
				_physicController.setGestureIsFinish(true);
				_physicController.stopBody();
				_physicController.getSelectedBody().getBody().setGravityScale(_physicController.getSelectedBody().getGravityScale());
				_physicController.unselectDragView();
				_physicController.getContactList().setDragged(false);
			}

		 }
			return handled;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
		PhysicsBody physBody = _physicController.getSelectedBody();
		if (physBody != null){
			_gestureEnd = true;
			if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical ){
				// Cancels the pending stop so that it cannot zero the velocity the body keeps
				// after release.
				_physicController.getMainLayout().getHandler().removeCallbacks(_stopMovement);
				Vec2 curVelo = physBody.getBody().getLinearVelocity();
				// A velocity of (0.4, -0.5) sums to 0.9, which is under 1, so the body is stopped.
				// A velocity of (0.8, -0.5) sums to 1.3, so the body keeps moving after the finger
				// lifts.
				if (Math.abs(curVelo.x) + Math.abs(curVelo.y) < 1.0f)
					_physicController.getSelectedBody().getBody().setLinearVelocity(new Vec2(0,0));
				_physicController.getSelectedBody().getBody().setGravityScale(_physicController.getSelectedBody().getGravityScale());

				// Restores each fixture's restitution from its shape's elasticity, reaching the
				// same fixtures that beginGesture cleared. A body lists its fixtures newest first,
				// so the first fixture is the last shape's.
				Fixture restFixture = _physicController.getSelectedBody().getBody().getFixtureList();
				// With three shapes, the fixtures receive the elasticity of shapes 2, 1 and 0 in
				// turn. The loop stops early if there are fewer fixtures than shapes.
				for (int i = _physicController.getSelectedBody().getShapeList().size() - 1; i >= 0 && restFixture != null; i--) {
					restFixture.setRestitution(_physicController.getSelectedBody().getShapeList().get(i).getElasticity());
					restFixture = restFixture.getNext();
				}

				_physicController.setGestureIsFinish(true);
				_physicController.getContactList().setDragged(false);
				_physicController.stopBodyIfNotDropable();
				_physicController.unselectDragView();
			}
		}
		// The base class result is returned for every gesture type, whether or not a body was
		// selected.
		return super.endGesture(gestureType, gestureDirection);
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
		return false;
	}


	/**
	 * Subtracts the element's on-screen origin and truncates toward zero. For example, x 350.7
	 * with the element at screen x 100 gives 250.
	 */
	private Constants.Point getLEPoint(double x, double y){

		_layoutElement.getLocationOnScreen(this._tmpPos);

		int lePosFixX = (int) (x - _tmpPos[0]);
		int lePosFixY = (int) (y - _tmpPos[1]);

		Constants.Point lePoint = new Constants.Point(lePosFixX,lePosFixY);
		return lePoint;

	}

	private Vec2 computeCorrection(MotionEvent e){
		Vec2 correction = new Vec2();
		correction.x = 0;
		correction.y = 0;
		PhysicsBody body = _physicController.getSelectedBody();
		if (body != null) {


			Body physbody = body.getBody();

			LayoutElement<LEPhysicsLightDescription> mainscrollView = _physicController.getMainLayout();
			Constants.Point lePoint = getLEPoint(e.getX(), e.getY());


			float posX = (float) lePoint.x;
			float posY = (float) lePoint.y;

			// physic real view pos
			float physicRealViewPosX = 0;
			float physicRealViewPosY = 0;

			// The two branches differ only in reading the main layout's offset through
			// getLeft/getTop or through getX/getY.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// The body's world position is multiplied by 50, with y negated, then scaled by
				// the parent scale and shifted by the main layout's offset and its container's
				// padding, to land in the same space as lePoint.
				physicRealViewPosX = (50.0f * physbody.getPosition().x) * (float)_layoutElement.getParentScale()  - mainscrollView.getLeft() + mainscrollView.getLayoutContainerParent().getPaddingLeft() ;;
				physicRealViewPosY = (-50.0f * physbody.getPosition().y) * (float)_layoutElement.getParentScale()  - mainscrollView.getTop() + mainscrollView.getLayoutContainerParent().getPaddingTop();

			}
			else {
				physicRealViewPosX = (50.0f * physbody.getPosition().x) * (float)_layoutElement.getParentScale()  - mainscrollView.getX()  + mainscrollView.getLayoutContainerParent().getPaddingLeft();
				physicRealViewPosY = (-50.0f * physbody.getPosition().y) * (float)_layoutElement.getParentScale()  - mainscrollView.getY() + mainscrollView.getLayoutContainerParent().getPaddingTop();
			}

			// A gain of 0.3 per pixel of gap is applied, with the y sign flipped to match the
			// world axis.
			float velocityX = (posX - physicRealViewPosX) * 0.02f * 15.0f;
			float velocityY = (posY - physicRealViewPosY) * -0.02f * 15.0f;

			// Any axis whose gap exceeds 20 px uses gain 0.3; otherwise it uses 0.04. With
			// positive coordinates, a finger 100 px right and 10 px below the body gives x 30 and
			// y -0.4.
			if (Math.abs(Math.abs(lePoint.x) - Math.abs(physicRealViewPosX)) > 20 && Math.abs(Math.abs(lePoint.y) - Math.abs(physicRealViewPosY)) > 20) {
				correction.x = velocityX;
				correction.y = velocityY;
			} else if (Math.abs(Math.abs(lePoint.x) - Math.abs(physicRealViewPosX)) > 20) {
				correction.x = velocityX;
				correction.y = (posY - physicRealViewPosY) * -0.02f * 2.0f;
			} else if (Math.abs(Math.abs(lePoint.y) - Math.abs(physicRealViewPosY)) > 20) {
				correction.x = (posX - physicRealViewPosX) * 0.02f * 2.0f;;
				correction.y = velocityY;
			} else {
				correction.x = (posX - physicRealViewPosX) * 0.02f * 2.0f;;
				correction.y = (posY - physicRealViewPosY) * -0.02f * 2.0f;
			}
		}


		// x is negated here, while y keeps the sign the correction already flipped. With no
		// selected body, both values are zero.
		_speed.x = -correction.x;
		_speed.y = correction.y;

		if (!_fling) {
			_physicController.dragBody(_speed);
		}

		_fling = false;
		// Each scroll step pushes the stop deadline another 100 ms out.
		resetStopTimeout();

		return correction;
	}

	private void resetStopTimeout() {
		Handler handler = _physicController.getMainLayout().getHandler();
		handler.removeCallbacks(_stopMovement);
		handler.postDelayed(_stopMovement, 100);
	}

	@Override
	public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
    	// Horizontal and vertical scrolls both drive the body toward the finger.
    	computeCorrection(e);
		// Always reports NotHandled, even after moving the body.
		return ITouchEventWell.GestureReturn.NotHandled;
	}

	@Override
	public ITouchEventWell.GestureReturn scrollVertical(MotionEvent e, float distanceY) {
		computeCorrection(e);
		return ITouchEventWell.GestureReturn.NotHandled;
	}

    @Override
    public boolean fling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

        PhysicsBody body = _physicController.getSelectedBody();
        if (body != null) {
            // A fling at 2000 px/s to the right gives _speed.x of -10.
            _speed.x = -velocityX * 0.005f;
            _speed.y = -velocityY * 0.005f;

			_fling = true;
			_physicController.stopBody();
            _physicController.dragBody(_speed);
        }

        // Always returns false, whether or not a body was flung.
        return false;
    }

    public boolean getEndGesture(){
        return _gestureEnd;
    }
}
