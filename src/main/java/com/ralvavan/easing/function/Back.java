package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

/**
 * Overshooting ease: backs away before starting, or shoots past the end and comes back (s = 1.70158).
 * Robert Penner's equations: t is the time elapsed, b the start value, c the change and d the
 * duration, so t = 0 gives b and t = d gives b + c.
 */
public final class Back implements EasingInstance {

	private static final Back INSTANCE = new Back();

	public static Back get() {
		return INSTANCE;
	}

	private Back() {
	}

	@Override
	public float easeIn(float t, float b, float c, float d) {
		final float s = 1.70158f;
		// t /= d turns elapsed time into a fraction from 0 to 1. The last factor is negative below
		// s / (s + 1), about 0.63, which is where the value dips under b.
		return c * (t /= d) * t * ((s + 1) * t - s) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		final float s = 1.70158f;
		// t becomes t / d - 1, running from -1 to 0. The +1 brings the result to b + c at the end
		// and overshoots it just before.
		return c * ((t = t / d - 1) * t * ((s + 1) * t + s) + 1) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		final float s = 1.70158f * 1.525f;
		// t now runs from 0 to 2 over d. Below 1 is the first half, which covers c / 2.
		if ((t /= d / 2) < 1) {
			return c / 2 * (t * t * ((s + 1) * t - s)) + b;
		}
		return c / 2 * ((t -= 2) * t * ((s + 1) * t + s) + 2) + b;
	}
}
