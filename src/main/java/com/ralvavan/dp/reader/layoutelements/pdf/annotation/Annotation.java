package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

/**
 * Annotation built as a chain of decorators around one original; most calls are forwarded down the
 * chain to the innermost annotation.
 */
public interface Annotation extends IAnnotation
{
    public abstract long getOrderingPosition();

    public void allowUIThreadComputing(final boolean allow);

    public boolean isUIThreadComputingAllowed();

    public void draw(final Canvas canvas);

    public PointF[] getPositions();

    public boolean isValid();

    public Annotation getOriginal();

    public Annotation deepCopy();

    /**
     * Returns the first annotation in the chain, outermost first, that is an instance of the
     * class, or null if none is.
     */
    public <T extends Annotation> T get(final Class<T> clazz);

    public boolean compute(boolean force);

    /**
     * Returns the new head of the chain, which is the wrapped annotation when this outermost
     * decorator is the one removed.
     */
    public Annotation remove(final Class<? extends AnnotationDecorator> aClazz);

    @Override
    public boolean equals(final Object object);

    public <T extends AnnotationDecorator> T getDecorator(final Class<T> clazz);

    public boolean has(final Class clazz);

    public List<AnnotationDecorator> getDecorationList();

    /**
     * Get the id of the annotation
     *
     * @return id
     */
    @Override
    String getId();

    /**
     * Set the id of the annotation
     *
     * @param aId annotation id
     */
    @Override
    void setId(final String aId);

    /**
     * Get the path
     *
     * @return path
     */
    @Override
    String getPath();

    /**
     * Set the path
     *
     * @param aPath path
     */
    @Override
    void setPath(final String aPath);
}
