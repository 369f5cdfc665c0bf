/*
 * Converts rectangles and sizes between absolute values and ratios of a reference size, so a shape
 * measured at one page size can be rebuilt at another. getRatioFrom and getRatiosFrom go from
 * absolute values to ratios, and getRectFromRatio and getRectFromRatios go back. The Ratio classes
 * wrap a PointF or RectF and read its fields by string key.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnnotationDrawingHelper
{

    /**
     * A zero or negative reference gives 0 instead of dividing. For a reference of 200 and a
     * fragment of 50 the ratio is 0.25.
     */
    public static float getRatioFrom(final float aReference, final float aFragment)
    {
        return !(aReference <= 0) ? aFragment / aReference : 0;
    }

    /**
     * Horizontal edges are divided by the reference width and vertical edges by its height; the
     * reference's own left and top are not subtracted. With reference (100,100,300,500) the width
     * is 200 and the height 400, so a fragment left of 50 becomes 0.25.
     */
    public static RectF getRatioFrom(final RectF aReference, final RectF aFragment)
    {
        float left = getRatioFrom(aReference.right - aReference.left, aFragment.left);
        float top = getRatioFrom(aReference.bottom - aReference.top, aFragment.top);
        float right = getRatioFrom(aReference.right - aReference.left, aFragment.right);
        float bottom = getRatioFrom(aReference.bottom - aReference.top, aFragment.bottom);
        return new RectF(left, top, right, bottom);
    }

    /**
     * The inverse of getRatioFrom: each ratio is multiplied by the reference width or height. The
     * result starts at 0,0, not at the reference's left and top; a ratio of 0.25 on a width of 200
     * gives 50 again.
     */
    public static RectF getRectFromRatio(final RectF aReference, final RectF aFragment)
    {
        float left = (aReference.right - aReference.left) * aFragment.left;
        float right = (aReference.right - aReference.left) * aFragment.right;
        float top = (aReference.bottom - aReference.top) * aFragment.top;
        float bottom = (aReference.bottom - aReference.top) * aFragment.bottom;

        return new RectF(left, top, right, bottom);
    }

    /**
     * Returns null, not an empty array, for a null or empty input.
     */
    public static RectF[] getRatiosFrom(final RectF refSize, final RectF[] aCache)
    {
        RectF ratios[] = null;
        if(aCache != null && aCache.length > 0)
        {
            ratios = new RectF[aCache.length];
            int aCacheCounter = 0;
            for(RectF r : aCache)
            {
                ratios[aCacheCounter++] = getRatioFrom(refSize, r);
            }
        }
        return ratios;
    }

    /**
     * Expects a non-null array and returns one rectangle per ratio, in the same order.
     */
    public static RectF[] getRectFromRatios(final RectF refSize, final RectF[] fragCache)
    {
        RectF[] cache = new RectF[fragCache.length];
        int aCacheCounter = 0;
        for(RectF ratio : fragCache)
        {
            cache[aCacheCounter++] = getRectFromRatio(refSize, ratio);
        }
        return cache;
    }

    /**
     * x holds the width ratio and y the height ratio, each 0 when its reference is not positive.
     */
    public static PointF getPointFRatio(final float refWidth, final float aWidth, final float refHeight, final float aHeight)
    {
        final float widthRatio = getRatioFrom(refWidth, aWidth);
        final float heightRatio = getRatioFrom(refHeight, aHeight);
        return new PointF(widthRatio, heightRatio);
    }

    /**
     * The key list is filled in the constructor through provideKeys, so that method runs before
     * any subclass constructor body and must not depend on subclass fields.
     */
    public static abstract class Ratio<T>
    {
        protected T              _structure;
        protected List<String>   _keys;

        Ratio(final T aStructure)
        {
            _structure = aStructure;
            _keys = provideKeys();
        }

        /**
         * True only when every given key is known; it returns false at the first unknown key, and
         * true when no key is given.
         */
        public boolean contain(final String... aKey)
        {
            boolean res = false;
            for(String s : aKey)
            {
                if(!_keys.contains(s))
                {
                    return res;
                }
            }
            return res = true;
        }

        public T getStructure()
        {
            return _structure;
        }

        public abstract float get(final String aKey);

        protected abstract List<String> provideKeys();

        public abstract Ratio<T> deepCopy();
    }

    public static class PointFRatio extends Ratio<PointF>
    {
        public PointFRatio(final PointF aPointF)
        {
            super(aPointF);
        }

        @Override
        public float get(final String key)
        {
            // Any key other than "x" or "y" gives -1.
            return key.equals("x") ? _structure.x : key.equals("y") ? _structure.y : -1;
        }

        @Override
        protected List<String> provideKeys()
        {
            return new ArrayList(Arrays.asList("x", "y"));
        }

        @Override
        public Ratio<PointF> deepCopy()
        {
            // A new PointF is copied from the values, so changing the copy leaves this structure
            // unchanged.
            return new PointFRatio(new PointF(getStructure().x, getStructure().y));
        }
    }

    public static class RectFRatio extends Ratio<RectF>
    {
        public RectFRatio(final RectF aRectF)
        {
            super(aRectF);
        }

        @Override
        public List<String> provideKeys()
        {
            return new ArrayList(Arrays.asList("left", "top", "right", "bottom"));
        }

        @Override
        public Ratio<RectF> deepCopy()
        {
            return new RectFRatio(new RectF(getStructure().left, getStructure().top, getStructure().right,
                    getStructure().bottom));
        }

        @Override
        public float get(final String key)
        {
            return key.equals("left") ? _structure.left : key.equals("top") ? _structure.top : key
                    .equals("right") ? _structure.right : key.equals("bottom") ? _structure.bottom : -1;
        }
    }
}
