package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

/**
 * Circular ease: a quarter circle.
 * Robert Penner's equations: t is the time elapsed, b the start value, c the change and d the
 * duration, so t = 0 gives b and t = d gives b + c.
 */
public final class Circular implements EasingInstance {

	private static final Circular INSTANCE = new Circular();

	public static Circular get() {
		return INSTANCE;
	}

	private Circular() {
	}

	@Override
	public float easeIn(float t, float b, float c, float d) {
		// t / d must stay within 0 to 1. Outside it the square root is taken of a negative number
		// and gives NaN.
		return -c * ((float) Math.sqrt(1 - (t /= d) * t) - 1) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		return c * (float) Math.sqrt(1 - (t = t / d - 1) * t) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if ((t /= d / 2) < 1) {
			return -c / 2 * ((float) Math.sqrt(1 - t * t) - 1) + b;
		}
		// The second half shifts t from 1..2 to -1..0, so the root rises back to 1 and the result
		// ends at b + c.
		return c / 2 * ((float) Math.sqrt(1 - (t -= 2) * t) + 1) + b;
	}
}
