// Stand-in for the Android platform's hidden interface com.android.internal.util.Predicate, which
// Fresco 0.10.0's image pipeline names (its cache key filters) and which later platforms (the SDK 35
// runtime of the tests) no longer hold.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
