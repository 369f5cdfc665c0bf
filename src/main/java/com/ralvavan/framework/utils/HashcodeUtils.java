package com.ralvavan.framework.utils;

import java.util.Arrays;

public class HashcodeUtils {

    /**
     * A hash code combining the given values, for hashCode() implementations: equal values in the same
     * order give equal results, and null values are allowed.
     */
    public static int hashcode(Object... values) {
        // Called with no values it gives 1; each null counts as 0.
        return Arrays.hashCode(values);
    }
}
