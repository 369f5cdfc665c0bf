package com.ralvavan.dp.reader.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for pages that may be spreads: a spread joins the values of its pages with ';' (page
 * indexes, names, preview and thumbnail paths), so the value of one page of a spread is the item at
 * its index in the spread.
 */
public class SpreadHelper {

    private static final String SEPARATOR = ";";

    /**
     * Splits a ';'-joined spread value; null or empty gives an empty list.
     */
    public static List<String> splitString(String value) {
        List<String> result = new ArrayList<String>();
        if (!TextUtils.isEmpty(value)) {
            // String.split drops trailing empties: "1;2;" gives [1, 2], while ";2" gives ["",
            // "2"].
            result.addAll(Arrays.asList(value.split(SEPARATOR)));
        }
        return result;
    }

    /**
     * Item at indexInSpread of a ';'-joined value; the index is brought into range, so a single
     * page answers its own value for any index. Null when the value is empty.
     */
    private static String getItem(String value, int indexInSpread) {
        List<String> items = splitString(value);
        if (items.isEmpty()) {
            return null;
        }
        // Clamped to the list. For "3;4", index 5 gives "4" and index -1 gives "3".
        return items.get(Math.max(0, Math.min(indexInSpread, items.size() - 1)));
    }

    /**
     * @return the zero-based global index of the page at indexInSpread of the page or spread, -1 if unknown
     */
    public static int getPageIndex(Page page, int indexInSpread) {
        if (page == null) {
            return -1;
        }
        String index = getItem(page.getPageIndex(), indexInSpread);
        // Trimmed first, so " 4" reads as 4. The stored index is zero-based.
        return index != null ? Constants.parseInt(index.trim()) : -1;
    }

    /**
     * Caption of the page at indexInSpread of the page or spread, as the reader settings ask: its
     * name (PageName), or its one-based global index (PageIndex, the default). Empty when unknown.
     */
    public static String getPageCaptionForDisplay(Page page, int indexInSpread) {
        if (page == null) {
            return "";
        }
        ReaderSettings settings = page.getReaderSettings();
        if (settings != null && settings.getPageCaptionSummary() == Constants.PageCaptionSummary.PageName) {
            String name = getItem(page.getName(), indexInSpread);
            return name != null ? name : "";
        }
        int index = getPageIndex(page, indexInSpread);
        // Shown one-based: stored index 3 is captioned "4".
        return index >= 0 ? String.valueOf(index + 1) : "";
    }

    /**
     * @return the captions of every page shown by the page or spread, in order
     */
    public static List<String> getPagesDisplay(Page page) {
        List<String> result = new ArrayList<String>();
        if (page != null) {
            // A spread reporting zero pages still gets one caption, so the joined caption is never
            // empty for a non-null page.
            int count = (page instanceof Spread) ? Math.max(1, ((Spread) page).getNumberOfPages()) : 1;
            for (int i = 0; i < count; i++) {
                result.add(getPageCaptionForDisplay(page, i));
            }
        }
        return result;
    }

    /**
     * Caption of a whole page or spread: the captions of its pages joined with '-', e.g. "2-3".
     */
    public static String getPageCaptionForDisplay(Page page) {
        return TextUtils.join("-", getPagesDisplay(page));
    }

    /**
     * Size of the images laid side by side: widths added, tallest height; {0, 0} when none can be read.
     */
    public static int[] decodeSizeBitmaps(List<String> paths) {
        int[] size = new int[]{0, 0};
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        for (String path : paths) {
            // Reset for each file so that a file that cannot be read does not keep the previous
            // file's size.
            options.outWidth = 0;
            options.outHeight = 0;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                size[0] += options.outWidth;
                size[1] = Math.max(size[1], options.outHeight);
            }
        }
        return size;
    }

    public static Bitmap concatBitmaps(List<String> paths, PreviewConstraint constraint) {
        return concatBitmaps(paths, constraint, null);
    }

    /**
     * Joins the images side by side (as the pages of a spread) in one bitmap sized by the constraint:
     * its width or its height (the larger side for both) is the constraint's size, keeping the aspect
     * ratio; exactly at that size when the constraint says so, otherwise as near as whole sample
     * sizes allow. A preview resolution, when given, caps the size of each page.
     * @return the joined bitmap, or null when no image can be read
     */
    public static Bitmap concatBitmaps(List<String> paths, PreviewConstraint constraint, Point resolution) {
        int[] size = decodeSizeBitmaps(paths);
        // Null when not a single image could be read; nothing is drawn.
        if (size[0] <= 0 || size[1] <= 0) {
            return null;
        }
        float scale = 1f;
        if (constraint != null && constraint.size > 0) {
            boolean byWidth = constraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH
                    || (constraint.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT && size[0] >= size[1]);
            // Example: two 800x1000 pages with a width constraint of 400 give a scale of 400 /
            // 1600 = 0.25.
            scale = (float) constraint.size / (byWidth ? size[0] : size[1]);
        }
        if (resolution != null && resolution.x > 0 && resolution.y > 0) {
            // The average page width of the list, so each page is capped by the preview
            // resolution.
            int pageWidth = size[0] / paths.size();
            scale = Math.min(scale, Math.min((float) resolution.x / pageWidth, (float) resolution.y / size[1]));
        }
        int sampleSize = 1;
        // Largest power of two that keeps the decoded image at least the target size. A scale of
        // 0.25 gives 4; 0.3 gives 2.
        while (scale * sampleSize * 2 <= 1f) {
            sampleSize *= 2;
        }
        boolean exactly = constraint == null || constraint.exactly;
        // The decoded bitmaps are already 1/sampleSize, so they are drawn at scale * sampleSize.
        // Example: scale 0.3 with sample 2 draws at 0.6.
        float drawScale = exactly ? scale * sampleSize : 1f;
        // Exactly gives the target: 1600 at 0.3 is 480 wide. Otherwise the canvas has the sampled
        // size: 1600 / 2 is 800.
        int width = Math.max(1, Math.round(size[0] * (exactly ? scale : 1f / sampleSize)));
        int height = Math.max(1, Math.round(size[1] * (exactly ? scale : 1f / sampleSize)));

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        float left = 0;
        for (String path : paths) {
            Bitmap page = BitmapFactory.decodeFile(path, options);
            if (page == null) {
                continue;
            }
            int pageWidth = Math.round(page.getWidth() * drawScale);
            int pageHeight = Math.round(page.getHeight() * drawScale);
            // A null source rect draws the whole page, scaled into the destination.
            canvas.drawBitmap(page, null, new Rect(Math.round(left), 0, Math.round(left) + pageWidth, pageHeight), null);
            // Pages go left to right in list order; pages that could not be read leave no gap.
            left += pageWidth;
            // Recycled straight after drawing, so only one decoded page is held at a time.
            page.recycle();
        }
        return result;
    }
}
