package com.ralvavan.easing.function;

import com.ralvavan.easing.EasingInstance;

/**
 * Sinusoidal ease.
 * Robert Penner's equations: t is the time elapsed, b the start value, c the change and d the
 * duration, so t = 0 gives b and t = d gives b + c.
 */
public final class Sine implements EasingInstance {

	private static final Sine INSTANCE = new Sine();

	public static Sine get() {
		return INSTANCE;
	}

	private Sine() {
	}

	@Override
	public float easeIn(float t, float b, float c, float d) {
		// Over a quarter turn cos falls from 1 to 0, so -c cos + c rises from 0 to c, slowly at
		// first.
		return -c * (float) Math.cos(t / d * (Math.PI / 2)) + c + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		return c * (float) Math.sin(t / d * (Math.PI / 2)) + b;
	}

	@Override
	public float easeInOut(float t, float b, float c, float d) {
		// Over a half turn cos goes from 1 to -1, so -(cos - 1) / 2 goes from 0 to 1.
		return -c / 2 * ((float) Math.cos(Math.PI * t / d) - 1) + b;
	}
}
