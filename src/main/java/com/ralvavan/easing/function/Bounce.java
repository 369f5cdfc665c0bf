package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

/**
 * Bouncing ease, like a ball dropped on the end value.
 * Robert Penner's equations: t is the time elapsed, b the start value, c the change and d the
 * duration, so t = 0 gives b and t = d gives b + c.
 */
public final class Bounce implements EasingInstance {

	private static final Bounce INSTANCE = new Bounce();

	public static Bounce get() {
		return INSTANCE;
	}

	private Bounce() {
	}

	@Override
	public float easeIn(float t, float b, float c, float d) {
		// Ease in is ease out played backwards and flipped: t = 0 gives c - easeOut(d) + b, which
		// is b.
		return c - easeOut(d - t, 0, c, d) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		// t / d is split at 1/2.75, 2/2.75 and 2.5/2.75 into four parabolas. Each later arc meets
		// the end value at its edges and dips to 0.75, 0.9375 and 0.984375 of c at its lowest.
		if ((t /= d) < (1 / 2.75f)) {
			return c * (7.5625f * t * t) + b;
		} else if (t < (2 / 2.75f)) {
			return c * (7.5625f * (t -= (1.5f / 2.75f)) * t + .75f) + b;
		} else if (t < (2.5f / 2.75f)) {
			return c * (7.5625f * (t -= (2.25f / 2.75f)) * t + .9375f) + b;
		}
		return c * (7.5625f * (t -= (2.625f / 2.75f)) * t + .984375f) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		if (t < d / 2) {
			// Each half runs its curve at double speed over half the change. The second half
			// starts from c / 2.
			return easeIn(t * 2, 0, c, d) * .5f + b;
		}
		return easeOut(t * 2 - d, 0, c, d) * .5f + c * .5f + b;
	}
}
