/*
 * Declares a public class with no fields or methods.
 */
package com.ralvavan.dp.reader;

public class ReaderApplicationUtils {
}
