package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

/**
 * Cubic ease (t^3).
 * Robert Penner's equations: t is the time elapsed, b the start value, c the change and d the
 * duration, so t = 0 gives b and t = d gives b + c.
 */
public final class Cubic implements EasingInstance {

	private static final Cubic INSTANCE = new Cubic();

	public static Cubic get() {
		return INSTANCE;
	}

	private Cubic() {
	}

	@Override
	public float easeIn(float t, float b, float c, float d) {
		return c * (t /= d) * t * t + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		// t / d - 1 runs from -1 to 0, so its cube goes from -1 to 0, and the +1 turns that into 0
		// to 1.
		return c * ((t = t / d - 1) * t * t + 1) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if ((t /= d / 2) < 1) {
			return c / 2 * t * t * t + b;
		}
		// t - 2 runs from -1 to 0 in the second half, mirroring the first; the result goes from c
		// / 2 to c.
		return c / 2 * ((t -= 2) * t * t + 2) + b;
	}
}
