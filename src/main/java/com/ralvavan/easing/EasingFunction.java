/*
 * Contract for one easing curve evaluated from time, start, change and duration.
 */
package com.ralvavan.easing;

public interface EasingFunction {
	public float ease(float time, float start, float change, float duration);
}
