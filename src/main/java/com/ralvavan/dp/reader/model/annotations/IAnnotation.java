/*
 * Annotation model used by the manager and the query attributes, adding type, text, colour,
 * selection points and note to the item fields of IItems.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;

public interface IAnnotation extends IItems {

    AnnotationTypeEnum getType();

    String getText();

    int getColor();

    void setColor(int color);

    void setText(String text);

    void setType(AnnotationTypeEnum type);

    PointF[] getSelectionPoints();

    void setSelectionPoints(PointF[] selectionPoints);

    void setNote(String note);

    @Override
    boolean equals(Object object);
}
