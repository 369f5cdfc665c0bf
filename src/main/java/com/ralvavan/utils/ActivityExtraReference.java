/*
 * In-memory handoff of objects keyed by a target class, held by one lazily created instance that
 * maps each class to an array of extras. putExtra and putExtras store values; getExtra and
 * getExtras remove the entry, so a value is handed over once, while getExtraWithoutDelete reads it
 * and leaves it in place.
 */
package com.ralvavan.utils;

import java.util.HashMap;

public class ActivityExtraReference {

    private HashMap<Class<?>, Object[]> _references;

    public static ActivityExtraReference getInstance() {
        return ActivityExtraReferenceHolder.sInstance;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance only once.
     */
    private static class ActivityExtraReferenceHolder {
        private static ActivityExtraReference sInstance = new ActivityExtraReference();
    }

    private ActivityExtraReference() {
        _references = new HashMap<>();
    }

    public void putExtra(Class<?> classTarget, Object extra) {
        // A new put replaces any earlier entry for the same class.
        _references.put(classTarget, new Object[]{extra});
    }

    public void putExtras(Class<?> classTarget, Object... extras) {
        _references.put(classTarget, extras);
    }

    public Object getExtra(Class<?> classTarget) {
        // Only the first element is returned, so for an entry stored with putExtras the remaining
        // extras are removed and lost.
        Object[] localReference = _references.remove(classTarget);
        return localReference != null ? localReference[0] : null;
    }

    public Object[] getExtras(Class<?> classTarget) {
        return _references.remove(classTarget);
    }

    public Object getExtraWithoutDelete(Class<?> classTarget) {
        Object[] localReference = _references.get(classTarget);
        return localReference != null ? localReference[0] : null;
    }

    public void deleteExtra(Class<?> classTarget) {
        _references.remove(classTarget);
    }
}
