/*
 * Declares a type with no fields and no methods.
 */
package com.ralvavan.dp.reader.engine.navigation;

public class PageView {
}
