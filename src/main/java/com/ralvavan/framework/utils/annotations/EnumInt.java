/*
 * Annotation type grouping a list of name-to-integer entries.
 */
package com.ralvavan.framework.utils.annotations;

public @interface EnumInt {

    EnumIntEntry[] entries();

}
