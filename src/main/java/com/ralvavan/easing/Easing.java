/*
 * Keeps an enum-like registry of named easing curves: each instance gets an id equal to its
 * position in the static EASINGS list and can be found by id, by name ignoring case, listed, or
 * drawn at random. The constants pair a curve family with an EaseWrapper direction and register it
 * through create. Calls to ease are delegated to the wrapped EasingFunction.
 */
package com.ralvavan.easing;

import com.ralvavan.easing.function.Back;
import com.ralvavan.easing.function.Bounce;
import com.ralvavan.easing.function.Circular;
import com.ralvavan.easing.function.Cubic;
import com.ralvavan.easing.function.Elastic;
import com.ralvavan.easing.function.Exponential;
import com.ralvavan.easing.function.Linear;
import com.ralvavan.easing.function.Quadratic;
import com.ralvavan.easing.function.Quartic;
import com.ralvavan.easing.function.Quintic;
import com.ralvavan.easing.function.Sine;

import java.util.ArrayList;
import java.util.List;

public class Easing {
	
    /**
     * Declared before the constants so it is initialized first; their create calls add to it, and
     * placing it below them would make those calls fail on a null list.
     */
    private static final List<Easing> EASINGS = new ArrayList<Easing>();
    
    /**
     * LINEAR, LINEAR_OUT and LINEAR_IN_OUT are not registered separately; they are the same
     * instance as LINEAR_IN, sharing its id and the name linearIn.
     */
    public static final Easing	BACK_IN = create("backIn", new EaseWrapper(Back.get(), EaseWrapper.IN)),
    							BACK_OUT = create("backOut", new EaseWrapper(Back.get(), EaseWrapper.OUT)),
    							BACK_IN_OUT = create("backInOut", new EaseWrapper(Back.get(), EaseWrapper.IN_OUT)),
    							BOUNCE_IN = create("bounceIn", new EaseWrapper(Bounce.get(), EaseWrapper.IN)),
    							BOUNCE_OUT = create("bounceOut", new EaseWrapper(Bounce.get(), EaseWrapper.OUT)),
    							BOUNCE_IN_OUT = create("bounceInOut", new EaseWrapper(Bounce.get(), EaseWrapper.IN_OUT)),
    							CIRCULAR_IN	= create("circularIn", new EaseWrapper(Circular.get(), EaseWrapper.IN)),
    							CIRCULAR_OUT = create("circularOut", new EaseWrapper(Circular.get(), EaseWrapper.OUT)),
    							CIRCULAR_IN_OUT = create("circularInOut", new EaseWrapper(Circular.get(), EaseWrapper.IN_OUT)),
    							CUBIC_IN = create("cubicIn", new EaseWrapper(Cubic.get(), EaseWrapper.IN)),
    							CUBIC_OUT = create("cubicOut", new EaseWrapper(Cubic.get(), EaseWrapper.OUT)),
    							CUBIC_IN_OUT = create("cubicInOut", new EaseWrapper(Cubic.get(), EaseWrapper.IN_OUT)),
    							ELASTIC_IN = create("elasticIn", new EaseWrapper(Elastic.get(), EaseWrapper.IN)),
    							ELASTIC_OUT	= create("elasticOut", new EaseWrapper(Elastic.get(), EaseWrapper.OUT)),
    							ELASTIC_IN_OUT = create("elasticInOut", new EaseWrapper(Elastic.get(), EaseWrapper.IN_OUT)),
    							EXPONENTIAL_IN = create("exponentialIn", new EaseWrapper(Exponential.get(), EaseWrapper.IN)),
    							EXPONENTIAL_OUT	= create("exponentialOut", new EaseWrapper(Exponential.get(), EaseWrapper.OUT)),
    							EXPONENTIAL_IN_OUT = create("exponentialInOut", new EaseWrapper(Exponential.get(), EaseWrapper.IN_OUT)),
    							LINEAR_IN = create("linearIn", new EaseWrapper(Linear.get(), EaseWrapper.IN)),
    							LINEAR = LINEAR_IN,
    							LINEAR_OUT = LINEAR_IN,
    							LINEAR_IN_OUT = LINEAR_IN,
    							QUADRATIC_IN = create("quadraticIn", new EaseWrapper(Quadratic.get(), EaseWrapper.IN)),
    							QUADRATIC_OUT = create("quadraticOut", new EaseWrapper(Quadratic.get(), EaseWrapper.OUT)),
    							QUADRATIC_IN_OUT = create("quadraticInOut", new EaseWrapper(Quadratic.get(), EaseWrapper.IN_OUT)),
    							QUARTIC_IN = create("quarticIn", new EaseWrapper(Quartic.get(), EaseWrapper.IN)),
    							QUARTIC_OUT = create("quarticOut", new EaseWrapper(Quartic.get(), EaseWrapper.OUT)),
    							QUARTIC_IN_OUT = create("quarticInOut", new EaseWrapper(Quartic.get(), EaseWrapper.IN_OUT)),
    							QUINTIC_IN = create("quinticIn", new EaseWrapper(Quintic.get(), EaseWrapper.IN)),
    							QUINTIC_OUT = create("quinticOut", new EaseWrapper(Quintic.get(), EaseWrapper.OUT)),
    							QUINTIC_IN_OUT = create("quinticInOut", new EaseWrapper(Quintic.get(), EaseWrapper.IN_OUT)),
    							SINE_IN = create("sineIn", new EaseWrapper(Sine.get(), EaseWrapper.IN)),
    							SINE_OUT = create("sineOut", new EaseWrapper(Sine.get(), EaseWrapper.OUT)),
    							SINE_IN_OUT = create("sineInOut", new EaseWrapper(Sine.get(), EaseWrapper.IN_OUT));
    
	private EasingFunction ease;
	private String name;
	private int id;
	
	private Easing(String name, EasingFunction ease) {
		// The id is read before the add, so it equals this instance's index and get(int) finds it
		// again.
		this.id = EASINGS.size();
		this.name = name;
		this.ease = ease;
		
		EASINGS.add(this);
	}
	
	public float ease(float time, float start, float change, float duration) {
		return ease.ease(time, start, change, duration);
	}
	
	public final int getId() {
		return id;
	}
	
	public final int ordinal() {
		return getId();
	}
	
	public final String getName() {
		return name;
	}
	
	public final String name() {
		return getName();
	}
	
	@Override
	public String toString() {
		return name();
	}
	
	/**
	 * A name already registered, in any letter case, returns the existing instance and the given
	 * function is ignored, so a name never gets a second id. Synchronized so two threads cannot
	 * both pass the check and add the same name.
	 */
	public static final synchronized Easing create(String name, EasingFunction ease) {
		Easing easing = get(name);
		if (easing == null) {
			easing = new Easing(name, ease);
		}
		return easing;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a negative id or one not yet assigned.
	 */
	public static final Easing get(int id) {
		return EASINGS.get(id);
	}
	
	/**
	 * Scans in registration order and returns null when no name matches; a null name throws on the
	 * first comparison.
	 */
	public static final Easing get(String name) {
		Easing result = null;
		
		for (Easing easing : EASINGS) {
			if (name.equalsIgnoreCase(easing.getName())) {
				result = easing;
				break;
			}
		}
		
		return result;
	}
	
	public static final Easing[] values() {
		// Returns a new array, so changing it leaves the registry untouched.
		return EASINGS.toArray(new Easing[EASINGS.size()]);
	}
	
	public static final Easing random() {
		int max = EASINGS.size();
		int id;
		// Draw until the rounded value lands strictly between 0 and max + 1
		do {
			// With 31 registered, max is 31 and draws fall in [0, 32); rounding gives 0 below 0.5
			// and 32 from 31.5, both rejected, while each of 1 to 31 covers a span of width 1, so
			// accepted ids are equally likely.
			id = (int) Math.round(Math.random() * (max + 1));
		} while (id <= 0 || id >= (max + 1));
		
		// Shifts the accepted 1..max range to the list's 0-based indices.
		return EASINGS.get(id - 1);
	}
}
