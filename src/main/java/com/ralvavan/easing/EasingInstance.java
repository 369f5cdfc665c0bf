/*
 * In, out and in-out variants of one curve family, one of which EaseWrapper selects.
 */
package com.ralvavan.easing;

public interface EasingInstance {
	public float easeIn(float time, float start, float change, float duration);
	public float easeOut(float time, float start, float change, float duration);
	public float easeInOut(float time, float start, float change, float duration);
}
