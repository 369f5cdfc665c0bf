/*
 * Declares the callbacks for customising an annotation: save, delete, close, recolor by raw int or
 * named preset, underline, cross out, copy, and a deletion-permission check.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface AnnotationCustomisationListener {

    enum CustomisationColor {
        BLUE,
        GREEN,
        PINK,
        YELLOW,
        DEFAULT,
        NONE;
    }

    void save();

    void delete();

    void closed();

    void color(int color);

    void color(CustomisationColor numColorPreference);

    void underline();

    void crossOut();

    void copy();

    boolean canDeleteAnnotation();
}
