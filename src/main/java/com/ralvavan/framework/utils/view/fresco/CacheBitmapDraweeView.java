package com.ralvavan.framework.utils.view.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.ralvavan.framework.utils.fresco.FrescoSettings;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * CacheBitmapDraweeView is an Android view responsible to cache bitmap in Fresco's android library.
 * (Using {@link Fresco}). These ones are cached using the custom URL : data:image/jpeg;charset=UTF-8,[bitmap_name].
 */
public class CacheBitmapDraweeView extends SimpleDraweeView {
    /**
     * 100 is the highest quality Bitmap.compress accepts; PNG ignores it since it is lossless.
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 100;
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * The prefix says jpeg whatever format the bytes are compressed in; the URL serves only as a
     * cache key.
     */
    private static final String FRESCO_BITMAP_CACHE_PREFIX = "data:image/jpeg;charset=UTF-8,";
    /**
     * Single-thread executors run loads, and separately caches, one at a time in submission order;
     * stopLoadAndCacheBitmaps replaces them, so they are not final.
     */
    private static ExecutorService DRAW_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
    private static ExecutorService CACHE_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    protected String _bitmapName;
    protected ImageRequest _bitmapRequest;
    protected CacheBitmapDraweeViewListener _listener;
    protected int _compressQuality = DEFAULT_COMPRESS_QUALITY;

    private AsyncTask<Void, Void, Void> _loadBitmapTask;
    private AsyncTask<Void, Void, Void> _cacheBitmapTask;
    private String _loadBitmapName;

    public CacheBitmapDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CacheBitmapDraweeView(Context context) {
        super(context);
    }

    public CacheBitmapDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheBitmapDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CacheBitmapDraweeView(Context context, GenericDraweeHierarchy hierarchy, CacheBitmapDraweeViewListener listener) {
        super(context, hierarchy);
        init(listener);
    }

    public CacheBitmapDraweeView(Context context, CacheBitmapDraweeViewListener listener) {
        super(context);
        init(listener);
    }

    public CacheBitmapDraweeView(Context context, AttributeSet attrs, CacheBitmapDraweeViewListener listener) {
        super(context, attrs);
        init(listener);
    }

    public CacheBitmapDraweeView(Context context, AttributeSet attrs, int defStyle, CacheBitmapDraweeViewListener listener) {
        super(context, attrs, defStyle);
        init(listener);
    }

    /**
     * Only the listener constructors call this; the others keep the default compress quality set
     * by the field initializer until setCompressQuality is used.
     */
    private void init(CacheBitmapDraweeViewListener listener) {
        _listener = listener;
        _compressQuality = DEFAULT_COMPRESS_QUALITY;
    }

    /**
     * Initialize {@link #_bitmapRequest} using the bitmap name. The URL used for the bitmap is data:image/jpeg;charset=UTF-8,[bitmap_name].
     * @param bitmapName String bitmap name to get a unique URL for each bitmap
     */
    private void initializeBitmapRequest(String bitmapName) {
        // A null or unchanged name keeps the previous request, so a null name reuses the last
        // bitmap's key, and before any name is given the request stays null.
        if (bitmapName != null && !bitmapName.equals(_bitmapName)) {
            _bitmapName = bitmapName;
            String bitmapUrl = getBitmapUrl(_bitmapName);
            // The data URI is never fetched here; the request only yields the same cache key for
            // the same name on both write and read.
            _bitmapRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(bitmapUrl))
                    .setRequestPriority(Priority.HIGH)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
        }
    }

    public static String getBitmapUrl(String bitmapName) {
        return FRESCO_BITMAP_CACHE_PREFIX + bitmapName;
    }

    /**
     * See if given bitmap name has been cached.
     * @param bitmapName String bitmap name to search
     * @return boolean true if bitmap is cached, false otherwise
     */
    public boolean isBitmapCached(String bitmapName) {
        initializeBitmapRequest(bitmapName);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(_bitmapRequest);

        // Checks disk first, then the in-memory bitmap cache; true from memory alone does not mean
        // a disk resource exists for getBitmap to read.
        return Fresco.getImagePipelineFactory().getMainDiskStorageCache().hasKey(cacheKey) ||
                Fresco.getImagePipelineFactory().getImagePipeline().isInBitmapMemoryCache(_bitmapRequest);
    }

    /**
     * Display bitmap in the view and cache it if {@link #isBitmapCached(String)} returns false for given bitmapName.
     * By default, the bitmap is compressed using {@link #DEFAULT_COMPRESS_FORMAT} format.
     * @param bmp Bitmap bitmap to display in view
     * @param bitmapName String bitmap name to cache
     */
    public void setBitmap(Bitmap bmp, String bitmapName) {
        setBitmap(bmp, bitmapName, DEFAULT_COMPRESS_FORMAT);
    }

    /**
     * Display bitmap in the view and cache it if {@link #isBitmapCached(String)} returns false for given bitmapName.
     * @param bmp Bitmap bitmap to display in view
     * @param bitmapName String bitmap name to cache
     * @param compressFormat CompressFormat (JPEG, PNG...) format of the bitmap in cache
     */
    public void setBitmap(Bitmap bmp, String bitmapName, Bitmap.CompressFormat compressFormat) {
        initializeBitmapRequest(bitmapName);
        displayBitmap(bmp);

        // The bitmap is shown before the cache check, so display never waits on the disk.
        if (!isBitmapCached(bitmapName)) {
            cacheBitmap(bmp, bitmapName, compressFormat);
        }
    }

    /**
     * Display bitmap on the main thread. {@link CacheBitmapDraweeViewListener#bitmapLoaded()} will be called once the bitmap has been displayed.
     * @param bmp Bitmap bitmap to display in view
     */
    public void displayBitmap(final Bitmap bmp) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // Reset and a null controller stop any pending Fresco load from replacing the
                // bitmap set here.
                getHierarchy().reset();
                setController(null);

                getHierarchy().setImage(new BitmapDrawable(getResources(), bmp), 1f, true);

                if (_listener != null) {
                    _listener.bitmapLoaded();
                }
            }
        };

        // Posting to the main looper lets callers use this from any thread; the listener fires
        // after the image is set.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(task);
    }

    /**
     * Load bitmap from cache using an {@link AsyncTask}. The following methods will be called on {@link #_listener}
     * if valued :<ul>
     *     <li>If bitmap has been cached, {@link CacheBitmapDraweeViewListener#bitmapFound(Bitmap)} with the bitmap returned by the cache</li>
     *     <li>If the cached resource can't be read, {@link CacheBitmapDraweeViewListener#bitmapFromCacheFailed()}</li>
     *     <li>If not cached, {@link CacheBitmapDraweeViewListener#bitmapNotFound()}</li>
     * </ul>
     * <p>If you need to stop the task, use {@link #stopLoadBitmap()}. To start it again, use {@link #restartLoadBitmap()}</p>
     * @param bitmapName String bitmap name to get
     */
    public void getBitmap(String bitmapName) {
        // A miss is reported synchronously on the calling thread, while hits are reported on the
        // executor thread.
        if(!isBitmapCached(bitmapName)) {
            if (_listener != null) _listener.bitmapNotFound();
        } else {
            _loadBitmapName = _bitmapName;
            final ImageRequest bitmapRequest = _bitmapRequest;
            _loadBitmapTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    long startTimer = System.currentTimeMillis();

                    try {
                        // Cancellation is checked once before the read; a task cancelled later
                        // still runs to completion.
                        if (isCancelled()) {
                            return null;
                        }

                        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(bitmapRequest);
                        FileCache diskStorageCache = Fresco.getImagePipelineFactory().getMainDiskStorageCache();
                        // The cast assumes the disk cache returns file-backed resources; any other
                        // type throws and is only printed by the catch below.
                        FileBinaryResource binaryResource = (FileBinaryResource) diskStorageCache.getResource(cacheKey);
                        // A missing or zero-length resource is reported as a read failure, not as
                        // not-found.
                        if (binaryResource != null && binaryResource.size() > 0) {
                            File cacheFile = binaryResource.getFile();
                            ImageFormat imageFormat = ImageFormatChecker.getImageFormat(cacheFile.getAbsolutePath());

                            // Every format, PNG or not, takes the same decode path;
                            // BitmapFactory.decodeFile returns null for undecodable data and that
                            // null is passed to bitmapFound.
                            switch (imageFormat) {
                                case PNG:
                                default:
                                    Bitmap bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());

                                    if (_listener != null) {
                                        _listener.bitmapFound(bmp);
                                    }
                                    break;
                            }
                        } else {
                            if (_listener != null) {
                                _listener.bitmapFromCacheFailed();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    long endTimer = System.currentTimeMillis();
                    Log.d("getBitmap()", "Get bitmap from cache took " + (endTimer - startTimer) + "ms.");

                    return null;
                }
            };

            _loadBitmapTask.executeOnExecutor(DRAW_EXECUTOR_SERVICE);
        }
    }

    /**
     * Cache given bitmap in the device's cache.
     * By default, the bitmap is compressed using {@link #DEFAULT_COMPRESS_FORMAT} format.
     * <p>Use {@link #stopCacheBitmap()} inside another thread to stop a cache depending on given parameter.</p>
     * @param bmp Bitmap bitmap to cache
     * @param bitmapName String bitmap name to cache
     */
    public void cacheBitmap(Bitmap bmp, String bitmapName) {
        cacheBitmap(bmp, bitmapName, DEFAULT_COMPRESS_FORMAT);
    }

    /**
     * Cache given bitmap in the device's cache.
     * Use {@link #stopCacheBitmap()} inside another thread to stop a cache depending on given parameter.
     * @param bmp Bitmap bitmap to cache
     * @param bitmapName String bitmap name to cache
     * @param compressFormat CompressFormat (JPEG, PNG...) format of the bitmap in cache
     */
    public void cacheBitmap(final Bitmap bmp, final String bitmapName, final Bitmap.CompressFormat compressFormat) {
        initializeBitmapRequest(bitmapName);
        final ImageRequest bitmapRequest = _bitmapRequest;
        // Each call replaces the stored task, so stopCacheBitmap can cancel only the most recent
        // one.
        _cacheBitmapTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long startTimer = System.currentTimeMillis();

                if (!isCancelled()) {
                    CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(bitmapRequest);
                    // The copy is made into a pooled bitmap of the same size; the bytes written to
                    // disk come from bmp, not from this copy.
                    CloseableReference<Bitmap> bmpRef = FrescoSettings.getPlatformBitmapFactory().createBitmap(bmp.getWidth(), bmp.getHeight());

                    try {
                        Bitmap destBitmap = bmpRef.get();
                        // The per-pixel copy costs width times height calls, for example 1,000,000
                        // for a 1000x1000 bitmap.
                        for (int x = 0; x < destBitmap.getWidth(); x++) {
                            for (int y = 0; y < destBitmap.getHeight(); y++) {
                                destBitmap.setPixel(x, y, bmp.getPixel(x, y));
                            }
                        }

                        FileCache diskStorageCache = Fresco.getImagePipelineFactory().getMainDiskStorageCache();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // The format sets the bytes on disk; reads detect the format from the
                        // file, so the JPEG prefix in the key does not matter.
                        bmp.compress(compressFormat, _compressQuality, outputStream);
                        byte[] bitmapByteArray = outputStream.toByteArray();

                        ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapByteArray);

                        try {
                            // An IOException skips both listener callbacks and only prints the
                            // trace.
                            BinaryResource binaryResource = diskStorageCache.insert(cacheKey, WriterCallbacks.from(inputStream));

                            if (_listener != null) {
                                if (binaryResource != null && binaryResource.size() > 0) {
                                    _listener.bitmapCached();
                                } else {
                                    _listener.bitmapCacheFailed();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        long endTimer = System.currentTimeMillis();
                        Log.d("cacheBitmap()", "Cache bitmap took " + (endTimer - startTimer) + "ms.");

                    } finally {
                        // Releases the pooled bitmap even if compression or insertion throws.
                        CloseableReference.closeSafely(bmpRef);
                    }
                }

                return null;
            }
        };

        _cacheBitmapTask.executeOnExecutor(CACHE_EXECUTOR_SERVICE);
    }

    /**
     * Stop the caching of the bitmap if task is currently running.
     */
    public void stopCacheBitmap() {
        if (_cacheBitmapTask != null
                && !_cacheBitmapTask.isCancelled()
                && _cacheBitmapTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) interrupts the thread, but the task checks isCancelled only at its
            // start, so a running copy continues.
            _cacheBitmapTask.cancel(true);
            Log.d("stopCacheBitmap()", "Cache for bitmap (" + _bitmapName + ") has been cancelled correctly before its execution.");
        }
    }

    /**
     * Stop loading of the bitmap from cache if task is currently running. You can restart it using {@link #restartLoadBitmap()}.
     */
    public void stopLoadBitmap() {
        if (_loadBitmapTask != null
                && !_loadBitmapTask.isCancelled()
                && _loadBitmapTask.getStatus() != AsyncTask.Status.FINISHED) {
            _loadBitmapTask.cancel(true);
            Log.d("stopLoadBitmap()", "Load of bitmap (" + _bitmapName + ") has been cancelled correctly before its execution.");
        }
    }

    /**
     * Restart loading of the bitmap from cache if task has been stop using {@link #stopLoadBitmap()}.
     */
    public void restartLoadBitmap() {
        if (_loadBitmapTask != null
                && _loadBitmapTask.isCancelled()) {
            // An AsyncTask runs only once, so the load of the same bitmap starts again as a new
            // task on DRAW_EXECUTOR_SERVICE.
            getBitmap(_loadBitmapName);
            Log.d("restartLoadBitmap()", "Load of bitmap (" + _bitmapName + ") has been restart correctly before its execution.");
        }
    }

    /**
     * Stop loading and caching of all bitmaps running. You can't restart it.
     */
    public static synchronized List<Runnable> stopLoadAndCacheBitmaps() {
        List<Runnable> cancelledTasks = new ArrayList<>();

        if (DRAW_EXECUTOR_SERVICE != null) {
            // shutdownNow returns only the queued tasks that never started; running ones are
            // interrupted but not listed.
            cancelledTasks.addAll(DRAW_EXECUTOR_SERVICE.shutdownNow());
            // A fresh executor keeps later loads and caches working after the old one is shut
            // down.
            DRAW_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
        }

        if (CACHE_EXECUTOR_SERVICE != null) {
            cancelledTasks.addAll(CACHE_EXECUTOR_SERVICE.shutdownNow());
            CACHE_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
        }

        Log.d("stopLoadAndCacheBitmaps", "Cache and load for (" + cancelledTasks.size() + ") bitmaps have been cancelled correctly before its execution.");

        return cancelledTasks;
    }

    public CacheBitmapDraweeViewListener getListener() {
        return _listener;
    }

    public void setListener(CacheBitmapDraweeViewListener listener) {
        _listener = listener;
    }

    public int getCompressQuality() {
        return _compressQuality;
    }

    public void setCompressQuality(int compressQuality) {
        _compressQuality = compressQuality;
    }

    public interface CacheBitmapDraweeViewListener {
        void bitmapFound(Bitmap bmp);
        void bitmapNotFound();
        void bitmapFromCacheFailed();
        void bitmapCached();
        void bitmapCacheFailed();
        void bitmapLoaded();
    }

    /**
     * Default implementation of {@link com.ralvavan.framework.utils.view.fresco.CacheBitmapDraweeView.CacheBitmapDraweeViewListener}
     * with a simple {@link Log#d(String, String)} for each method.
     */
    public static abstract class BaseCacheBitmapDraweeViewListener implements CacheBitmapDraweeViewListener {

        @Override
        public void bitmapFound(Bitmap bmp) {
            Log.d("bitmapFound()", "Bitmap has been found in cache.");
        }

        @Override
        public void bitmapNotFound() {
            Log.d("bitmapNotFound()", "Bitmap has not been found.");
        }

        @Override
        public void bitmapFromCacheFailed() {
            Log.d("bitmapFromCacheFailed()", "Bitmap has failed to be got form cache.");
        }

        @Override
        public void bitmapCached() {
            Log.d("bitmapCached()", "Bitmap has been cached.");
        }

        @Override
        public void bitmapCacheFailed() {
            Log.d("bitmapCacheFailed()", "Bitmap has failed to be cached.");
        }

        @Override
        public void bitmapLoaded() {
            Log.d("bitmapLoaded()", "Bitmap has been loaded.");
        }
    }
}
