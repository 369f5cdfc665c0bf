/*
 * Resolves easing codes read from comic XML into curves and evaluates them. Single-curve codes map
 * one to one to an Easing in EQUATIONS. Out-in codes map to an out and in pair, which
 * getEquationResultforCode splits across the two halves of the duration. Both maps are filled once
 * by the static block and only read afterwards. Three fixed wrappers evaluate one curve each with
 * no lookup.
 */
package com.ralvavan.playeranime;

import com.ralvavan.easing.Easing;
import com.ralvavan.xml.screen.AveGlobalConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * The easing equations the player animates with, all in the (t, b, c, d) form: time, start value,
 * change and duration. The comic XML names an equation by its easing code (AveGlobalConstants);
 * getEquationResultforCode turns the code into the curve of com.ralvavan.easing.
 */
public class AFAveEquationStore {

	/**
	 * Easing code to curve, for codes that use one curve over the whole duration.
	 */
	private static final Map<Integer, Easing> EQUATIONS = new HashMap<Integer, Easing>();

	/**
	 * The "out-in" codes run the out curve over the first half of the change and the in curve
	 * over the second half: {out, in}.
	 */
	private static final Map<Integer, Easing[]> OUT_IN_EQUATIONS = new HashMap<Integer, Easing[]>();

	static {
		// Apart from linear, each family of curves gets in, out and in-out codes here; the out-in
		// codes of the same ten families go in the second map.
		EQUATIONS.put(AveGlobalConstants.AveEasingLinear, Easing.LINEAR);
		EQUATIONS.put(AveGlobalConstants.AveEasingInBounce, Easing.BOUNCE_IN);
		EQUATIONS.put(AveGlobalConstants.AveEasingOutBounce, Easing.BOUNCE_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInOutBounce, Easing.BOUNCE_IN_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInExpo, Easing.EXPONENTIAL_IN);
		EQUATIONS.put(AveGlobalConstants.AveEasingOutExpo, Easing.EXPONENTIAL_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInOutExpo, Easing.EXPONENTIAL_IN_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInElastic, Easing.ELASTIC_IN);
		EQUATIONS.put(AveGlobalConstants.AveEasingOutElastic, Easing.ELASTIC_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInOutElastic, Easing.ELASTIC_IN_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInQuad, Easing.QUADRATIC_IN);
		EQUATIONS.put(AveGlobalConstants.AveEasingOutQuad, Easing.QUADRATIC_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInOutQuad, Easing.QUADRATIC_IN_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInSine, Easing.SINE_IN);
		EQUATIONS.put(AveGlobalConstants.AveEasingOutSine, Easing.SINE_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInOutSine, Easing.SINE_IN_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInCubic, Easing.CUBIC_IN);
		EQUATIONS.put(AveGlobalConstants.AveEasingOutCubic, Easing.CUBIC_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInOutCubic, Easing.CUBIC_IN_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInQuart, Easing.QUARTIC_IN);
		EQUATIONS.put(AveGlobalConstants.AveEasingOutQuart, Easing.QUARTIC_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInOutQuart, Easing.QUARTIC_IN_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInQuint, Easing.QUINTIC_IN);
		EQUATIONS.put(AveGlobalConstants.AveEasingOutQuint, Easing.QUINTIC_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInOutQuint, Easing.QUINTIC_IN_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInCirc, Easing.CIRCULAR_IN);
		EQUATIONS.put(AveGlobalConstants.AveEasingOutCirc, Easing.CIRCULAR_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInOutCirc, Easing.CIRCULAR_IN_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInBack, Easing.BACK_IN);
		EQUATIONS.put(AveGlobalConstants.AveEasingOutBack, Easing.BACK_OUT);
		EQUATIONS.put(AveGlobalConstants.AveEasingInOutBack, Easing.BACK_IN_OUT);

		OUT_IN_EQUATIONS.put(AveGlobalConstants.AveEasingOutInBounce, new Easing[] {Easing.BOUNCE_OUT, Easing.BOUNCE_IN});
		OUT_IN_EQUATIONS.put(AveGlobalConstants.AveEasingOutInExpo, new Easing[] {Easing.EXPONENTIAL_OUT, Easing.EXPONENTIAL_IN});
		OUT_IN_EQUATIONS.put(AveGlobalConstants.AveEasingOutInElastic, new Easing[] {Easing.ELASTIC_OUT, Easing.ELASTIC_IN});
		OUT_IN_EQUATIONS.put(AveGlobalConstants.AveEasingOutInQuad, new Easing[] {Easing.QUADRATIC_OUT, Easing.QUADRATIC_IN});
		OUT_IN_EQUATIONS.put(AveGlobalConstants.AveEasingOutInSine, new Easing[] {Easing.SINE_OUT, Easing.SINE_IN});
		OUT_IN_EQUATIONS.put(AveGlobalConstants.AveEasingOutInCubic, new Easing[] {Easing.CUBIC_OUT, Easing.CUBIC_IN});
		OUT_IN_EQUATIONS.put(AveGlobalConstants.AveEasingOutInQuart, new Easing[] {Easing.QUARTIC_OUT, Easing.QUARTIC_IN});
		OUT_IN_EQUATIONS.put(AveGlobalConstants.AveEasingOutInQuint, new Easing[] {Easing.QUINTIC_OUT, Easing.QUINTIC_IN});
		OUT_IN_EQUATIONS.put(AveGlobalConstants.AveEasingOutInCirc, new Easing[] {Easing.CIRCULAR_OUT, Easing.CIRCULAR_IN});
		OUT_IN_EQUATIONS.put(AveGlobalConstants.AveEasingOutInBack, new Easing[] {Easing.BACK_OUT, Easing.BACK_IN});
	}

	/**
	 * An unknown code eases linearly, the XML's default.
	 */
	public static float getEquationResultforCode(int code, float t, float b, float c, float d) {
		// Single-curve codes are checked first, so a code found here never reaches the out-in map.
		Easing equation = EQUATIONS.get(code);
		if (equation != null)
			return equation.ease(t, b, c, d);

		Easing[] outIn = OUT_IN_EQUATIONS.get(code);
		if (outIn != null) {
			// The first half runs the out curve at double speed over half the change: with b 0, c
			// 100, d 1 and t 0.25, it is the out curve at time 0.5 of 1, moving from 0 towards 50.
			if (t < d / 2)
				return outIn[0].ease(t * 2, b, c / 2, d);
			// The second half restarts the curve's time at 0 (t * 2 - d) from b + c / 2: t 0.75
			// gives the in curve at time 0.5, moving from 50 towards 100, and t exactly d / 2
			// lands here at time 0.
			return outIn[1].ease(t * 2 - d, b + c / 2, c / 2, d);
		}
		return Easing.LINEAR.ease(t, b, c, d);
	}

	/**
	 * Evaluates the sine in-out curve directly, with no code lookup.
	 */
	public static float easeInOutSine(float t, float b, float c, float d) {
		return Easing.SINE_IN_OUT.ease(t, b, c, d);
	}

	/**
	 * Evaluates the exponential out curve directly, with no code lookup.
	 */
	public static float easeOutExpo(float t, float b, float c, float d) {
		return Easing.EXPONENTIAL_OUT.ease(t, b, c, d);
	}

	/**
	 * Evaluates the quartic in-out curve directly, with no code lookup.
	 */
	public static float easeInOutQuart(float t, float b, float c, float d) {
		return Easing.QUARTIC_IN_OUT.ease(t, b, c, d);
	}
}
