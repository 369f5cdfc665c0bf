// Stand-in for the Android platform's internal Predicate, which Fresco 0.10's image pipeline uses
// and which the SDK the tests run on (35) no longer holds.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
