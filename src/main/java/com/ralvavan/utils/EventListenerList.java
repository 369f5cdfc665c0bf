package com.ralvavan.utils;

import java.lang.reflect.Array;

/**
 * List of listeners kept as pairs, a class followed by the listener registered under it, in the
 * manner of javax.swing.event.EventListenerList (absent on Android). The array is copied on each
 * change, so a caller may walk getListenerList() while listeners are added or removed.
 */
public class EventListenerList {

    /**
     * One shared empty array; having length 0, it is never written.
     */
    private static final Object[] NULL_ARRAY = new Object[0];

    private transient Object[] _listenerList = NULL_ARRAY;

    /**
     * Returns the pairs as class, listener, class, listener...; the array must not be modified.
     */
    public Object[] getListenerList() {
        // Changes replace the array and never write into it, so a returned array never changes
        // under the caller.
        return _listenerList;
    }

    /**
     * Returns the listeners registered under exactly the given class, in registration order.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T[] getListeners(Class<T> t) {
        // One read of the field keeps counting and copying on the same array.
        Object[] lList = _listenerList;
        int n = getListenerCount(lList, t);
        T[] result = (T[]) Array.newInstance(t, n);
        int j = 0;
        for (int i = 0; i < lList.length; i += 2) {
            // Classes are compared by identity, so listeners added under a subclass or interface
            // are not returned.
            if (lList[i] == t) {
                result[j++] = (T) lList[i + 1];
            }
        }
        return result;
    }

    private int getListenerCount(Object[] list, Class<?> t) {
        int count = 0;
        for (int i = 0; i < list.length; i += 2) {
            if (t == list[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Adds the listener under the given class; a null listener is ignored.
     */
    public synchronized <T> void add(Class<T> t, T l) {
        if (l == null) {
            return;
        }
        // This check keeps every pair typed, so the unchecked cast in getListeners holds.
        if (!t.isInstance(l)) {
            throw new IllegalArgumentException("Listener " + l + " is not of type " + t);
        }
        int i = _listenerList.length;
        Object[] tmp = new Object[i + 2];
        System.arraycopy(_listenerList, 0, tmp, 0, i);
        tmp[i] = t;
        tmp[i + 1] = l;
        _listenerList = tmp;
    }

    /**
     * Removes the last registration of this very listener (by identity) under the given class.
     */
    public synchronized <T> void remove(Class<T> t, T l) {
        if (l == null) {
            return;
        }
        int index = -1;
        // Searching from the end removes the most recent of duplicate registrations.
        for (int i = _listenerList.length - 2; i >= 0; i -= 2) {
            if ((_listenerList[i] == t) && (_listenerList[i + 1] == l)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            Object[] tmp = new Object[_listenerList.length - 2];
            System.arraycopy(_listenerList, 0, tmp, 0, index);
            // When the removed pair is last, there is nothing after it to copy.
            if (index < tmp.length) {
                System.arraycopy(_listenerList, index + 2, tmp, index, tmp.length - index);
            }
            // An emptied list goes back to the shared empty array.
            _listenerList = (tmp.length == 0) ? NULL_ARRAY : tmp;
        }
    }
}
