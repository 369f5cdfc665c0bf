/*
 * Describes one page as an ordered list of scenes plus its size, background colour text and
 * position, and navigates the scenes by ID. Scene lookups compare IDs ignoring case. Next and
 * previous move one slot from the matched scene, returning null past either end or for an unknown
 * ID.
 */
package com.ralvavan.xml.screen;

import java.util.Vector;

public class AvePage {

	private String _pageID;
	private String _backgroundColor;
	private float _width;
	private float _height;
	/**
	 * The order of addScene calls is scene order; getScenes returns this vector itself, and
	 * setScenes swaps it out entirely.
	 */
	private Vector<AveScene> _scenes = new Vector<AveScene> ();
	private int _position;

	// Getter
	public String getPageID () {
		return (_pageID);
	}

	public String getBackgroundColor () {
		return (_backgroundColor);
	}

	public float getWidth () {
		return (_width);
	}

	public float getHeight () {
		return (_height);
	}

	public Vector<AveScene> getScenes () {
		return (_scenes);
	}

	public int getPosition () {
		return (_position);
	}

	// Setter
	public void setPageID (String pageID) {
		_pageID = pageID;
	}
	
	public void setBackgroundColor (String backgroundColor) {
		_backgroundColor = backgroundColor;
	}

	public void setWidth (float width) {
		_width = width;
	}
	
	public void setHeight (float height) {
		_height = height;
	}

	public void setScenes (Vector<AveScene> scenes) {
		_scenes = scenes;
	}

	public void setPosition (int position) {
		_position = position;
	}

	// Method
	public void addScene (AveScene scene) {
		_scenes.add (scene);
	}

	/**
	 * Scans the whole vector, so the last of several scenes sharing an ID wins, and a stored scene
	 * with a null ID makes the scan throw.
	 */
	public AveScene getScene (String sceneID) {
		AveScene sceneResult = null;
		for (AveScene scene : _scenes) {
			if (scene.getSceneID ().equalsIgnoreCase (sceneID)) {
				sceneResult = scene;
			}
		}
		return (sceneResult);
	}

	public AveScene getFirstScene () {
		return (_scenes.size () > 0 ? _scenes.firstElement () : null);
	}
	
	public AveScene getLastScene () {
		return (_scenes.size () > 0 ? _scenes.lastElement () : null);
	}
	
	public AveScene getNextScene (String sceneID) {
		AveScene sceneResult = null;
		AveScene sceneMarker = getScene (sceneID);
		if (sceneMarker != null) {
			int sceneIndex = _scenes.indexOf (sceneMarker) + 1;
			if (sceneIndex < _scenes.size ()) {
				sceneResult = _scenes.elementAt (sceneIndex);
			}
		}
		return (sceneResult);
	}

	/**
	 * With scenes S1, S2, getPreviousScene("s2") finds index 1 and returns S1; for "s1" the index
	 * -1 fails the check and null is returned.
	 */
	public AveScene getPreviousScene (String sceneID) {
		AveScene sceneResult = null;
		AveScene sceneMarker = getScene (sceneID);
		if (sceneMarker != null) {
			int sceneIndex = _scenes.indexOf (sceneMarker) - 1;
			if (sceneIndex >= 0) {
				sceneResult = _scenes.elementAt (sceneIndex);
			}
		}
		return (sceneResult);
	}
}
