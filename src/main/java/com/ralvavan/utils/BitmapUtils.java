package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Bitmap decoding, scaling, blurring and shadow helpers of the reader and the kiosk.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Decodes the file with the largest power-of-two sample size that keeps both sides at least
     * width x height.
     */
    public static Bitmap getSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = getScale(options, new Point(width, height));
        // This must be reset, or the second decode also returns no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power-of-two sample size that keeps the decoded size at least the resolution,
     * e.g. 2000x1000 for 400x300 gives 2 (1000x500); 1 when the bounds are unknown.
     */
    public static int getScale(BitmapFactory.Options bounds, Point resolution) {
        int scale = 1;
        // When the decode failed, bounds are 0 or negative, and the scale stays 1.
        if (bounds.outWidth > 0 && bounds.outHeight > 0 && resolution.x > 0 && resolution.y > 0) {
            // The loop stops before either side would drop below its target.
            while (bounds.outWidth / (scale * 2) >= resolution.x && bounds.outHeight / (scale * 2) >= resolution.y) {
                scale *= 2;
            }
        }
        return scale;
    }

    public static Bitmap getOptimizedBitmap(String path, int maxSize) {
        return getOptimizedBitmap(path, maxSize, new BitmapFactory.Options());
    }

    /**
     * Decodes the file with the smallest power-of-two sample size that brings its larger side to
     * maxSize or less, e.g. 5000x3000 with 2048 gives 1250x750.
     */
    public static Bitmap getOptimizedBitmap(String path, int maxSize, BitmapFactory.Options options) {
        // The caller's options are reused, and their inSampleSize and inJustDecodeBounds are
        // overwritten.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = getMaxSizeScale(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getOptimizedBitmap(String path, InputStream is, int maxSize) throws IOException {
        return getOptimizedBitmap(path, is, maxSize, new BitmapFactory.Options());
    }

    /**
     * Same as the file form for data read from a stream (e.g. a decrypting one); the stream is
     * read whole, since it is decoded twice. The path is only used in messages.
     */
    public static Bitmap getOptimizedBitmap(String path, InputStream is, int maxSize, BitmapFactory.Options options) throws IOException {
        if (is == null) {
            Log.w(TAG, "No stream for " + path);
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole stream is held in memory. IOUtils.copy leaves it open for the caller to close.
        IOUtils.copy(is, bos);
        byte[] data = bos.toByteArray();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = getMaxSizeScale(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int getMaxSizeScale(BitmapFactory.Options bounds, int maxSize) {
        int scale = 1;
        // A maxSize of 0 or less means no subsampling. Unknown bounds (0 or -1) never enter the
        // loop. For 5000 with 2048 the scale goes 1, 2, 4 (1250).
        if (maxSize > 0) {
            while (Math.max(bounds.outWidth, bounds.outHeight) / scale > maxSize) {
                scale *= 2;
            }
        }
        return scale;
    }

    /**
     * Scales the bitmap and recycles the source when a new bitmap was made.
     */
    public static Bitmap createScaledBitmapNRecycle(Bitmap src, int width, int height, boolean filter) {
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, filter);
        // createScaledBitmap can return the source itself when the size already matches; recycling
        // it then would also kill the result.
        if (scaled != src) {
            // The caller must not use src after this.
            src.recycle();
        }
        return scaled;
    }

    public static int getAllocationByteCount(Bitmap bitmap) {
        // getAllocationByteCount exists from API 19. It can exceed getByteCount when a larger
        // buffer is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getByteCount();
    }

    /**
     * True when every pixel has the same colour, as a render that drew nothing gives; also true for
     * a null or recycled bitmap.
     */
    public static boolean isBitmapSingleColored(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return true;
        }
        int width = bitmap.getWidth();
        // A single row buffer keeps the extra memory at width ints instead of the whole image.
        int[] row = new int[width];
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int pixel : row) {
                if (pixel != first) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A blurred copy of the bitmap: three passes of a box blur of the given radius on each axis,
     * which comes close to a gaussian blur. The source is left untouched.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        // The copy comes first, so the source is never changed, and a radius below 1 still returns
        // a new mutable ARGB_8888 copy.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The two arrays cost 8 bytes per pixel on top of the copy, e.g. 8 MB for 1000x1000.
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs rows from pixels into tmp, then columns back into pixels, so the result
        // ends in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // The window holds 2r+1 pixels, e.g. radius 3 gives 7.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            // These are running channel sums. At most 255 * window, they fit an int.
            int a = 0, r = 0, g = 0, b = 0;
            // The window starts centred on the first pixel, edges repeating the border pixel.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, Math.min(Math.max(i, 0), length - 1), w, horizontal)];
                // >>> keeps alpha from sign-extending.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each mean down.
                out[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // The output is written before the sums move. The sums then slide one step: the
                // pixel at i-radius leaves and the one at i+radius+1 enters, both clamped to the
                // line.
                int pOut = in[index(line, Math.max(i - radius, 0), w, horizontal)];
                int pIn = in[index(line, Math.min(i + radius + 1, length - 1), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // For rows, line is y and i is x. For columns it is the other way round. w stays the row
        // stride in both.
        return horizontal ? line * w + i : i * w + line;
    }

    /**
     * A copy with a blurred shadow of the given size around it, e.g. 100x80 with padding 5 gives
     * 110x90 with the image in the middle.
     */
    public static Bitmap addShadow(Bitmap bitmap, int padding, int color) {
        return addAllAroundShadow(bitmap, new Rect(padding, padding, padding, padding), color);
    }

    /**
     * A copy with a blurred shadow around it, each side of the rect giving the shadow size on
     * that side: a 500x400 image with 10 everywhere becomes 520x420. Null for a null image.
     */
    public static Bitmap addAllAroundShadow(Bitmap bitmap, Rect shadowSizes, int color) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth() + shadowSizes.left + shadowSizes.right;
        int h = bitmap.getHeight() + shadowSizes.top + shadowSizes.bottom;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The blur is half the largest shadow size, e.g. 10 gives 5. It is at least 1, as
        // BlurMaskFilter needs a radius above 0.
        float radius = Math.max(1, Math.max(Math.max(shadowSizes.left, shadowSizes.right), Math.max(shadowSizes.top, shadowSizes.bottom)) / 2f);
        Paint shadowPaint = shadowPaint(color, radius);
        // The shadow is the image's own rectangle, blurred. The blur spreads into the padding, and
        // the image drawn next covers the inside.
        canvas.drawRect(shadowSizes.left, shadowSizes.top, shadowSizes.left + bitmap.getWidth(), shadowSizes.top + bitmap.getHeight(), shadowPaint);
        canvas.drawBitmap(bitmap, shadowSizes.left, shadowSizes.top, null);
        return result;
    }

    /**
     * A transparent width x height bitmap whose edges carry a shadow falling inwards, each side of
     * the rect giving the shadow depth on that side.
     */
    public static Bitmap createBitmapWithShadowInside(int width, int height, Rect shadowSizes, int color) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = Math.max(1, Math.max(Math.max(shadowSizes.left, shadowSizes.right), Math.max(shadowSizes.top, shadowSizes.bottom)) / 2f);
        // A frame around the inner area, blurred, leaves a soft shadow inside the edges.
        Path frame = new Path();
        // With EVEN_ODD, the inner rectangle is a hole, so only the band between the two
        // rectangles is painted.
        frame.setFillType(Path.FillType.EVEN_ODD);
        // The outer edge lies 2*radius past the bitmap, so its blurred fade falls outside and the
        // edges stay fully shaded.
        frame.addRect(-radius * 2, -radius * 2, width + radius * 2, height + radius * 2, Path.Direction.CW);
        // The hole is inset by each side's shadow depth.
        frame.addRect(new RectF(shadowSizes.left, shadowSizes.top, width - shadowSizes.right, height - shadowSizes.bottom), Path.Direction.CW);
        canvas.drawPath(frame, shadowPaint(color, radius));
        return result;
    }

    /**
     * A copy standing on a V-shaped shadow: the shadow under the bottom corners reaches size pixels
     * below the image and rises to its bottom edge in the middle, as under a page lifted at its
     * corners; radius is the blur. The copy has size more pixels on each side.
     */
    public static Bitmap addVShadow(Bitmap bitmap, int radius, int size, int color) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(w + size * 2, h + size * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Path shadow = new Path();
        // The path runs along the top edge, down the right side to size below the image, up to the
        // bottom edge at the middle, then down to size below at the left. The image drawn on top
        // hides all but the V under it.
        shadow.moveTo(size, size);
        shadow.lineTo(size + w, size);
        shadow.lineTo(size + w, size + h + size);
        shadow.lineTo(size + w / 2f, size + h);
        shadow.lineTo(size, size + h + size);
        shadow.close();
        canvas.drawPath(shadow, shadowPaint(color, Math.max(1, radius)));
        canvas.drawBitmap(bitmap, size, size, null);
        return result;
    }

    private static Paint shadowPaint(int color, float radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        return paint;
    }
}
