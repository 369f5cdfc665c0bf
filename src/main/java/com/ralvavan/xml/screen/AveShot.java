/*
 * Holds one shot of a scene: ID, type, bounds, alignment, a locked-time string, transition type,
 * wait, move and zoom times, move and zoom easing codes, and position. Fields not set after
 * construction keep the defaults declared here.
 */
package com.ralvavan.xml.screen;

import android.graphics.RectF;

public class AveShot {

	private String _shotID;
	private String _type;
	/**
	 * AveScene.isShotExisting compares these bounds against the unit rectangle 0,0,1,1, so a lone
	 * shot with exactly those bounds counts as no shot.
	 */
	private RectF _shotBounds;
	/**
	 * Defaults are read from AveGlobalConstants as each AveShot is created, so reassigning those
	 * constants affects only shots created afterwards.
	 */
	private int _align = AveGlobalConstants.AFAveSceneShotAlignmentNone;
	private String _lockedTime;
	private int _transitionType = AveGlobalConstants.AveSceneShotWait;
	/**
	 * The wait, move and zoom times start at 500.0f each, and this class does no unit conversion
	 * on them.
	 */
	private float _waitTime = 500.0f;
	private float _moveTime = 500.0f;
	private float _zoomTime = 500.0f;
	private int _moveEasing = AveGlobalConstants.AveEasingLinear;
	private int _zoomEasing = AveGlobalConstants.AveEasingLinear;
	private int _position;

	// Getter
	public String getShotID () {
		return (_shotID);
	}

	public String getType () {
		return (_type);
	}

	public RectF getShotBounds () {
		return (_shotBounds);
	}

	public int getAlign () {
		return (_align);
	}

	public String getLockedTime () {
		return (_lockedTime);
	}

	public int getTransitionType () {
		return (_transitionType);
	}

	public float getWaitTime () {
		return (_waitTime);
	}

	public float getMoveTime () {
		return (_moveTime);
	}

	public float getZoomTime () {
		return (_zoomTime);
	}

	public int getMoveEasing () {
		return (_moveEasing);
	}

	public int getZoomEasing () {
		return (_zoomEasing);
	}

	public int getPosition () {
		return (_position);
	}

	// Setter
	public void setShotID (String shotID) {
		_shotID = shotID;
	}

	public void setType (String type) {
		_type = type;
	}

	public void setShotBounds (RectF shotBounds) {
		_shotBounds = shotBounds;
	}

	public void setAlign (int align) {
		_align = align;
	}

	public void setLockedTime (String lockedTime) {
		_lockedTime = lockedTime;
	}

	public void setTransitionType (int transitionType) {
		_transitionType = transitionType;
	}

	public void setWaitTime (float waitTime) {
		_waitTime = waitTime;
	}

	public void setMoveTime (float moveTime) {
		_moveTime = moveTime;
	}

	public void setZoomTime (float zoomTime) {
		_zoomTime = zoomTime;
	}

	public void setMoveEasing (int moveEasing) {
		_moveEasing = moveEasing;
	}

	public void setZoomEasing (int zoomEasing) {
		_zoomEasing = zoomEasing;
	}

	public void setPosition (int position) {
		_position = position;
	}
}
