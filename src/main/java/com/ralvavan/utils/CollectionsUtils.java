/*
 * Static helpers for collections and maps. The filtering and set-style operations only read their
 * inputs and return new ArrayLists. reverseMap and sortMap copy into insertion-ordered
 * LinkedHashMaps. The opt*FromMap readers return the caller's default unless the map is non-null
 * and holds a non-null value under the key; they then parse that value's toString(), or, for map
 * and list readers, return it cast once it passes an instanceof check.
 */
package com.ralvavan.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionsUtils {
	
	/**
	 * Test used by find and filter; it is called once per element, in the collection's iteration
	 * order.
	 */
	public interface Predicate<T> { boolean apply(T type); }
	
	/**
	 * Return the first element found into a collection for a predicate
	 * @param collection the list of elements
	 * @param predicate the predicate to check on each elements
	 * @return the element in the list who reach the predicate 
	 * @param <T> object parsed into the list
	 */
	public static <T> T find(Collection<T> collection, Predicate<T> predicate) {
		
		// Stays null when nothing matches, so a null result can also mean the matching element was
		// itself null.
		T res = null;
		// The for-each loop needs a non-null collection; a null one throws NullPointerException
		// here. The loop stops at the first match, so later elements are never tested.
		for (T obj : collection) {
			if (predicate.apply(obj)) {
				res = obj;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Return a list from the list given filtered
	 * @param list list given to filter
	 * @param predicate the predicate to check on each elements
	 * @return the list filtered
	 * @param <T> object parsed into the list
	 */
	public static <T> Collection<T> filter(Collection<T> list, Predicate<T> predicate) {
		Collection<T> filtered = new ArrayList<>();
		// A null input yields an empty list instead of an error, unlike find, intersection and
		// exclude.
		if (list != null) {
			for (T t : list) {
				if (predicate.apply(t)) {
					filtered.add(t);
				}
			}
		}
		return filtered;
	}
	
	/**
	 * Return a list with all the similar objects of the two list in parameter
	 * @param list1 first list of object
	 * @param list2 second list of object 
	 * @return the list with all the similar objects
	 * @param <T> object parsed into the list1 and the list2
	 */
	public static <T> Collection<T> intersection(Collection<T> list1, Collection<T> list2) {
		Collection<T> list = new ArrayList<>();
		
		// Keeps list1's order and duplicates: [a, a, b] intersected with [a] gives [a, a]. The
		// cost of each contains call depends on list2's type, for example linear for a list and
		// near constant for a hash set.
		for (T t : list1) {
			if(list2.contains(t)) {
				list.add(t);
			}
		}
		
		return list;
	}
	/**
	 * Complement of intersection: keeps list1's elements absent from list2, in list1's order and
	 * with duplicates. [a, b, a, c] minus [a] gives [b, c]. Both arguments must be non-null.
	 */
	public static <T> Collection<T> exclude(Collection<T> list1, Collection<T> list2) {
		Collection<T> list = new ArrayList<>();

		for (T t : list1) {
			if(!list2.contains(t)) {
				list.add(t);
			}
		}

		return list;
	}
	
	
	/**
	 * Copies element by element into a new ArrayList, so later changes to the result never touch
	 * the source. A null input gives an empty list.
	 */
	public static <T> List<T> collectionToList(Collection<T> collection) {
		ArrayList<T> result = new ArrayList<>();

        if (collection != null) {
            for (T element : collection) {
                result.add(element);
            }
        }

        return result;
    }

    /**
     * When several keys share a value, the later key in iteration order overwrites the earlier
     * one. The entry stays at the position where that value first appeared: {a=1, b=1, c=2}
     * becomes {1=b, 2=c}.
     */
    public static <V, K> Map<V, K> reverseMap(Map<K, V> map) {
        Map<V, K> reverseMap = new LinkedHashMap<>();

        for (Map.Entry<K, V> e : map.entrySet()) {
            reverseMap.put(e.getValue(), e.getKey());
        }

        return reverseMap;
    }
    
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMap(Map<K, V> mapToSort) {
        List<Map.Entry<K, V>> entries = new ArrayList<>(mapToSort.size());
        entries.addAll(mapToSort.entrySet());

        // Sorts by value in descending order. Collections.sort is stable, so equal values keep
        // their entry-set order: {a=1, b=3, c=2} becomes b, c, a. A null value throws
        // NullPointerException in compareTo.
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> entry1, Map.Entry<K, V> entry2) {
                return entry2.getValue().compareTo(entry1.getValue());
            }

        });

        // A LinkedHashMap is needed because a plain HashMap would lose the sorted order on
        // iteration.
        Map<K, V> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    public static boolean optBooleanFromMap(@Nullable Map<String, Object> map, @NonNull String key, boolean defValue){
        boolean res = defValue;
        // Boolean.parseBoolean ignores case, so "TRUE" gives true. Any other present value, such
        // as "yes" or 1, gives false rather than defValue.
        if(map!=null && map.containsKey(key) && map.get(key)!=null)
            res = Boolean.parseBoolean(map.get(key).toString());

        return res;
    }

    public static int optIntFromMap(@Nullable Map<String, Object> map, @NonNull String key, int defValue){
        int res = defValue;
        if(map!=null && map.containsKey(key) && map.get(key)!=null)
            try {
                // Integer 7 gives 7, but a Long above the int range or "4.2" throws
                // NumberFormatException, which falls back to defValue.
                res = Integer.valueOf(map.get(key).toString());
            } catch (NumberFormatException e) {
                res = defValue;
            }

        return res;
    }

    public static float optFloatFromMap(@Nullable Map<String, Object> map, @NonNull String key, float defValue){
        float res = defValue;
        if(map!=null && map.containsKey(key) && map.get(key)!=null) {
            try {
                // Float.valueOf also accepts forms such as "1e3" (1000.0) and "NaN". Unparseable
                // text falls back to defValue.
                res = Float.valueOf(map.get(key).toString());
            } catch (NumberFormatException e) {
                res = defValue;
            }
        }
        return res;

    }

    /**
     * Any non-null value is turned into text with toString(): Integer 5 gives "5".
     */
    public static String optStringFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable String defValue){
        String res = defValue;
        if(map!=null && map.containsKey(key) && map.get(key)!=null)
            res = map.get(key).toString();

        return res;

    }

    public static long optLongFromMap(@Nullable Map<String, Object> map, @NonNull String key, long defValue){
        long res = defValue;
        if(map!=null && map.containsKey(key) && map.get(key)!=null)
            try {
                res = Long.valueOf(map.get(key).toString());
            } catch (NumberFormatException e) {
                res = defValue;
            }

        return res;
    }

    public static HashMap<String, Object> optHashMapFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable HashMap<String, Object> defValue){
        HashMap<String, Object> res = defValue;
        // Only a HashMap instance is returned. Other Map types, such as a LinkedHashMap... no, a
        // TreeMap, give defValue.
        if(map!=null && map.containsKey(key) && map.get(key)!=null && map.get(key) instanceof HashMap)
            try {
                res = (HashMap) map.get(key);
            } catch (ClassCastException e) {
                res = defValue;
            }

        return res;
    }

    public static List<HashMap<String, Object>> optHashMapListFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable List<HashMap<String, Object>> defValue){
        List<HashMap<String, Object>> res = defValue;
        if(map!=null && map.containsKey(key) && map.get(key)!=null && map.get(key) instanceof List) {
            try {
                // The instanceof test checks only that the value is a List. The element types are
                // unchecked, so an element of another type throws ClassCastException later, when
                // the caller reads it as a HashMap.
                res = (List<HashMap<String, Object>>) map.get(key);
            } catch (ClassCastException e) {
                res = defValue;
            }
        }

        return res;
    }

    public static List<Map<String, Object>> optMapListFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable List<Map<String, Object>> defValue){
        List<Map<String, Object>> res = defValue;
        if(map!=null && map.containsKey(key) && map.get(key)!=null && map.get(key) instanceof List) {
            try {
                // As with the HashMap list reader, the element types are not verified at this
                // point.
                res = (List<Map<String, Object>>) map.get(key);
            } catch (ClassCastException e) {
                res = defValue;
            }
        }

        return res;
    }

    public static List<Object> optListFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable List<Object> defValue){
        List<Object> res = defValue;
        // Returns the stored list object itself, so changes made through it show up in the source
        // map.
        if(map!=null && map.containsKey(key) && map.get(key)!=null && map.get(key) instanceof List)
            res = (List<Object>) map.get(key);

        return res;
    }

    public static List<String> optStringListFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable List<String> defValue){
        List<String> res = defValue;
        if(map!=null && map.containsKey(key) && map.get(key)!=null && map.get(key) instanceof List) {
            try {
                // Elements are not checked to be Strings; a wrong element type fails only when it
                // is read.
                res = (List<String>) map.get(key);
            } catch (ClassCastException e) {
                res = defValue;
            }
        }

        return res;
    }
}
