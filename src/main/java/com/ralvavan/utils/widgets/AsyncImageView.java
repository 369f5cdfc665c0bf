package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache;
import com.ralvavan.utils.greendroid.ImageProcessor;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An image view loading its image from an URL through the {@link BitmapCache}, showing a default image
 * until then and telling a listener how loading goes.
 */
public class AsyncImageView extends com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView {

    /**
     * Told, on the main thread, how loading an image goes.
     */
    public interface OnImageViewLoadListener {
        void onLoadingStarted(AsyncImageView imageView);

        void onLoadingEnded(AsyncImageView imageView, Bitmap image);

        void onLoadingFailed(AsyncImageView imageView, Throwable error);

        /**
         * The image was in the cache and is shown at once.
         */
        void onImageAlreadyLoaded(AsyncImageView imageView);
    }

    private OnImageViewLoadListener _listener;
    private String _url;
    private boolean _loadingNow;
    private boolean _enableFitBottom;
    private ImageProcessor _imageProcessor;

    public AsyncImageView(Context context) {
        super(context);
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
        _listener = listener;
    }

    public void setDefaultImageResource(int resId) {
        setDefaultImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
        setDefaultImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    public void setDefaultImageDrawable(Drawable drawable) {
        // A loaded image stays in place. The new default replaces what is shown only when the view
        // shows nothing or the old default.
        if (getDrawable() == null || getDrawable() == dDefault) {
            setImageDrawable(drawable);
        }
        dDefault = drawable;
    }

    /**
     * Identifies an image with the transformation it is shown with: the id if any, else the URL.
     */
    public static String getBitmapIdentifier(String url, String id, ImageProcessor processor) {
        String identifier = id != null ? id : url;
        // The process id is appended with no separator. For example, a URL "u/a.png" with no id
        // and a process id "round" gives "u/a.pnground".
        return processor != null ? identifier + processor.getProcessId() : identifier;
    }

    /**
     * Transforms each loaded image before it is shown.
     */
    public void setImageProcessor(ImageProcessor imageProcessor) {
        _imageProcessor = imageProcessor;
    }

    public void setUrl(String url) {
        setUrl(url, null, false);
    }

    public void setUrl(String url, String id) {
        setUrl(url, id, false);
    }

    /**
     * Shows the image at the URL, or the default image for an empty URL.
     *
     * @param id    not needed here: the cache knows the image by its URL
     * @param force load it again even when the URL is the one shown
     */
    public void setUrl(String url, String id, boolean force) {
        if (force || !TextUtils.equals(url, _url)) {
            _url = url;
            if (force) {
                // Clearing the key makes reload() see a different key, so the same URL is fetched
                // again.
                dKey = null;
            }
            reload();
        }
    }

    /**
     * Loads the image of the URL, unless it is already shown or loading.
     */
    public void reload() {
        // A null or empty URL shows the default image and tells the listener nothing.
        if (TextUtils.isEmpty(_url)) {
            dKey = null;
            setImageDrawable(dDefault);
            return;
        }
        try {
            BitmapCache.Key key = BitmapCache.getKey(new URL(_url));
            // The same key as the one already shown or loading does nothing and tells the listener
            // nothing.
            if (!key.equals(dKey)) {
                // A cached image is shown during load(), while _loadingNow is set.
                _loadingNow = true;
                load(key);
                _loadingNow = false;
                // This is told only when the default image is still shown after load(). An image
                // found in the cache was already reported as loaded and gets no start call.
                if (_listener != null && getDrawable() == dDefault) {
                    _listener.onLoadingStarted(this);
                }
            }
        } catch (MalformedURLException e) {
            // A malformed URL fails at once on the calling thread, with the default image shown.
            dKey = null;
            setImageDrawable(dDefault);
            if (_listener != null) {
                _listener.onLoadingFailed(this, e);
            }
        }
    }

    @Override
    protected void showBitmap(@NonNull BitmapCache.Key key, @NonNull Bitmap value) {
        // The view shows the processed image, but onLoadingEnded receives the bitmap as it was
        // loaded.
        setImageBitmap(_imageProcessor != null ? _imageProcessor.processImage(value) : value);
        onDrawableVisible(key, getDrawable(), this);
        if (_listener != null) {
            if (_loadingNow) {
                _listener.onImageAlreadyLoaded(this);
            } else {
                _listener.onLoadingEnded(this, value);
            }
        }
    }

    @Override
    public void onBitmapDecodingError(@NonNull BitmapCache.Key key, @NonNull final Throwable error) {
        super.onBitmapDecodingError(key, error);
        if (_listener != null) {
            // The call is posted so the listener is told on the view's thread, as its interface
            // promises.
            post(new Runnable() {
                @Override
                public void run() {
                    _listener.onLoadingFailed(AsyncImageView.this, error);
                }
            });
        }
    }

    /**
     * Whether a wide image is shown at the bottom of the view; this view doesn't, {@link FitBottomImageView} does.
     */
    public void setEnableFitBottom(boolean enableFitBottom) {
        _enableFitBottom = enableFitBottom;
    }

    public boolean isEnableFitBottom() {
        return _enableFitBottom;
    }
}
