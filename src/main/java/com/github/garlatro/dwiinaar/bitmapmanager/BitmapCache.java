package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Application-wide memory cache of decoded bitmaps, by {@link Key}: the image's source and how it is
 * decoded. Decodes run on background threads; listeners subscribed to a key hear, on those threads,
 * when its bitmap is loaded, evicted or fails to decode.
 */
public class BitmapCache {

  private static final String TAG = "BitmapCache";

  public interface Listener {
    void onBitmapLoaded(@NonNull Key key, @NonNull Bitmap value);

    /**
     * @param removed true when the bitmap left the cache, false when newValue replaced it
     */
    void onBitmapEvicted(@NonNull Key key, boolean removed, @NonNull Bitmap oldValue, @Nullable Bitmap newValue);

    void onBitmapDecodingError(@NonNull Key key, @NonNull Throwable error);
  }

  /**
   * Decoding options of one requester, through which it can cancel a running decode.
   */
  public static class Options extends BitmapFactory.Options {
  }

  /**
   * An image source (file, URL or resource) and how to decode it: config, sample size, an optional
   * region of the image and an optional output size (0 keeps the decoded size).
   */
  public static final class Key {
    private final File _file;
    private final URL _url;
    private final Context _context;
    private final int _resId;
    private Bitmap.Config _config = Bitmap.Config.ARGB_8888;
    private int _sampleSize = 1;
    private int _width;
    private int _height;
    private Rect _region;

    private Key(File file, URL url, Context context, int resId) {
      _file = file;
      _url = url;
      _context = context;
      _resId = resId;
    }

    InputStream open() throws IOException {
      if (_file != null) {
        return new FileInputStream(_file);
      }
      return _url != null ? _url.openStream() : _context.getResources().openRawResource(_resId);
    }

    private Object source() {
      // A URL takes part by its text and a resource by its boxed id. The context is not part of
      // the key's identity.
      return _file != null ? _file : _url != null ? _url.toString() : _resId;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Key)) {
        return false;
      }
      Key k = (Key) o;
      return source().equals(k.source()) && _config == k._config && _sampleSize == k._sampleSize
          && _width == k._width && _height == k._height && (_region == null ? k._region == null : _region.equals(k._region));
    }

    @Override
    public int hashCode() {
      // Only the source and sample size are hashed, which stays consistent with equals. Keys that
      // differ only in config, size or region share a bucket.
      return source().hashCode() * 31 + _sampleSize;
    }

    @Override
    public String toString() {
      return source() + " " + _config + "/" + _sampleSize + (_region != null ? " " + _region : "");
    }
  }

  /**
   * The budget is an eighth of the maximum heap, counted in bytes because sizeOf returns the
   * bitmap's byte count. For example, a 512 MB heap gives 64 MB. Math.min keeps the cast within
   * int on very large heaps.
   */
  private static final LruCache<Key, Bitmap> sCache = new LruCache<Key, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
    @Override
    protected int sizeOf(Key key, Bitmap value) {
      return value.getByteCount();
    }

    @Override
    protected void entryRemoved(boolean evicted, Key key, Bitmap oldValue, Bitmap newValue) {
      for (Listener listener : listeners(key)) {
        // Both eviction and explicit removal report removed = true. Only a put over an existing
        // key gives a newValue.
        listener.onBitmapEvicted(key, newValue == null, oldValue, newValue);
      }
    }
  };
  private static final Map<Key, Set<Listener>> sListeners = new HashMap<>();
  private static final Map<Key, Future<?>> sPending = new HashMap<>();
  /**
   * Two workers, so at most two decodes run at once. Further requests wait in the executor's queue
   * and can still be cancelled there.
   */
  private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

  public static Key getKey(@NonNull File file) {
    return new Key(file, null, null, 0);
  }

  public static Key getKey(@NonNull URL url) {
    return new Key(null, url, null, 0);
  }

  public static Key getKey(@NonNull Context context, int resId) {
    return new Key(null, null, context.getApplicationContext(), resId);
  }

  /**
   * Sets how the key's image is decoded; the key itself is changed, and returned. Do it before using
   * the key.
   */
  public static Key reconfigure(@NonNull Key key, Bitmap.Config config, int sampleSize, int width, int height, @Nullable Rect region) {
    key._config = config;
    // A sample size of 0 or below decodes at full size, as 1.
    key._sampleSize = Math.max(1, sampleSize);
    key._width = width;
    key._height = height;
    // The region is copied, so changing the caller's Rect later can't change this key's equality
    // or hash.
    key._region = region != null ? new Rect(region) : null;
    return key;
  }

  public static void subscribe(@NonNull Key key, @NonNull Listener listener) {
    synchronized (sListeners) {
      Set<Listener> set = sListeners.get(key);
      if (set == null) {
        sListeners.put(key, set = new LinkedHashSet<>());
      }
      set.add(listener);
    }
  }

  public static void unsubscribe(@NonNull Key key, @NonNull Listener listener) {
    synchronized (sListeners) {
      Set<Listener> set = sListeners.get(key);
      if (set != null && set.remove(listener) && set.isEmpty()) {
        sListeners.remove(key);
      }
    }
  }

  private static List<Listener> listeners(Key key) {
    synchronized (sListeners) {
      Set<Listener> set = sListeners.get(key);
      // Listeners get a copy, so they can subscribe or unsubscribe from inside a callback, and the
      // lock isn't held while they run.
      return set != null ? new ArrayList<>(set) : new ArrayList<Listener>();
    }
  }

  /**
   * Tells the key's listeners its bitmap: at once when it is cached, else after decoding it in the
   * background. A decode already pending for the key is not started again.
   */
  public static void asyncDecode(@NonNull final Key key, @NonNull final Options options) {
    // A cache hit is reported on the calling thread, not on a worker.
    Bitmap cached = sCache.get(key);
    if (cached != null) {
      for (Listener listener : listeners(key)) {
        listener.onBitmapLoaded(key, cached);
      }
      return;
    }
    synchronized (sPending) {
      // Only the first request's options reach the decode. A later request for the same pending
      // key can't cancel it through its own options.
      if (!sPending.containsKey(key)) {
        sPending.put(key, sExecutor.submit(new Runnable() {
          @Override
          public void run() {
            decode(key, options);
          }
        }));
      }
    }
  }

  private static void decode(Key key, Options options) {
    Bitmap bitmap = null;
    Throwable error = null;
    try {
      options.inPreferredConfig = key._config;
      options.inSampleSize = key._sampleSize;
      InputStream in = key.open();
      try {
        bitmap = key._region != null
            ? BitmapRegionDecoder.newInstance(in, false).decodeRegion(key._region, options)
            : BitmapFactory.decodeStream(in, null, options);
      } finally {
        in.close();
      }
      // Scaling happens only when both width and height are above 0.
      if (bitmap != null && key._width > 0 && key._height > 0) {
        bitmap = Bitmap.createScaledBitmap(bitmap, key._width, key._height, true);
      }
      // A decode cancelled through the options returns null without an error, and no listener
      // hears of it.
      if (bitmap == null && !options.mCancel) {
        error = new IOException("Couldn't decode " + key);
      }
    } catch (Exception | OutOfMemoryError e) {
      error = e;
    }
    // Cached before it stops being pending, so a request in between finds one or the other.
    if (bitmap != null) {
      sCache.put(key, bitmap);
    }
    synchronized (sPending) {
      // Once removed, the next asyncDecode for this key may start a new decode.
      sPending.remove(key);
    }
    if (bitmap != null) {
      for (Listener listener : listeners(key)) {
        listener.onBitmapLoaded(key, bitmap);
      }
    } else if (error != null) {
      Log.w(TAG, "Decoding " + key + " failed", error);
      for (Listener listener : listeners(key)) {
        listener.onBitmapDecodingError(key, error);
      }
    }
  }

  /**
   * Cancels the key's decode if it hasn't started yet.
   */
  public static void cancelPending(@Nullable Key key) {
    if (key != null) {
      synchronized (sPending) {
        Future<?> pending = sPending.get(key);
        // cancel(false) never interrupts a decode already running. That entry stays, and decode
        // removes it itself when it ends.
        if (pending != null && pending.cancel(false)) {
          sPending.remove(key);
        }
      }
    }
  }

  /**
   * Empties the cache; listeners hear the evictions.
   */
  public static void gc() {
    sCache.evictAll();
  }

  public static void dumpStats() {
    Log.d(TAG, "size: " + sCache.size() + "/" + sCache.maxSize() + ", hit: " + sCache.hitCount() + ", miss: " + sCache.missCount()
        + ", put: " + sCache.putCount() + ", evictions: " + sCache.evictionCount() + ", pending: " + sPending.size());
  }
}
