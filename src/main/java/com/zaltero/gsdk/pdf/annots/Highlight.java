/*
 * Highlight annotation type that adds nothing to TextMarkup but its handle constructor.
 */
package com.zaltero.gsdk.pdf.annots;

public class Highlight extends TextMarkup {
    protected Highlight(long handle) {
        super(handle);
    }
}
