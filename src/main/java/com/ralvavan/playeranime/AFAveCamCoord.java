package com.ralvavan.playeranime;

/**
 * A camera position in the player's world units: x and y pan across the page, z is the camera
 * depth, so a larger distance shows more of the page.
 */
public class AFAveCamCoord {

	private float _x;
	private float _y;
	private float _z;

	/**
	 * The setters change the coordinate in place, so every holder of the same object sees the
	 * change.
	 */
	public AFAveCamCoord(float x, float y, float z) {
		_x = x;
		_y = y;
		_z = z;
	}

	public float getX() {
		return _x;
	}

	public void setX(float x) {
		_x = x;
	}

	public float getY() {
		return _y;
	}

	public void setY(float y) {
		_y = y;
	}

	public float getZ() {
		return _z;
	}

	public void setZ(float z) {
		_z = z;
	}
}
