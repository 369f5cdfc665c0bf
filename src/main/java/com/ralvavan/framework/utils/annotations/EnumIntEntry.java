/*
 * Annotation type pairing one string name with one int value.
 */
package com.ralvavan.framework.utils.annotations;

public @interface EnumIntEntry {

    String name();
    int value();
}
