/*
 * Tracks a set of named boolean triggers and reports whether all of them are true, which is the
 * condition for running the triggered actions. Each trigger keeps its current value and the
 * default it was added with, so initTriggers can restore the starting state. A cached all-true
 * flag lets setTriggerValue answer without scanning when a true value is set and the cache is
 * already true; every other path recomputes it through canExecuteTrigerredAction. Values can be
 * saved as a "/"-separated string and restored by position, so the trigger order set by addTrigger
 * must stay the same between save and load.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LEMultiTriggerDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps insertion order; putting a key that is already present keeps its
	 * position, which the index-based setter and persistence rely on.
	 */
	private Map<String, Boolean> _triggers = new LinkedHashMap<String, Boolean>();
	private Map<String, Boolean> _triggersDefault = new LinkedHashMap<String, Boolean>();
	private List<AveActionDescription> _triggeredAction = new ArrayList<AveActionDescription>();

	/**
	 * True means the last check found every trigger true; it starts true, so a set with no
	 * triggers counts as satisfied.
	 */
	private boolean _isTriggersValueAtTrue = true;

	public LEMultiTriggerDescription() {
		// Nothing to do
	}

	public Map<String, Boolean> getTriggers() {
		return _triggers;
	}

	public void addTrigger(String key, Boolean value) {
		_triggers.put(key, value);
		_triggersDefault.put(key, value);
		// With triggers added as true, true, false, the cache ends up false and stays false for
		// every later add.
		_isTriggersValueAtTrue = _isTriggersValueAtTrue && value;
	}

	public List<AveActionDescription> getTriggeredAction() {
		return _triggeredAction;
	}

	public void addTriggeredAction(AveActionDescription triggeredAction) {
		_triggeredAction.add(triggeredAction);
	}

	public void setTriggeredAction(List<AveActionDescription> triggeredAction) {
		// Replaces the list reference, so a list obtained earlier from getTriggeredAction is no
		// longer the one held here.
		_triggeredAction = triggeredAction;
	}

	public boolean setTriggerValue(String key, boolean value) {
		_triggers.put(key, value);
		// Setting a false value, or any value while the cache is false, falls through to a full
		// scan, which also refreshes the cache.
		if (value && _isTriggersValueAtTrue) {
			return true;
		}
		return canExecuteTrigerredAction();
	}

	public boolean setTriggerValue(int index, boolean value) {
		// The index follows insertion order; an index outside 0 to size-1 makes ArrayList.get
		// throw IndexOutOfBoundsException.
		List<String> keys = new ArrayList<String>(_triggers.keySet());
		String key = keys.get(index);
		_triggers.put(key, value);
		if (value && _isTriggersValueAtTrue) {
			return true;
		}
		return canExecuteTrigerredAction();
	}

	public boolean canExecuteTrigerredAction() {
		boolean result = true;
		// Stops at the first false value; an empty map leaves the result true.
		for (Iterator<Map.Entry<String, Boolean>> iterator = _triggers.entrySet().iterator(); iterator.hasNext() && result;) {
			Map.Entry<String, Boolean> entry = iterator.next();

			result = entry.getValue();
		}
		_isTriggersValueAtTrue = result;
		return result;
	}

	private void copyFirstMapInSecondMap(Map<String, Boolean> trigger, Map<String, Boolean> trigers) {
		// Clears the target first, so keys that exist only in the current state are dropped.
		trigers.clear();
		Iterator<Map.Entry<String, Boolean>> iterator = trigger.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Boolean> next = iterator.next();
			String key = next.getKey();
			boolean isTrue = next.getValue();
			trigers.put(key, isTrue);
		}
	}

	public boolean initTriggers() {
		// The cache is recomputed because the restored defaults may differ from the values that
		// were just replaced.
		copyFirstMapInSecondMap(_triggersDefault, _triggers);
		return canExecuteTrigerredAction();
	}

	public boolean setTriggersValue(boolean value) {
		Map<String, Boolean> newValueMap = new LinkedHashMap<String, Boolean>();
		for (Iterator<Map.Entry<String, Boolean>> iterator = _triggers.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Boolean> entry = iterator.next();
			newValueMap.put(entry.getKey(), value);
		}
		// A new map replaces the old one, so a map obtained earlier from getTriggers no longer
		// reflects the state.
		_triggers = newValueMap;
		_isTriggersValueAtTrue = value;

		return _isTriggersValueAtTrue;
	}

	/**
	 * The data holds values separated by "/", applied to keys by position. For example,
	 * "true/false/" with keys a, b gives a=true and b=false, because split drops the trailing
	 * empty string. Keys beyond the stored values are dropped from the map, and text other than
	 * "true" parses as false. The cache is recomputed on this path.
	 */
	public void initTriggersFromPersistance(String data) {
		if (data != null && !data.equals("")) {
			String[] split = data.split("/");

			Map<String, Boolean> newValueMap = new LinkedHashMap<String, Boolean>();
			Iterator<Map.Entry<String, Boolean>> iterator = _triggers.entrySet().iterator();
			for (int i = 0; iterator.hasNext() && i < split.length; i++) {
				Map.Entry<String, Boolean> entry = iterator.next();
				newValueMap.put(entry.getKey(), Boolean.valueOf(split[i]));
			}
			_triggers = newValueMap;
			// The return value is ignored; the call only refreshes the cached flag.
			canExecuteTrigerredAction();
		} else {
			initTriggers();
		}
	}

	public String getTriggersDataForPersistance() {
		StringBuilder stringBuilder = new StringBuilder();

		for (Iterator<Map.Entry<String, Boolean>> iterator = _triggers.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Boolean> entry = iterator.next();
			// Triggers a=true and b=false give "true/false/", and an empty map gives "".
			stringBuilder.append(entry.getValue());
			stringBuilder.append("/");
		}

		return stringBuilder.toString();
	}
}
