package com.ralvavan.framework.utils.fresco;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

/**
 * Common Fresco requests
 */
public class FrescoUtil {

    /**
     * Creates a copy of a closeable (static iamge) Fresco Bitmap object.<br>
     * <p><b>CAUTION</b> : It's your responsibility to recycle this object</p>
     *
     * @param image fresco bitmap cache object to be duplicated
     * @return a copy of the referenced Bitmap in the provided Fresco cache
     */
    public static Bitmap getBitmap(CloseableReference<? extends CloseableImage> image) {
        // Fails fast on a null or closed reference before dereferencing it.
        Preconditions.checkState(CloseableReference.isValid(image));
        CloseableImage closeableImage = image.get();
        // Only static bitmaps are supported; animated or other images throw below.
        if (closeableImage instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) closeableImage;
            Bitmap source = closeableStaticBitmap.getUnderlyingBitmap();
            // Returns a mutable copy, so the caller's bitmap stays usable after the Fresco
            // reference is closed.
            return source.copy(source.getConfig(), true);
        } else {
            throw new UnsupportedOperationException("Unrecognized image class: " + closeableImage);
        }
    }

    /**
     * Creates a BitmapDrawable instance from a closeable (static iamge) Fresco Bitmap object.<br>
     * {@link #getBitmap(CloseableReference)} explains how the underlying Bitmap object is duplicated.
     *
     * @param res   a Resources object. Generally reqruied by a BitmapDrawable instance
     * @param image fresco bitmap cache object to be duplicated
     * @return BitmapDrawable instance containing the Bitmap referenced by the provided Fresco cache
     * @see FrescoUtil#getBitmap(com.facebook.common.references.CloseableReference)
     */
    public static BitmapDrawable createDrawable(Resources res, CloseableReference<CloseableImage> image) {
        // The drawable owns a copied bitmap, so the caller may close the reference afterwards.
        return new BitmapDrawable(res, getBitmap(image));
    }
}
