/*
 * Describes one scene of a page: its ID, type, owning page ID, file, two background colour
 * strings, bounds and an ordered list of shots. Shots are found by ID ignoring case and stepped
 * through the same way AvePage steps through scenes. isShotExisting reports whether the shots
 * amount to more than one full-scene frame.
 */
package com.ralvavan.xml.screen;

import android.graphics.RectF;

import java.util.Vector;

public class AveScene {

	private String _sceneID;
	private String _type;
	private String _parentPageID;
	private String _fileName;
	private String _backgroundColor;
	private String _backgroundColorActive;
	/**
	 * Stored by reference, so mutating the RectF passed to setSceneBounds or returned by
	 * getSceneBounds changes this scene's bounds.
	 */
	private RectF _sceneBounds;
	private Vector<AveShot> _shots = new Vector<AveShot> ();
	private int _position;

	// Getter
	public String getSceneID () {
		return (_sceneID);
	}

	public String getType () {
		return (_type);
	}

	public String getParentPageID () {
		return (_parentPageID);
	}

	public String getFileName () {
		return (_fileName);
	}

	public String getBackgroundColor () {
		return (_backgroundColor);
	}

	public String getBackgroundColorActive () {
		return (_backgroundColorActive);
	}
	
	public RectF getSceneBounds () {
		return (_sceneBounds);
	}

	public Vector<AveShot> getShots () {
		return (_shots);
	}

	public int getPosition () {
		return (_position);
	}

	// Setter
	public void setSceneID (String sceneID) {
		_sceneID = sceneID;
	}

	public void setType (String type) {
		_type = type;
	}

	public void setParentPageID (String parentPageID) {
		_parentPageID = parentPageID;
	}

	public void setFileName (String fileName) {
		_fileName = fileName;
	}
	
	public void setBackgroundColor (String backgroundColor) {
		_backgroundColor = backgroundColor;
	}

	public void setBackgroundColorActive (String backgroundColorActive) {
		_backgroundColorActive = backgroundColorActive;
	}
	
	public void setSceneBounds (RectF sceneBounds) {
		_sceneBounds = sceneBounds;
	}

	public void setShots (Vector<AveShot> shots) {
		_shots = shots;
	}
	
	public void setPosition (int position) {
		_position = position;
	}

	// Method
	public void addShot (AveShot shot) {
		_shots.add (shot);
	}

	/**
	 * The last match wins when IDs repeat, and a null shotID yields null.
	 */
	public AveShot getShot (String shotID) {
		AveShot shotResult = null;
		for (AveShot shot : _shots) {
			if (shot.getShotID ().equalsIgnoreCase (shotID)) {
				shotResult = shot;
			}
		}
		return (shotResult);
	}
	
	/**
	 * True with two or more shots, or when the only shot's bounds differ from the unit rectangle
	 * 0,0 to 1,1: one shot at 0,0,1,1 gives false, one with right 0.5 gives true, and no shots
	 * gives false. A lone shot's bounds are read, so they must be set; with two or more shots the
	 * size test short-circuits first.
	 */
	public boolean isShotExisting () {
		boolean hasShot = false;
		AveShot shot = getFirstShot ();
		if (shot != null) {
			if (_shots.size () > 1 || shot.getShotBounds ().left != 0 || shot.getShotBounds ().top != 0 || 
					shot.getShotBounds ().right != 1 || shot.getShotBounds ().bottom != 1) {
				hasShot = true;
			}
		}
		return (hasShot);
	}

	public AveShot getFirstShot () {
		return (_shots.size () > 0 ? _shots.firstElement () : null);
	}
	
	public AveShot getLastShot () {
		return (_shots.size () > 0 ? _shots.lastElement () : null);
	}
	
	public AveShot getNextShot (String shotID) {
		AveShot shotResult = null;
		AveShot shotMarker = getShot (shotID);
		if (shotMarker != null) {
			// The index comes from indexOf on the matched object, which is its first occurrence in
			// the vector.
			int shotIndex = _shots.indexOf (shotMarker) + 1;
			if (shotIndex < _shots.size ()) {
				shotResult = _shots.elementAt (shotIndex);
			}
		}
		return (shotResult);
	}

	public AveShot getPreviousShot (String shotID) {
		AveShot shotResult = null;
		AveShot shotMarker = getShot (shotID);
		if (shotMarker != null) {
			int shotIndex = _shots.indexOf (shotMarker) - 1;
			if (shotIndex >= 0) {
				shotResult = _shots.elementAt (shotIndex);
			}
		}
		return (shotResult);
	}
}
