package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The description of an action concentrator layout element
 * 
 * @param <T>
 *            The data type you will use as IDs
 * 
 */
public class LEActionConcentratorDescription<T> extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private static Random sRandomGenerator = new Random();

	private Map<T, List<AveActionDescription>> _aveActionsLists;

	/**
	 * Default constructor
	 */
	public LEActionConcentratorDescription() {
		_aveActionsLists = new HashMap<T, List<AveActionDescription>>();
	}

	/**
	 * Get the actions list with the specified action list id.
	 * "randomAction" picks one of the lists at random.
	 * 
	 * @param aveActionListId The action list id
	 * @return The list of actions with the specified id, null if there
	 * are no actions with this id.
	 */
	public List<AveActionDescription> getAveActionsList(T aveActionListId) {
		List<AveActionDescription> result = null;
		// The id is compared with a String, so "randomAction" only applies when T is String; a
		// null id throws here.
		if (!aveActionListId.equals("randomAction")) {
			result = _aveActionsLists.get(aveActionListId);
		} else {
			// With no lists, a random pick returns null instead of calling nextInt(0), which would
			// throw.
			if (_aveActionsLists.size() > 0) {
				// Keys are copied to a list so one can be taken by index; e.g. with 3 lists
				// nextInt(3) gives 0, 1 or 2.
				List<T> keys = new ArrayList<T>(_aveActionsLists.keySet());
				int randomInt = sRandomGenerator.nextInt(_aveActionsLists.size());
				T randomKey = keys.get(randomInt);
				result = _aveActionsLists.get(randomKey);
			}
		}

		return result;
	}

	/**
	 * Add the actions list to this actions concentrator.
	 * 
	 * @param listId The id to set to the list we're adding.
	 * @param actionList The list containing AveAction's.
	 */
	public void addAveActionsList(T listId, List<AveActionDescription> actionList) {
		// An existing list with the same id is replaced.
		_aveActionsLists.put(listId, actionList);
	}

	/**
	 * Remove the action list identified by the specified identifier
	 * 
	 * @param listId The identifier of the action list to remove
	 */
	public void removeActionList(T listId) {
		_aveActionsLists.remove(listId);
	}

	/**
	 * Get actions lists
	 * 
	 * @return A list of actions lists
	 */
	public Map<T, List<AveActionDescription>> getAveActionsLists() {
		// The live map is returned, so changes made by the caller affect this description.
		return _aveActionsLists;
	}
	
	/**
	 * Add these action lists into this action concentrator, replacing any list
	 * with the same key.
	 * 
	 * @param actionLists The action list to add.
	 */
	public void addAveActionsLists(Map<T, List<AveActionDescription>> actionLists) {
		_aveActionsLists.putAll(actionLists);
	}
}
