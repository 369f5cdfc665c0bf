/*
 * Declares an empty annotation class with no fields or methods.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

public class Note {
}
