package com.ralvavan.framework.utils.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;

/**
 * NewApi lint is suppressed for the whole class, so every newer-API call below must stay behind
 * its SDK_INT check.
 */
@SuppressLint("NewApi")
public class AQViewUtils {

    /**
     * Set the {@link Drawable} as background to the view. Select automatically the correct method (for Android > {@link Build.VERSION_CODES#JELLY_BEAN} and Android < {@link Build.VERSION_CODES#JELLY_BEAN}).
     * @param view the view to apply the new background {@link Drawable}
     * @param background the {@link Drawable} to set
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Drawable background) {
        // A null view is ignored here. The other helpers in this class do not check for null.
        if (view != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(background);
            } else {
                view.setBackgroundDrawable(background);
            }
        }
    }

    @ColorInt
    @SuppressWarnings("deprecation")
    public static int getColor(Context ctx, @ColorRes int resColor) {
        // The theme-aware overload exists from API 23. Older releases use the deprecated call
        // without a theme.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ctx.getResources().getColor(resColor, ctx.getTheme()) : ctx.getResources().getColor(resColor));
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context ctx, @DrawableRes int resDraw) {
        // The theme-aware overload exists from API 21. Older releases use the deprecated call
        // without a theme.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ctx.getResources().getDrawable(resDraw, ctx.getTheme()) : ctx.getResources().getDrawable(resDraw));
    }

    /**
     * Change the scroll X of the view. Select automatically the correct method: in API level < {@link Build.VERSION_CODES#ICE_CREAM_SANDWICH}, {@link View#scrollTo(int, int)} is used.
     * On more recent versions, you should have better performances by using {@link View#setScrollX(int)}.
     * @param view the view which scroll X should be changed
     * @param scrollX the new scroll X to set.
     */
    public static void setScrollX(View view, int scrollX) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setScrollX(scrollX);
        } else {
            // Passing the current scroll Y keeps vertical scroll unchanged.
            view.scrollTo(scrollX, view.getScrollY());
        }
    }

    /**
     * Run a job on the next animation frame. With API level < {@link Build.VERSION_CODES#JELLY_BEAN} the job will be run in the next post. For higher API levels, the post time2Update rate
     * is synchronized to the device's screen refresh rate and provides more precise timing for interpolators used to calculate animation behavior.
     * @param view the view on which the job must be run
     * @param job the job to run
     */
    public static void postOnAnimation(View view, Runnable job) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.postOnAnimation(job);
        } else {
            view.post(job);
        }
    }

    /**
     * Indicates whether the view is attached to an isHardware accelerated window or not.
     * @param view the involved view
     * @return always false if the SDK version is < 11, return the value {@link View#isHardwareAccelerated()} otherwise.
     */
    public static boolean isHardwareAccelerated(View view) {
        // There is no hardware acceleration before API 11, so false is reported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? view.isHardwareAccelerated() : false;
    }

    /**
     * Draw a part of the view into a {@link Bitmap}.
     * @param view the view
     * @param rect the rect to draw
     * @param inOutOpts the {@link BitmapFactory.Options} for reusing bitmap and getting final size
     * @return the {@link Bitmap} with the view content in the rect
     */
    @SuppressLint("NewApi")
    public static Bitmap drawViewRect(View view, Rect rect, BitmapFactory.Options inOutOpts) {
        Bitmap bitmap;
        Canvas canvas;
        // Reuse happens only when inBitmap is mutable and not recycled, since a Canvas cannot draw
        // into an immutable bitmap. The reused bitmap keeps its own size, and the strict > 11 test
        // excludes API 11 itself.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && inOutOpts != null && inOutOpts.inBitmap != null && inOutOpts.inBitmap.isMutable() && !inOutOpts.inBitmap.isRecycled()) {
            // use bitmap recycling
            bitmap = inOutOpts.inBitmap;
            // Clear the previous content, or transparent parts of the view would show old pixels.
            bitmap.eraseColor(Color.TRANSPARENT);
            canvas = new Canvas(bitmap);
            if (rect != null) {
                // Shift so the rect's top-left lands at the bitmap origin. For example, rect left
                // 100, top 50 draws view point (100,50) at (0,0).
                canvas.translate(-rect.left, -rect.top);
            }
        } else if (rect != null) {
            // create a bitmap with the rect size
            bitmap = Bitmap.createBitmap(rect.width(), rect.height(), inOutOpts != null ? inOutOpts.inPreferredConfig : Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // The bitmap is sized to the rect, so after this shift only the rect area falls inside
            // it.
            canvas.translate(-rect.left, -rect.top);
        } else {
            // create a bitmap with the view size
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        // willNotDraw is cleared only for the capture and restored afterwards, so the view's own
        // setting is unchanged.
        final boolean saveWillNotDraw = view.willNotDraw();
        view.setWillNotDraw(false);
        view.draw(canvas);
        view.setWillNotDraw(saveWillNotDraw);
        return bitmap;
    }

    /**
     * Same as {@link WebView#evaluateJavascript(String, android.webkit.ValueCallback)} for API level < 19 where this method is not supported.
     * @param webView the affected {@link WebView}
     * @param script the script to run
     */
    public static void evaluateJavascript(WebView webView, String script) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before API 19 the script runs through a javascript: URL. Neither branch returns the
            // script's result.
            webView.loadUrl("javascript:" + script);
        } else {
            webView.evaluateJavascript(script, null);
        }
    }

    /**
     * Cross-fade two views.
     * @param fadeIn The View to become visible
     * @param fadeOut The View to become invisible
     */
    public static void crossfade(@NonNull Context context, @NonNull final View fadeIn, @NonNull final View fadeOut) {
        // Set the content View to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        // Animate the content View to 100% opacity, and clear any animation
        // listener set on the view.
        // Animate the loading view to 0% opacity. After the animation ends,
        // set its visibility to GONE as an optimization step (it won't
        // participate in layout passes, etc.)

        // Retrieve and cache the system's default "short" animation time.
        long shortAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Alpha is zeroed before VISIBLE so the view never appears opaque before the fade starts.
        fadeIn.setAlpha(0f);
        fadeIn.setVisibility(View.VISIBLE);
        // Clearing the listener removes one left by an earlier crossfade that faded this view out,
        // which would otherwise set it GONE when this fade ends.
        fadeIn.animate().alpha(1f).setDuration(shortAnimationDuration).setListener(null);
        // The faded-out view stays at alpha 0 once GONE. A later crossfade that fades it in resets
        // alpha first.
        fadeOut.animate().alpha(0f).setDuration(shortAnimationDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOut.setVisibility(View.GONE);
            }
        });
    }
}
