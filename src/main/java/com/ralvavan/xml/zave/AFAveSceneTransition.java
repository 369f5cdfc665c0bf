/*
 * Holds one transition aimed at a target: its type string, direction, time and easing, with the
 * constructor defaulting time to 500 and easing to linear. Groups store these keyed by target.
 */
package com.ralvavan.xml.zave;

import com.ralvavan.xml.screen.AveGlobalConstants;

public class AFAveSceneTransition
{
	/**
	 * Appear and In share 0, and Disappear and Out share 1, so a direction value can't tell those
	 * pairs apart.
	 */
	public static final int	AFAveSceneTransitionAppear		= 0;
	public static final int	AFAveSceneTransitionDisappear	= 1;
	public static final int	AFAveSceneTransitionIn			= 0;
	public static final int	AFAveSceneTransitionOut			= 1;
	public static final int	AFAveSceneTransitionOrderNext	= 302;
	public static final int	AFAveSceneTransitionOrderPrevious	= 303;
	public static final int	AFAveSceneTransitionOrderWith	= 301;
	
	public String	target = "";
	public String	type = "";
	int				direction;
	float			time;
	int				easing;
	
	public String getTarget()
	{
		return target;
	}

	public void setTarget(String _target)
	{
		target = _target;
	}
	public String getType()
	{
		// The constructor sets type to null; this replaces it with an empty string on first read
		// so callers get a non-null value, while toString prints the raw field.
		if (type == null) type = "";
		
		return type;
	}

	public void setType(String _type)
	{
		type = _type;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int _direction)
	{
		direction = _direction;
	}
	
	public float getTime()
	{
		return time;
	}

	public void setTime(float _time)
	{
		time = _time;
	}

	public int getEasing()
	{
		return easing;
	}

	public void setEasing(int _easing)
	{
		easing = _easing;
	}
	
	public AFAveSceneTransition(String _target)
	{
		target = _target;
		type = null;
		
		direction = 0;
		time = 500.0f;
		easing = AveGlobalConstants.AveEasingLinear;
	}

	public String toString()
	{
		return (type + " > target: " + target + "   direction: " + direction + "   time: " + time + "   easing: " + easing);
	}
}
