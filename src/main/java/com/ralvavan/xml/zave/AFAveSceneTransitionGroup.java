/*
 * Gathers transitions under a targets string and an order code, which defaults to
 * AFAveSceneTransitionOrderWith, and keeps them in a Hashtable keyed by each transition's target.
 */
package com.ralvavan.xml.zave;

import java.util.Dictionary;
import java.util.Hashtable;

public class AFAveSceneTransitionGroup
{
	public String	_targets;
	public int _order;

	public Dictionary<String, AFAveSceneTransition>	_transitions;
	
	public String getTarget()
	{
		return _targets;
	}

	public void setTargets(String targets)
	{
		this._targets = targets;
	}
	
	public int getOrder()
	{
		return _order;
	}

	public void setOrder(int _order)
	{
		this._order = _order;
	}


	public AFAveSceneTransitionGroup(String targets)
	{
		_targets = targets;
		_order = AFAveSceneTransition.AFAveSceneTransitionOrderWith;
		_transitions = new Hashtable<String, AFAveSceneTransition>();
	}

	public void addTransition(AFAveSceneTransition _transition)
	{
		// Null or empty targets are skipped, since Hashtable rejects null keys; a second
		// transition for the same target replaces the first.
		if ((_transition != null) && (_transition.target != null) && !_transition.target.isEmpty()) 
		{
			_transitions.put(_transition.target, _transition);
		}
	}
	
	public AFAveSceneTransition transitionForTarget(String target)
	{
		AFAveSceneTransition result = null;
		
		// Null or empty targets return null without a lookup; unknown targets get null from the
		// table.
		if ((target != null) && !target.isEmpty())
		{
			result = _transitions.get(target);
		}
		
		return result;
	}
	
	public String toString()
	{
		return ("group > targets: " + _targets + "   order: " + _order);
	}
	
}
