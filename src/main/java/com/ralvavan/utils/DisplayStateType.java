/*
 * Declares four display state constants, with no fields or behavior of their own.
 */
package com.ralvavan.utils;

public enum DisplayStateType {
	ADDED, ADDING, REMOVED, REMOVING
}
