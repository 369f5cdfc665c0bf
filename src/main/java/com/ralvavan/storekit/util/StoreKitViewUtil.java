package com.ralvavan.storekit.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.DeviceUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import java.util.Map;

/**
 * View helpers shared by the store screens: cover ratio and highlight height read from the
 * "physicalData" metadata of a title or category, grid cell sizes, the loading indicator and the
 * share sheet.
 */
public class StoreKitViewUtil {

    private static final String TAG = "StoreKitViewUtil";

    public static final String PHYSICAL_DATA_KEY = "physicalData";
    public static final String DIMENSIONS_KEY = "dimensions";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String HEIGHTS_KEY = "heights";
    public static final String PHONE_KEY = "phone";
    public static final String TABLET_KEY = "tablet";

    /** Cover ratio (width / height) used when the metadata gives no dimensions. */
    public static final float DEFAULT_RATIO = 0.8f;

    /** Highlight height in dips used when the metadata gives none. */
    public static final int DEFAULT_HEIGHT = 250;

    public static final int VIEW_TYPE_APPLICATION = 0;
    public static final int VIEW_TYPE_ISSUE = 1;

    private static final String PROGRESS_BAR_TAG = "StoreKitProgressBar";

    /**
     * Cover ratio (width / height) from metadata {"physicalData": {"dimensions": {"width", "height"}}}.
     */
    public static float getRatioDimensions(Map<String, Object> metadata) {
        // Missing, wrongly typed or non-positive dimensions give DEFAULT_RATIO. For example width
        // 600 and height "800" give 0.75.
        Map<String, Object> dimensions = getPhysicalEntry(metadata, DIMENSIONS_KEY);
        if (dimensions != null) {
            float width = toFloat(dimensions.get(WIDTH_KEY));
            float height = toFloat(dimensions.get(HEIGHT_KEY));
            if (width > 0 && height > 0) {
                return width / height;
            }
        }
        return DEFAULT_RATIO;
    }

    /**
     * Highlight height in dips for this device class, from metadata
     * {"physicalData": {"heights": {"phone", "tablet"}}}.
     */
    public static int parseHeights(Context context, Map<String, Object> metadata) {
        Map<String, Object> heights = getPhysicalEntry(metadata, HEIGHTS_KEY);
        if (heights != null) {
            // Rounded, so 249.6 gives 250. A missing value, or one that rounds to 0 or below,
            // gives DEFAULT_HEIGHT.
            int height = Math.round(toFloat(heights.get(DeviceUtils.isTablet(context) ? TABLET_KEY : PHONE_KEY)));
            if (height > 0) {
                return height;
            }
        }
        return DEFAULT_HEIGHT;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> getPhysicalEntry(Map<String, Object> metadata, String key) {
        // Each level is type-checked, so metadata of another shape gives null instead of a
        // ClassCastException.
        if (metadata != null && metadata.get(PHYSICAL_DATA_KEY) instanceof Map) {
            Object entry = ((Map<String, Object>) metadata.get(PHYSICAL_DATA_KEY)).get(key);
            if (entry instanceof Map) {
                return (Map<String, Object>) entry;
            }
        }
        return null;
    }

    /**
     * Accepts numbers and numeric strings. Anything else, null included, gives 0, which callers
     * treat as absent.
     */
    private static float toFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Not a number: " + value);
            }
        }
        return 0;
    }

    /**
     * Size of a grid cell when {@code span} cells share the container width.
     */
    public static Point getGridItemSizeFromWidth(Context context, int span, int containerWidth, float ratio) {
        // A span below 1 counts as 1. The division drops the remainder: width 1000 over span 3
        // gives 333, and at ratio 0.75 the height is 444. The ratio is used as given, so it must
        // be above 0.
        int width = containerWidth / Math.max(span, 1);
        return new Point(width, Math.round(width / ratio));
    }

    /**
     * Size of a grid cell of the given height, no wider than the container; a grid whose cover
     * ratio is not known yet (0) takes the default ratio.
     */
    public static Point getGridItemSizeFromHeight(Context context, int height, int containerWidth, float ratio) {
        // For example height 300 at ratio 0.8 gives width 240, cut down to containerWidth if that
        // is smaller.
        int width = Math.min(Math.round(height * (ratio > 0 ? ratio : DEFAULT_RATIO)), containerWidth);
        return new Point(width, height);
    }

    /**
     * Width in pixels of {@code percent} of the screen width (never less than {@code minPercent}),
     * less {@code margin} pixels.
     */
    public static int getPercentScreen(Context context, int minPercent, int percent, int margin) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Percent is held between minPercent and 100. On a 1080-pixel screen, percent 40 with
        // minPercent 50 gives 540 less margin. Multiplying before dividing keeps integer
        // precision.
        int boundedPercent = Math.min(Math.max(percent, minPercent), 100);
        return metrics.widthPixels * boundedPercent / 100 - margin;
    }

    /**
     * Shows or hides the loading indicator of the given container, adding it on first show.
     *
     * @return the indicator view, or null when hiding one that was never shown
     */
    public static View setProgressBar(ViewGroup container, boolean show) {
        // Found by tag, so repeated calls reuse the single indicator of the container.
        View progressBar = container.findViewWithTag(PROGRESS_BAR_TAG);
        if (progressBar == null) {
            if (!show) {
                return null;
            }
            // Inflated without attaching, so it takes the container's layout params, then added
            // once.
            progressBar = LayoutInflater.from(container.getContext()).inflate(R.layout.sk_progress_bar, container, false);
            progressBar.setTag(PROGRESS_BAR_TAG);
            container.addView(progressBar);
        }
        if (show) {
            progressBar.findViewById(R.id.sk_progressBar_text).setVisibility(View.VISIBLE);
            // Raised on each show, so it draws over children added after it.
            progressBar.bringToFront();
        }
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        return progressBar;
    }

    /**
     * Returns a blurred copy of the source bitmap (box blur of the given radius, three passes).
     */
    public static CloseableReference<Bitmap> postProcessorActionBlur(Context context, Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory, int radius) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // The caller owns the returned reference and must close it.
        CloseableReference<Bitmap> reference = bitmapFactory.createBitmap(width, height);
        int[] pixels = new int[width * height];
        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows from pixels into buffer, then columns back into pixels, so the
        // result always ends in pixels. Three box passes approach a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        reference.get().setPixels(pixels, 0, width, 0, 0, width, height);
        return reference;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so fewer pixels are averaged there. With
                // radius 2, position 0 averages 3 pixels. Radius 0 copies the image unchanged.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0–255. Channel averages are truncated.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    /**
     * Shares an issue through its link built from the application's issue sharing base URL;
     * nothing happens when issue sharing is not enabled.
     */
    public static void shareIssueType(Context context, String issueId) {
        SocialSharingData sharingData = ConnectionHelper.getInstance(context).getSocialSharingData();
        // An empty issue id also ends here, with the same warning.
        if (sharingData == null || !sharingData.isIssueSharingEnabled() || TextUtils.isEmpty(issueId)) {
            Log.w(TAG, "Issue sharing is not enabled");
            return;
        }
        shareByViewType(context, issueId, VIEW_TYPE_ISSUE, sharingData.getIssueBaseUrl() + issueId);
    }

    /**
     * Opens the share sheet for a link of the application ({@link #VIEW_TYPE_APPLICATION}) or of
     * an item ({@link #VIEW_TYPE_ISSUE}, with its id).
     */
    public static void shareByViewType(Context context, String itemId, int viewType, String url) {
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "Nothing to share for view type " + viewType + (itemId != null ? " (" + itemId + ")" : ""));
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.action_share));
        // Needed to start the chooser from a context that is not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
