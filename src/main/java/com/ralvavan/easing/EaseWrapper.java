/*
 * Adapts one EasingInstance to the single-method EasingFunction by fixing which of its three
 * variants, in, out or in-out, every ease call uses.
 */
package com.ralvavan.easing;

class EaseWrapper implements EasingFunction {
	
	public static final int IN	= 1;
	public static final int OUT	= 2;
	public static final int IN_OUT	= 3;
	
	private EasingInstance function;
	private int type;
	
	public EaseWrapper(EasingInstance function, int type) {
		this.function = function;
		this.type = type;
	}

	@Override
	public float ease(float time, float start, float change, float duration) {
		float result;
		
		switch (type) {
			case IN:
				result = function.easeIn(time, start, change, duration);
				break;
			case OUT:
				result = function.easeOut(time, start, change, duration);
				break;
			case IN_OUT:
				result = function.easeInOut(time, start, change, duration);
				break;
			default:
				// An unknown type is only caught here, on an ease call, since the constructor does
				// not check it.
				throw new RuntimeException("Invalid ease type: "+type);
		}
		
		return result;
	}

}
