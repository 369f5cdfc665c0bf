/*
 * Holds two sets of action lists, composition lists and will-appear lists, each keyed by a string
 * id, plus a fade flag for reset. A list is fetched by its id, or the id "randomAction" picks one
 * registered list at random with a Random shared by all instances. getWillAppearActions joins
 * every will-appear list into one new list. The bulk setters merge into the existing maps instead
 * of replacing them, and the map getters return the live maps, so changes made through them show
 * up here.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LEMotionComposerDescription extends LEWebViewDescription {

    private static final long serialVersionUID = 1L;
    /**
     * Static, so every instance draws from the same generator; nextInt(n) returns a value from 0
     * to n-1.
     */
    private static Random sRandomGenerator = new Random();

    /**
     * Map of action composition list where the key is the id of the list, and the AveActionDescription list is the list of actions to
     * perform of the action composition action
     */
    private Map<String, List<AveActionDescription>> _willAppearActionLists = new HashMap<String, List<AveActionDescription>>();
    /**
     * A HashMap, so the key order used for the random pick and for any iteration is unspecified.
     */
    private Map<String, List<AveActionDescription>> _compositionActionLists = new HashMap<String, List<AveActionDescription>>();

    private boolean _fade = false;


    public List<AveActionDescription> getCompositionList(String id) {
        // Any other id is a plain lookup and gives null when nothing is stored under it.
        if (!id.equals("randomAction"))
            return _compositionActionLists.get(id);
        else {
            List<AveActionDescription> result;

            if (_compositionActionLists.size() > 1) {
                List<String> keys = new ArrayList<String>(_compositionActionLists.keySet());
                // With three lists, for example, nextInt(3) returns 0, 1 or 2, which indexes the
                // snapshot of keys taken on the line above.
                int number = sRandomGenerator.nextInt(_compositionActionLists.size());
                String key = keys.get(number);
                result = _compositionActionLists.get(key);
            } else if (_compositionActionLists.size() > 0) {
                // With exactly one list, that list is returned without drawing a random number.
                List<String> keys = new ArrayList<String>(_compositionActionLists.keySet());
                String key = keys.get(0);
                result = _compositionActionLists.get(key);
            } else
                result = null;
            // Null when no composition list has been registered.
            return result;
        }
    }

    public void addCompositionActionList(String id,
                                         List<AveActionDescription> actionDescriptionList)

    {

        // Stores the caller's list by reference and replaces any list already stored under the
        // same id.
        _compositionActionLists.put(id, actionDescriptionList);

    }

    public void removeCompositionActionList(String id) {
        _compositionActionLists.remove(id);
    }

    public Map<String, List<AveActionDescription>> getCompositionActionLists() {
        return _compositionActionLists;
    }

    public void setCompositionActionLists(
            Map<String, List<AveActionDescription>> compositionActions) {
        // Merges with putAll, so ids that are missing from the argument keep their current lists.
        _compositionActionLists.putAll(compositionActions);
    }

    /**
     * @return the will-appear action list with the given id, or a random one for "randomAction"
     */
    public List<AveActionDescription> getWillAppearList(String id) {
        if (!id.equals("randomAction"))
            return _willAppearActionLists.get(id);
        else {
            List<AveActionDescription> result = null;

            // A single branch is enough here, because nextInt(1) always returns 0.
            if (_willAppearActionLists.size() > 0) {
                List<String> keys = new ArrayList<String>(_willAppearActionLists.keySet());
                int number = sRandomGenerator.nextInt(_willAppearActionLists.size());
                String key = keys.get(number);
                result = _willAppearActionLists.get(key);
            }
            return result;
        }
    }

    public List<AveActionDescription> getWillAppearActions() {
        // Returns null rather than an empty list when there is nothing to join.
        if (_willAppearActionLists == null
                || _willAppearActionLists.size() == 0)
            return null;
        List<String> keys = new ArrayList<String>(_willAppearActionLists.keySet());

        List<AveActionDescription> actions = new ArrayList<AveActionDescription>();

        // Lists are appended in the map's iteration order; lists of 2 and 3 actions give one list
        // of 5.
        for (String string : keys) {
            actions.addAll(_willAppearActionLists.get(string));
        }
        return actions;
    }

    public void addWillAppearActionList(String id,
                                        List<AveActionDescription> actionDescriptionList)

    {
        _willAppearActionLists.put(id, actionDescriptionList);

    }

    public void removeWillAppearActionList(String id) {
        _willAppearActionLists.remove(id);
    }

    public Map<String, List<AveActionDescription>> getWillAppearActionLists() {

        return _willAppearActionLists;
    }

    public void setWillAppearActionLists(Map<String, List<AveActionDescription>> willAppearActions) {
        // Merges in the same way as setCompositionActionLists.
        _willAppearActionLists.putAll(willAppearActions);
    }

    /**
     * @return the fade for reset <br/>
     * false disable the fade<br/>
     * true enable the fade
     */
    public boolean isFade() {
        return _fade;
    }

    /**
     * @param fade Boolean value<br/>
     *             false disable the fade<br/>
     *             true enable the fade for reset
     */
    public void setFade(boolean fade) {
        _fade = fade;
    }
}
