package com.android.internal.util;

/**
 * Stand-in for the platform's hidden com.android.internal.util.Predicate, gone from the Android
 * runtimes the tests run on, which the served Fresco 0.10 image pipeline still uses (its caches
 * pick entries with it).
 */
public interface Predicate<T> {

    boolean apply(T t);
}
