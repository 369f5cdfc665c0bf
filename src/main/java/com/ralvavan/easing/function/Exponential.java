package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

/**
 * Exponential ease (2^(10 (t/d - 1))).
 * Robert Penner's equations: t is the time elapsed, b the start value, c the change and d the
 * duration, so t = 0 gives b and t = d gives b + c.
 */
public final class Exponential implements EasingInstance {

	private static final Exponential INSTANCE = new Exponential();

	public static Exponential get() {
		return INSTANCE;
	}

	private Exponential() {
	}

	@Override
	public float easeIn(float t, float b, float c, float d) {
		// The formula gives c / 1024 + b at t = 0, not b, so the start is a special case.
		return (t == 0) ? b : c * (float) Math.pow(2, 10 * (t / d - 1)) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		// Likewise the formula stops c / 1024 short of b + c at t = d.
		return (t == d) ? b + c : c * (-(float) Math.pow(2, -10 * t / d) + 1) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if (t == 0) {
			return b;
		}
		if (t == d) {
			return b + c;
		}
		if ((t /= d / 2) < 1) {
			return c / 2 * (float) Math.pow(2, 10 * (t - 1)) + b;
		}
		// --t maps the second half to 0..1, where 2 - 2^(-10 t) rises from 1 to near 2.
		return c / 2 * (-(float) Math.pow(2, -10 * --t) + 2) + b;
	}
}
