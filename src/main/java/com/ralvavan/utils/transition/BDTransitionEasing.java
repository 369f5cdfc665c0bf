/*
 * Evaluates a family of easing curves that move a value from a start b by a total change c over a
 * duration d, given an elapsed time t. The only public entry is getEquationResultforCode, which
 * switches on an integer code and calls one private curve function. The curve functions keep no
 * state of their own and can be called in any order. The only shared state is the static
 * DEBUG_MODE flag, which makes each dispatch write a log line. The "OutIn" curves are built by
 * running an Out curve over the first half and an In curve over the second half.
 */
package com.ralvavan.utils.transition;

import android.util.Log;

/**
 * The Class BDTransitionEasing.
 */
public class BDTransitionEasing {
	
	/** Enables debug logs. */
	public static boolean DEBUG_MODE = false;

	/**
	 * Codes are not contiguous. Values with no constant here, such as 13, 41, 49 or 52, reach the
	 * default branch of the switch and give linear easing.
	 */
	public static final int AFAveEasingLinear = 1;
	public static final int AFAveEasingOutBounce = 2;
	public static final int AFAveEasingInExpo = 3;
	public static final int AFAveEasingOutExpo = 4;
	public static final int AFAveEasingInOutExpo = 5;
	
	public static final int AFAveEasingOutElastic = 6;
	
	public static final int AFAveEasingInQuad = 7;
	public static final int AFAveEasingOutQuad = 8;
	public static final int AFAveEasingInOutQuad = 9;
	public static final int AFAveEasingInSine = 10;
	public static final int AFAveEasingOutSine = 11;
	public static final int AFAveEasingInOutSine = 12;
			
	public static final int AFAveEasingOutInSine = 16;
	public static final int AFAveEasingOutInQuad = 20;

	public static final int AFAveEasingInCubic = 21;
	public static final int AFAveEasingOutCubic = 22;
	public static final int AFAveEasingOutInCubic = 23;
	
	public static final int AFAveEasingInQuart = 24;
	public static final int AFAveEasingOutQuart = 25;
	public static final int AFAveEasingInOutQuart = 26;
	public static final int AFAveEasingOutInQuart = 27;
	
	public static final int AFAveEasingInQuint = 28;
	public static final int AFAveEasingOutQuint = 29;
	public static final int AFAveEasingInOutQuint = 30;
	public static final int AFAveEasingOutInQuint = 31;
	
	public static final int AFAveEasingOutInExpo = 35;

	public static final int AFAveEasingInCirc = 36;
	public static final int AFAveEasingOutCirc = 37;
	public static final int AFAveEasingInOutCirc = 38;
	public static final int AFAveEasingOutInCirc = 39;
		
	public static final int AFAveEasingInElastic = 40;
	public static final int AFAveEasingInOutElastic = 42;
	public static final int AFAveEasingOutInElastic = 43;

	public static final int AFAveEasingInBack = 44;
	public static final int AFAveEasingOutBack = 45;
	public static final int AFAveEasingInOutBack = 46;
	public static final int AFAveEasingOutInBack = 47;
	
	public static final int AFAveEasingInBounce = 48;
	public static final int AFAveEasingInOutBounce = 50;
	public static final int AFAveEasingOutInBounce = 51;
	
	/**
	 * This cubic code is far from the other cubic codes (21 to 23), but it is still handled by its
	 * own switch case.
	 */
	public static final int AFAveEasingInOutCubic = 63;

	
    /** The Constant M_E. */
    public static final double M_E = 2.718281828459045235360287471352662498;
     
    /** The Constant M_LOG2E. */
    public static final double M_LOG2E = 1.442695040888963407359924681001892137;
     
    /** The Constant M_LOG10E. */
    public static final double M_LOG10E = 0.434294481903251827651128918916605082;
     
    /** The Constant M_LN2. */
    public static final double M_LN2 = 0.693147180559945309417232121458176568;
     
    /** The Constant M_LN10. */
    public static final double M_LN10 = 2.30258509299404568401799145468436421;
     
    /** The Constant M_PI. */
    public static final double M_PI = 3.14159265358979323846264338327950288;
     
    /** The Constant M_PI_2. */
    public static final double M_PI_2 = 1.57079632679489661923132169163975144;
     
    /** The Constant M_PI_4. */
    public static final double M_PI_4 = 0.785398163397448309615660845819875721;
     
    /** The Constant M_1_PI. */
    public static final double M_1_PI = 0.318309886183790671537767526745028724;
     
    /** The Constant M_2_PI. */
    public static final double M_2_PI = 0.636619772367581343075535053490057448;
     
    /** The Constant M_2_SQRTPI. */
    public static final double M_2_SQRTPI = 1.12837916709551257389615890312154517;
     
    /** The Constant M_SQRT2. */
    public static final double M_SQRT2 = 1.41421356237309504880168872420969808;
     
    /** The Constant M_SQRT1_2. */
    public static final double M_SQRT1_2 = 0.707106781186547524400844362104849039;

    /**
     * Straight-line interpolation. For example, t=5, b=0, c=100, d=10 gives 50. With d=0, float
     * division gives Infinity or NaN rather than throwing.
     */
    private static float easeNoneLinear(float t, float b, float c, float d) {
        return ((c*t)/d + b);
    }

    private static float easeInBack(float t, float b, float c, float d) {
        return easeInBack(t, b, c, d, 1.70158f);
    }
    
    /**
     * s controls how far the value dips below b before it rises, and a zero s is replaced by the
     * default 1.70158. The result goes from b at t=0 to b+c at t=d. In between, at t/d=0.5, the
     * factor is 0.25*(2.70158*0.5-1.70158)≈-0.088, so with b=0 and c=100 the value is about -8.8.
     */
    private static float easeInBack(float t, float b, float c, float d, float s) {
        if(s == 0)
        	s = 1.70158f;
        t /= d;
        return c*t*t*((s+1)*t - s) + b;
    }

    private static float easeOutBack(float t, float b, float c, float d) {
        return easeOutBack(t, b, c, d, 1.70158f);
    }
    
    private static float easeOutBack(float t, float b, float c, float d, float s) {
        if(s == 0)
        	s = 1.70158f;
        // Shifting t to t/d-1 makes it run from -1 to 0. At t=0 the bracket gives -(s+1)+s+1=0, so
        // the result is b. At t=d the bracket is 1, so the result is b+c, and the curve overshoots
        // past b+c just before the end.
        t = t / d - 1.0f;
        return c*(t*t*((s+1)*t + s) + 1) + b;
    }

    private static float easeInOutBack(float t, float b, float c, float d) {
        return easeInOutBack(t, b, c, d, 1.70158f);
    }
    
    private static float easeInOutBack(float t, float b, float c, float d, float s) {
        float s1 = s;
    	if(s1 == 0)
    		s1 = 1.70158f;
    		// Despite its indentation, only the assignment above is governed by the if, so this
    		// division always runs. It rescales t to the range 0..2, so that values below 1 are
    		// the first half of the duration.
    		t /= (d/2);
    		if ((t < 1))
    		{ 
    			// In each half the overshoot is multiplied by 1.525 (1.70158*1.525≈2.595). The
    			// first half reaches b+c/2 at t=1.
    			s1 *= (1.525);
    			return c/2*(t*t*((s1+1)*t - s1)) + b;
    		}
    		// Shifting t down by 2 maps the second half onto the range -1..0. At the end (t=0) the
    		// bracket is 2, so the result is b+c.
    		t -= 2;
    		s1 *= (1.525);
    		return c/2*(t*t*((s1+1)*t + s1) + 2) + b;
    }

    private static float easeOutInBack(float t, float b, float c, float d) {
       // In the first half, time is doubled and the change is halved, so the Out curve covers its
       // whole shape over the span d and ends at b+c/2. The second half restarts at b+c/2 and adds
       // the other c/2. For example, t=0.75d becomes 0.5d on the In curve.
       if (t < d/2) return easeOutBack(t*2, b, c/2, d);
       return easeInBack((t*2)-d, b+c/2, c/2, d);
    }
    
    private static float easeInBounce(float t, float b, float c, float d) {
        // Mirrors the Out bounce in time and value. At t=0 the Out bounce at d returns exactly c,
        // so the result is b. At t=d the Out bounce at 0 returns 0, so the result is b+c.
        return c - easeOutBounce (d-t, 0, c, d) + b;
    }

    private static float easeOutBounce(float t, float b, float c, float d) {
        // Four parabolic arcs, with segment edges at t/d≈0.364, 0.727 and 0.909. The factor 7.5625
        // is 2.75 squared, so the first arc reaches exactly 1 at t/d=1/2.75. The following arcs
        // dip to 0.75, 0.9375 and 0.984375 of c, and the last arc returns to 1 at t/d=1.
        t = t / d;
        if (t < (1 / 2.75)) 
        {
            return c*(7.5625f*t*t) + b;
        } 
        else if (t < (2 / 2.75)) 
        {
           t -= (1.5f / 2.75f);
           return c*(7.5625f*t*t + .75f) + b;
        } 
        else if (t < (2.5 / 2.75)) 
        {
           t -= (2.25f / 2.75f);
           return c*(7.5625f*t*t + .9375f) + b;
        } 
        else 
        {
           t -= (2.625f / 2.75f);
           return c*(7.5625f*t*t + .984375f) + b;
        }
    }

    private static float easeInOutBounce(float t, float b, float c, float d) {
       // Unlike the OutIn helpers, this evaluates each bounce over the full change c with a zero
       // start, then halves the result. b is added afterwards, and c/2 is also added in the second
       // half so it continues from the midpoint.
       if (t < d/2) return easeInBounce(t*2, 0, c, d) * 0.5f + b;
       else return easeOutBounce (t*2-d, 0, c, d) * .5f + c*.5f + b;
    }

    private static float easeOutInBounce(float t, float b, float c, float d) {
       // The same half-and-half split as the other OutIn helpers: the Out bounce goes from b to
       // b+c/2, then the In bounce goes from there to b+c.
       if (t < d/2) return easeOutBounce(t*2, b, c/2, d);
       return easeInBounce((t*2)-d, b+c/2, c/2, d);
    }

    private static float easeInCirc(float t, float b, float c, float d) {
        // A quarter-circle curve for normalized t in 0..1. If t exceeds d, 1-t*t goes negative and
        // Math.sqrt returns NaN.
        t /= d;
        return (float)(-c * (Math.sqrt(1 - t*t) - 1) + b);
    }

    private static float easeOutCirc(float t, float b, float c, float d) {
        t = t / d - 1;
        return (float)(c * Math.sqrt(1 - t*t) + b);
    }

    private static float easeInOutCirc(float t, float b, float c, float d) {
    	// Rescaling t to 0..2 splits the duration. The first half is an inverted quarter circle
    	// ending at b+c/2, and the second half, after t-2, mirrors it up to b+c.
    	t /= (d / 2);
    	if (t < 1) {
    		return (float)(-c / 2 * (Math.sqrt(1 - t*t) - 1) + b);
    	}
    	t = t - 2;
    	return (float)(c / 2 * (Math.sqrt(1 - t*t) + 1) + b);
	}
    
    private static float easeOutInCirc(float t, float b, float c, float d) {
        if (t < d/2) return easeOutCirc(t*2, b, c/2, d);
        return easeInCirc((t*2)-d, b+c/2, c/2, d);
    }

    private static float easeInCubic(float t, float b, float c, float d) {
        t /= d;
        return c*t*t*t + b;
    }

    private static float easeOutCubic(float t, float b, float c, float d) {
        t = t / d - 1;
        return c*(t*t*t + 1) + b;
    }

    private static float easeInOutCubic(float t, float b, float c, float d) {
        t /= (d / 2);
         if ((t < 1)) {
        	 return c / 2 * t * t * t + b;
         }
         t = t - 2;
         return c / 2 * (t * t * t + 2) + b;
    }

    private static float easeOutInCubic(float t, float b, float c, float d) {
      if (t < d/2) return easeOutCubic(t*2, b, c/2, d);
      return easeInCubic((t*2)-d, b+c/2, c/2, d);
    }
    
    private static float easeInElastic(float t, float b, float c, float d) {
        // Uses amplitude c and a period of 0.3*d. With these defaults the phase s always works out
        // to p/4: either asin(c/c) gives p/(2π)*π/2, or the else branch sets p/4 directly.
        return easeInElastic(t,b,c,d,c,d*.3f);
    }

    private static float easeInElastic(float t, float b, float c, float d, float a, float p) {
        float s;
        // The start and the exact end are returned directly. The exact end is detected by an exact
        // float comparison after normalizing t, which avoids the residual 2^(10(t-1)) term.
        if(t==0) return b;
        if((t/=d)==1) return b+c;
        if(p==0) p=d*.3f;
        // If the amplitude is zero or smaller than |c|, it is raised to c with a quarter-period
        // phase. Otherwise the phase is chosen with asin(c/a), so the oscillation lines up with
        // the requested amplitude.
        if(a != 0 && !(a < Math.abs(c)))
        {
           s = (float)((p/(M_PI*2)) * Math.asin (c/a));
        }
        else
        {
          a = c;
          s = p / 4;
        }
        // Java evaluates operands left to right, so the t-=1 inside pow runs before the sine term
        // reads t. The sine therefore uses the shifted t, which runs from -1 to 0.
        return (float)(-(a*Math.pow(2,10*(t-=1)) * Math.sin( (t*d-s)*(M_PI*2)/p )) + b);
    }
   
    private static float easeOutElastic(float t, float b, float c, float d) {
        return easeOutElastic(t,b,c,d,c,d*.3f);
    }

    private static float easeOutElastic(float t, float b, float c, float d, float a, float p) {
        float s;
        if (t==0) return b;
        if ( (t/=d) ==1) return b+c;
        if (p == 0) p=d*.3f;
        if (a !=0 && !(a < Math.abs(c)))
            s = (float)((p/(M_PI*2)) * Math.asin (c/a));
        else {
          a=c; 
          s=p/4;
        }
        // The factor 2^(-10t) decays the oscillation, and it is centred on b+c so the value
        // settles at the target.
        return (float)(a*Math.pow(2,-10*t) * Math.sin( (t*d-s)*(M_PI*2)/p ) + c + b);
    }

    private static float easeInOutElastic(float t, float b, float c, float d) {
        // The default period for the in-out form is 0.45*d, which is 1.5 times the single-sided
        // 0.3*d.
        return easeInOutElastic(t,b,c,d,c,(float)(d*(.3*1.5)));
    }

    private static float easeInOutElastic(float t, float b, float c, float d, float a, float p) {
        float s;

       if (t==0) return b;
       // t is scaled to 0..2 here, so the exact end is tested as t==2 rather than 1.
       if ((t/=d/2) == 2) return b+c;
       if (p == 0) p = d*(.3f*1.5f);
       if (a !=0 && !(a < Math.abs(c))) 
         s = (float)((p/(M_PI*2)) * Math.asin (c/a));
       else
       { 
         a=c; 
         s= p/4;
       }
       // In both branches the t-=1 inside pow happens before the sine reads t. The first half
       // grows toward b, and the second half decays toward b+c, each at half amplitude.
       if (t < 1) return (float)(-.5f*(a* Math.pow(2,10*(t-=1)) * Math.sin( (t*d-s)*(M_PI*2)/p )) + b);
       return (float)(a*Math.pow(2,-10*(t-=1)) * Math.sin( (t*d-s)*(M_PI*2)/p )*.5f + c + b);
    }

    private static float easeOutInElastic(float t, float b, float c, float d) {
        if (t < d/2) return easeOutElastic(t*2, b, c/2, d);
        return easeInElastic((t*2)-d, b+c/2, c/2, d);
    }
    
    private static float easeInExpo(float t, float b, float c, float d) {
        // t=0 is special-cased because 2^(-10)≈0.000977 would otherwise leave the result about
        // 0.001*c above b.
        return (float)((t==0) ? b : c * Math.pow(2., 10f * (t / d - 1f)) + b);
    }

    private static float easeOutExpo(float t, float b, float c, float d) {
        // t==d is special-cased because 1-2^(-10) would otherwise stop about 0.001*c short of b+c.
        return (float)((t==d) ? b+c : c * (-Math.pow(2, -10 * t / d) + 1) + b);
    }

    private static float easeInOutExpo(float t, float b, float c, float d) {
        if (t==0) return b;
        if (t==d) return b+c;
        // After the check, t is in half-durations, so each branch uses half the change. The first
        // branch ends at b+c/2 when t=1.
        if ((t/=d/2) < 1) return (float)(c/2 * Math.pow(2, 10 * (t - 1)) + b);
        return (float)(c/2 * (-Math.pow( 2, -10 * (t - 1)) + 2) + b);
    }

    private static float easeOutInExpo(float t, float b, float c, float d) {
        if (t < d/2) return easeOutExpo(t*2, b, c/2, d);
        return easeInExpo((t*2)-d, b+c/2, c/2, d);
    }

    private static float easeInQuad(float t, float b, float c, float d) {
        t /= d;
        return c*t*t + b;
    }

    private static float easeOutQuad(float t, float b, float c, float d) {
        t /= d;
        // Equivalent to c*(2t-t²)+b. At t/d=0.5 it gives 0.75*c.
        return -c *t*(t-2) + b;
    }

    private static float easeInOutQuad(float t, float b, float c, float d) {
        t /= (d / 2);
        if (t < 1)
        {
           return c / 2 * t * t + b;
        }
        t--;
        // After t--, t runs 0..1. At t=0 the bracket is -1, giving b+c/2. At t=1 it is -2, giving
        // b+c.
        return -c / 2 * (t * (t - 2) - 1) + b;
    }

    private static float easeOutInQuad(float t, float b, float c, float d) {
      if (t < d/2) return easeOutQuad(t*2, b, c/2, d);
      return easeInQuad((t*2)-d, b+c/2, c/2, d);
    }

    private static float easeInQuart(float t, float b, float c, float d) {
        t /= d;
        return c*t*t*t*t + b;
    }

    private static float easeOutQuart(float t, float b, float c, float d) {
        t = t / d - 1;
        // With t in -1..0, t^4-1 goes from 0 to -1, so the result rises from b to b+c and flattens
        // near the end.
        return -c * (t*t*t*t - 1) + b;
    }

    private static float easeInOutQuart(float t, float b, float c, float d) {
    	t /= (d / 2);
        if ((t < 1)) {
        	return c / 2 * t * t * t * t + b;
        }
        // The fourth power is never negative, so the second half uses -(t^4-2). At t=0 this gives
        // c, which ends at b+c.
        t = t - 2;
        return -c / 2 * (t * t * t * t - 2) + b;
    }

    private static float easeOutInQuart(float t, float b, float c, float d) {
      if (t < d/2) return easeOutQuart(t*2, b, c/2, d);
      return easeInQuart((t*2)-d, b+c/2, c/2, d);
    }

    private static float easeInQuint(float t, float b, float c, float d) {
        t /= d;
        return c*t*t*t*t*t + b;
    }

    private static float easeOutQuint(float t, float b, float c, float d) {
        t = t / d - 1;
        // An odd power keeps the sign of t in -1..0, so adding 1 maps the curve from 0 to 1.
        return c*(t*t*t*t*t + 1) + b;
    }

    private static float easeInOutQuint(float t, float b, float c, float d) {
        t /= (d / 2);
        if ((t < 1))
        {
        	return c / 2 * t * t * t * t * t + b;
        }
        t = t - 2;
        // Unlike the quart version, the odd power lets the second half add 2 without negating. At
        // t=-1 this gives c/2, continuing from the midpoint.
        return c / 2 * (t * t * t * t * t + 2) + b;
    }

    private static float easeOutInQuint(float t, float b, float c, float d) {
      if (t < d/2) return easeOutQuint(t*2, b, c/2, d);
      return easeInQuint((t*2)-d, b+c/2, c/2, d);
    }
    
    private static float easeInSine(float t, float b, float c, float d) {
        // Starts from b and rises to b+c as the cosine falls from 1 to 0 over the duration.
        return  (float)(-c * Math.cos(t/d * (M_PI/2)) + c + b);
    }

    private static float easeOutSine(float t, float b, float c, float d) {
        return (float)(c * Math.sin(t/d * (M_PI/2)) + b);
    }

    private static float easeInOutSine(float t, float b, float c, float d) {
       // At t=d/2, cos(π/2)=0, so the result is b+c/2. At t=d, cos(π)=-1, so the result is b+c.
       return (float)(-c/2 * (Math.cos(M_PI*t/d) - 1) + b);
    }

    private static float easeOutInSine(float t, float b, float c, float d) {
        // The first half eases out toward b+c/2, and the second half eases in from there.
        if (t < d/2) return easeOutSine(t*2, b, c/2, d);
        return easeInSine((t*2)-d, b+c/2, c/2, d);
    }

	/**
	 * Computes the eased value for the given easing code; unknown codes
	 * fall back to linear easing.
	 * 
	 * @param easingCode
	 *            : series of integer, corresponding to the easingCode list
	 * @param t
	 *            Specifies the current time, between 0 and duration inclusive.
	 * @param b
	 *            Specifies the initial position of a component.
	 * @param c
	 *            Specifies the total change in position of the component.
	 * @param d
	 *            Specifies the duration of the motion.
	 * 
	 * @return the eased position at time t
	 */
	public static float getEquationResultforCode(int easingCode, float t, float b,
			float c, float d)
	{
		// Every case returns, so no case falls through into the next.
		switch (easingCode)
		{
		case AFAveEasingLinear:
		{
			// DEBUG_MODE is a public static field, so setting it anywhere turns on logging for
			// every caller.
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingLinear");
			return easeNoneLinear(t, b, c, d);
		}
		case AFAveEasingOutBounce:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutBounce");
			return easeOutBounce(t, b, c, d);
		case AFAveEasingInExpo:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInExpo");
			return easeInExpo(t, b, c, d);
		case AFAveEasingOutExpo:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutExpo");
			return easeOutExpo(t, b, c, d);

		case AFAveEasingInOutExpo:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInOutExpo");
			return easeInOutExpo(t, b, c, d);

		case AFAveEasingOutElastic:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutElastic");
			return easeOutElastic(t, b, c, d);

		case AFAveEasingInQuad:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInQuad");
			return easeInQuad(t, b, c, d);

		case AFAveEasingOutQuad:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutQuad");
			return easeOutQuad(t, b, c, d);

		case AFAveEasingInOutQuad:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInOutQuad");
			return easeInOutQuad(t, b, c, d);

		case AFAveEasingInSine:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInSine");
			return easeInSine(t, b, c, d);

		case AFAveEasingOutSine:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutSine");
			return easeOutSine(t, b, c, d);

		case AFAveEasingInOutSine:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInOutSine");
			return easeInOutSine(t, b, c, d);
		case AFAveEasingOutInSine:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : FAveEasingOutInSine");
			return easeOutInSine(t, b, c, d);

		case AFAveEasingOutInQuad:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutInQuad");
			return easeOutInQuad(t, b, c, d);

		case AFAveEasingInCubic:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInCubic");
			return easeInCubic(t, b, c, d);

		case AFAveEasingOutCubic:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutCubic");
			return easeOutCubic(t, b, c, d);

		case AFAveEasingOutInCubic:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutInCubic");
			return easeOutInCubic(t, b, c, d);

		case AFAveEasingInQuart:
			
			if(DEBUG_MODE) 
				Log.d("Easing", "Easing : .AFAveEasingInQuart");
			
			return easeInQuart(t, b, c, d);

		case AFAveEasingOutQuart:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutQuart");
			return easeOutQuart(t, b, c, d);

		case AFAveEasingInOutQuart:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInOutQuart");
			return easeInOutQuart(t, b, c, d);

		case AFAveEasingOutInQuart:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutInQuart");
			return easeOutInQuart(t, b, c, d);

		case AFAveEasingInQuint:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInQuint");
			return easeInQuint(t, b, c, d);

		case AFAveEasingOutQuint:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutQuint");
			return easeOutQuint(t, b, c, d);

		case AFAveEasingInOutQuint:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInOutQuint");
			return easeInOutQuint(t, b, c, d);

		case AFAveEasingOutInQuint:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutInQuint");
			return easeOutInQuint(t, b, c, d);

		case AFAveEasingOutInExpo:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutInExpo");
			return easeOutInExpo(t, b, c, d);
			
		case AFAveEasingInCirc:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInCirc");
			return easeInCirc(t, b, c, d);

		case AFAveEasingOutCirc:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutCirc");
			return easeOutCirc(t, b, c, d);

		case AFAveEasingInOutCirc:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInOutCirc");
			return easeInOutCirc(t, b, c, d);

		case AFAveEasingOutInCirc:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutInCirc");
			return easeOutInCirc(t, b, c, d);
		
		case AFAveEasingInElastic:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInElastic");
			// Uses the default elastic amplitude of c and a period of 0.3*d.
			return easeInElastic(t, b, c, d);
			
		case AFAveEasingInOutElastic:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInOutElastic");
			return easeInOutElastic(t, b, c, d);

		case AFAveEasingOutInElastic:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutInElastic");
			return easeOutInElastic(t, b, c, d);

		case AFAveEasingInBack:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInBack");
			return easeInBack(t, b, c, d);
			
		case AFAveEasingOutBack:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutBack");
			return easeOutBack(t, b, c, d);

		case AFAveEasingInOutBack:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInOutBack");
			return easeInOutBack(t, b, c, d);

		case AFAveEasingOutInBack:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutInBack");
			return easeOutInBack(t, b, c, d);
			
		case AFAveEasingInBounce:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInBounce");
			return easeInBounce(t, b, c, d);

		case AFAveEasingInOutBounce:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInOutBounce");
			return easeInOutBounce(t, b, c, d);

		case AFAveEasingOutInBounce:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingOutInBounce");
			return easeOutInBounce(t, b, c, d);
			
		case AFAveEasingInOutCubic:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : AFAveEasingInOutCubic");
			return easeInOutCubic(t, b, c, d);

		// Any code not listed above, including the gaps between the constants, gives linear
		// interpolation rather than an error.
		default:
			if(DEBUG_MODE)
				Log.d("Easing", "Easing : Linear (DEFAULT)");
			return easeNoneLinear(t, b, c, d);
		}
	}
}
