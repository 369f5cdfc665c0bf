package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

/**
 * Linear ease: in, out and in-out are the same straight line.
 * Robert Penner's equations: t is the time elapsed, b the start value, c the change and d the
 * duration, so t = 0 gives b and t = d gives b + c.
 */
public final class Linear implements EasingInstance {

	/**
	 * One stateless instance, shared by every caller through get().
	 */
	private static final Linear INSTANCE = new Linear();

	public static Linear get() {
		return INSTANCE;
	}

	private Linear() {
	}

	@Override
	public float easeIn(float t, float b, float c, float d) {
		// A zero d gives an infinite or NaN float, not an exception.
		return c * t / d + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		return c * t / d + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		return c * t / d + b;
	}
}
