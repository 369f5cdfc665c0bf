package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

/**
 * Elastic ease: a damped spring oscillation (period 0.3 d, 0.45 d in and out).
 * Robert Penner's equations: t is the time elapsed, b the start value, c the change and d the
 * duration, so t = 0 gives b and t = d gives b + c.
 */
public final class Elastic implements EasingInstance {

	private static final Elastic INSTANCE = new Elastic();

	public static Elastic get() {
		return INSTANCE;
	}

	private Elastic() {
	}

	@Override
	public float easeIn(float t, float b, float c, float d) {
		// The ends are returned exactly; at t = 0 the formula alone can be off by up to c / 1024.
		if (t == 0) {
			return b;
		}
		if ((t /= d) == 1) {
			return b + c;
		}
		final float p = d * .3f;
		// s, a quarter period, makes the sine -1 at the end, where the power of two is 1, so the
		// formula meets b + c.
		final float s = p / 4;
		return -(c * (float) Math.pow(2, 10 * (t -= 1)) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		if (t == 0) {
			return b;
		}
		if ((t /= d) == 1) {
			return b + c;
		}
		final float p = d * .3f;
		final float s = p / 4;
		// At t = 0 the power is 1 and the sine is -1, giving b. The 2^(-10 t) factor then damps
		// the wobble around b + c.
		return c * (float) Math.pow(2, -10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p) + c + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if (t == 0) {
			return b;
		}
		// t now runs from 0 to 2, and 2 is the end.
		if ((t /= d / 2) == 2) {
			return b + c;
		}
		// In-out uses a period 1.5 times longer, 0.45 d, across both halves.
		final float p = d * (.3f * 1.5f);
		final float s = p / 4;
		if (t < 1) {
			return -.5f * (c * (float) Math.pow(2, 10 * (t -= 1)) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
		}
		return c * (float) Math.pow(2, -10 * (t -= 1)) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p) * .5f + c + b;
	}
}
