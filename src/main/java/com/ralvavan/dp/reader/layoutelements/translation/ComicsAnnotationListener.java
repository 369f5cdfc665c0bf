/*
 * Callback told the id of an annotation that has changed.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

public interface ComicsAnnotationListener
{
    void annotationChanged(String annotationId);
}
