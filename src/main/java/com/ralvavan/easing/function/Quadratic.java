package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

/**
 * Quadratic ease (t^2).
 * Robert Penner's equations: t is the time elapsed, b the start value, c the change and d the
 * duration, so t = 0 gives b and t = d gives b + c.
 */
public final class Quadratic implements EasingInstance {

	private static final Quadratic INSTANCE = new Quadratic();

	public static Quadratic get() {
		return INSTANCE;
	}

	private Quadratic() {
	}

	@Override
	public float easeIn(float t, float b, float c, float d) {
		return c * (t /= d) * t + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		// -t (t - 2) is 0 at t = 0 and 1 at t = 1, a parabola flattening at the end.
		return -c * (t /= d) * (t - 2) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if ((t /= d / 2) < 1) {
			return c / 2 * t * t + b;
		}
		// --t maps the second half to 0..1. Then -(t (t - 2) - 1) goes from 1 to 2, so the result
		// runs from c / 2 to c.
		return -c / 2 * ((--t) * (t - 2) - 1) + b;
	}
}
