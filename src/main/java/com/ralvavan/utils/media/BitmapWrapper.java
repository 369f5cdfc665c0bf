package com.ralvavan.utils.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.io.SharedBufferedInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;

/**
 * Wrapper that handles asynchronous loading and unloading of bitmaps.
 */
public class BitmapWrapper implements OnEntryRemovedListener {

	/**
	 * Logger's tag
	 */
	private static final String LOG_TAG = BitmapWrapper.class.getSimpleName();

	/**
	 * Minimum maximun size of a bitmap, should be a power of 2.
	 */
	private static final int MIN_MAXSIZE = 1 << 8;

	/**
	 * The default maximum bitmap size, should be a power of 2.
	 */
	private static final int DEFAULT_MAXSIZE = 1 << 11;

	/**
	 * Size of the shared temporary decoding storage.
	 */
	private static final int TEMP_STORAGE_SIZE = 1 << 14;

	/**
	 * The buffer size used when decoding.
	 */
	private static final int DECODE_BUFFER_SIZE = 1 << 16;

	/**
	 * Flag to enable debugging.
	 */
	private static final boolean DEBUG = false;

	/**
	 * The executor used to run asynchronous loads.
	 */
	private static BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Because the work queue is unbounded, the pool never grows past its one core thread. Loads
	 * therefore run one at a time, which the shared decode buffers and bounds options depend on.
	 */
	private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(1, 5, 200, TimeUnit.MILLISECONDS, sWorkQueue);

	/**
	 * Keeps track of all active bitmaps by their key.
	 */
	private static HashMap<String, AtomicInteger> sReferences = new HashMap<String, AtomicInteger>();

	/**
	 * Allows us to use the message queue without any handlers.
	 */
	private static SafeHandler sHandler = SafeHandler.getInstance();

	/**
	 * Reusable temporary storage for all bitmap wrappers to use.
	 */
	private static byte[] sSharedTempStorage = new byte[TEMP_STORAGE_SIZE];

	/**
	 * Reusable decode buffer storage for all bitmap wrappers to use.
	 */
	private static byte[] sDecodeBuffer = new byte[DECODE_BUFFER_SIZE];

	/**
	 * Reusable bounds-only decoding options.
	 */
	private static BitmapFactory.Options sDecodeOptionsForSize = new BitmapFactory.Options();
	static {
		// The bounds-only options are static and shared by every wrapper, so getSampleSize reads
		// outWidth and outHeight from the most recent bounds decode.
		sDecodeOptionsForSize.inJustDecodeBounds = true;
		sDecodeOptionsForSize.inTempStorage = sSharedTempStorage;
	}

	/**
	 * Flag to be able to disable all processing.
	 */
	private boolean _active = false;

	/**
	 * The current maximum size of the bitmap, arrives to a more efficient bitmap
	 * size by trial and error.
	 */
	private int _curMaxSize = DEFAULT_MAXSIZE;

	/**
	 * Where the currently loaded bitmap is held if not null.
	 */
	private Bitmap _bitmap = null;

	/**
	 * The decoding options for the current bitmap.
	 */
	private BitmapFactory.Options _options;

    /**
     * Current AsyncLoader instance that is either queued or in the process of loading.
     */
    private AsyncLoader _loader = null;

    /**
     * Current file path.
     */
    private String _path = null;

    /**
     * Current name of the resource.
     */
    private int _res = 0;

    /**
     * A key based on size and the id of the image.
     */
    private String _key;

    /**
     * To access the bitmap cache.
     */
    private BitmapCache _cache;

    /**
     * To access the decoding methods.
     */
	private Context _context;

	/**
	 * Class that is notified when the status of this bitmap changes.
	 */
	private BitmapWrapperListener _listener;

	/**
	 * Constructs a new uninitialized {@link BitmapWrapper} for the given resource.
	 */
    public BitmapWrapper(Context context, int res, BitmapWrapperListener listener) {
    	_res = res;
    	// The key joins the source with the maximum size, as in "42@2048", so one image decoded at
    	// different maximum sizes counts as different entries.
    	_key = String.valueOf(res) + '@' + DEFAULT_MAXSIZE;
    	init(context, listener);
    }

	/**
	 * Constructs a new uninitialized {@link BitmapWrapper} for the given path.
	 */
    public BitmapWrapper(Context context, String path, BitmapWrapperListener listener) {
        _path = path;
        _key = path + '@' + DEFAULT_MAXSIZE;
        init(context, listener);
    }

    /**
	 * Constructs a new unbound {@link BitmapWrapper} with bitmap reusing enabled.
	 */
    public BitmapWrapper(Context context, BitmapWrapperListener listener) {
    	_context = context;
    	_listener = listener;
        _cache = BitmapCache.getInstance(context);
        _options = new BitmapFactory.Options();
        _options.inTempStorage = sSharedTempStorage;
        this.enableReusing();
    }

	private void init(Context context, BitmapWrapperListener listener) {
        _context = context;
        _listener = listener;
        _cache = BitmapCache.getInstance(context);
        _options = new BitmapFactory.Options();
        _options.inTempStorage = sSharedTempStorage;
        // _bitmap is still null at construction time, so this branch has an effect only if init
        // runs after a bitmap has been assigned.
        if (_bitmap != null) {
        	if (_bitmap.isRecycled()) {
            	_bitmap = null;
            	_cache.remove(_key);
        	} else {
        		// increase the reference count
        		incRef(this);
        	}
        }
    }

    /**
     * Returns the bitmap if available, null otherwise.
     */
    public Bitmap get() {
    	return _bitmap;
    }

	/**
	 * Starts loading the bitmap without notifying, needs set data before.
	 */
    public void preload() {
    	check();
    }

    /**
     * Activates and starts loading the bitmap, notifying the listener once it is valid.
     */
    public void load() {
    	_active = true;
    	if (loaded()) {
    		notifyValid();
    	} else {
    		check();
    	}
    }

    /**
     * Attempts to stop loading the bitmap as soon as possible.
     */
    public void unload() {
    	_active = false;
    	requestCancel();
    	// The bitmap is released only when the cache is close to its limit. Otherwise it is kept
    	// so that a later load can notify at once.
    	if (_cache.isNearLimit()) {
    		destroy();
    	}
    }

    /**
     * Releases the bitmap, or cancels a pending load if none is held.
     */
    public void destroy() {
    	if (_bitmap != null) {
    		decRef(this);
    		// The entry is dropped from the cache only when no other wrapper still counts a
    		// reference on the same key.
    		if (loaded()) {
				// last reference to this bitmap, remove textures if loaded
				if (sReferences.get(_key) != null && sReferences.get(_key).get() == 0) {
					_cache.remove(_key);
				}
    		}
    		_bitmap = null;
    		// notifyInvalid does nothing here if the wrapper is inactive, which is the case when
    		// unload or pause called this.
    		notifyInvalid(new BitmapUnloadedException());
    	} else {
    		requestCancel();
    	}
    }

    /**
     * Unloads resources and stays inactive.
     */
    public void pause() {
    	destroy();
    	_active = false;
    }

    /**
     * Loads resources and activates.
     */
    public void resume() {
    	_active = true;
    	check();
    }

    /**
     * Returns the loaded bitmap's memory allocation in bytes, or 0 if not loaded.
     */
    public long memorySize() {
    	return loaded() ? BitmapUtils.getAllocationByteCount(_bitmap) : 0;
    }

    /**
     * Returns true if the bitmap is loaded, false otherwise.
     */
	public boolean loaded() {
		return _bitmap != null && !_bitmap.isRecycled();
	}

	/**
	 * Sets the maximum size of this bitmap.
	 */
	@SuppressLint("NewApi")
	public void setMaxSize(int maxSize) {
		if (_bitmap == null) {
			// Requested sizes below 256 are raised to 256. The key uses the raw maxSize, though,
			// so two requests can share a _curMaxSize yet have different keys. Nothing changes
			// while a bitmap is held.
			_curMaxSize = Math.max(MIN_MAXSIZE, maxSize);
			_key = (_path != null ? _path : String.valueOf(_res)) + '@' + maxSize;
		}
	}

	/**
	 * Enables reusing the bitmap after it has been destroyed, and changes the default configuration.
	 */
	@SuppressLint("NewApi")
	public void enableReusing() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	_options.inMutable = true;
        	_options.inSampleSize = 1;
        	_options.inScaled = false;
		}
	}

	/**
	 * Enables high quality decoding and changes the default configuration.
	 */
	@SuppressLint("NewApi")
	public void enableQuality() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_options.inPreferQualityOverSpeed = true;
		}
		_options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Enables low quality, fast decoding and changes the default configuration.
	 */
	@SuppressLint("NewApi")
	public void enableSpeed() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_options.inPreferQualityOverSpeed = false;
		}
		_options.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	/**
	 * Sets the preferred configuration.
	 */
	@SuppressLint("NewApi")
	public void setConfiguration(Bitmap.Config config) {
    	_options.inPreferredConfig = config;
	}

	/**
	 * Makes this wrapper attempt to reuse the bitmap for the new path.
	 */
	@SuppressLint("NewApi")
	public synchronized void reuse(String path) {
		if (path == null) {
			throw new IllegalArgumentException("Path was null");
		}
		if (!path.equals(_path)) {
			if (_bitmap != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (_bitmap.isMutable() && !_bitmap.isRecycled()) {
						// The old bitmap becomes the decode target for the next image. This only
						// works if it is mutable and not recycled.
						_options.inBitmap = _bitmap;
					} else {
						_options.inBitmap = null;
					}
				}
				// detach from reference and listener
				decRef(this);
				_bitmap = null;
				notifyInvalid(new BitmapUnloadedException());
			}
			requestCancel();
			_res = 0;
			_path = path;
			_key = _path + '@' + _curMaxSize;
			// requestCancel leaves the shared options in the cancelled state, so the flag is
			// cleared for the next decode.
			_options.mCancel = false;
		}
	}

	/**
	 * Makes this wrapper attempt to reuse the bitmap for the new resource.
	 * @param resId The resource ID of the image
	 */
	@SuppressLint("NewApi")
	public synchronized void reuse(int resId) {
		if (resId != _res) {
			if (_bitmap != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && _bitmap.isMutable() && !_bitmap.isRecycled()) {
					_options.inBitmap = _bitmap;
				} else {
					_options.inBitmap = null;
				}
				// detach from reference and listener
				decRef(this);
				_bitmap = null;
				notifyInvalid(new BitmapUnloadedException());
			}
			requestCancel();
			_res = resId;
			_path = null;
			_key = String.valueOf(resId) + '@' + _curMaxSize;
			_options.mCancel = false;
		}
	}

	/**
     * Sets the listener that will receive notification when the bitmap load is completed.
     *
     * @param listener the given listener, or null to remove
     */
	public void setListener(BitmapWrapperListener listener) {
		_listener = listener;
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void onEntryRemoved(boolean evicted, String key, Bitmap oldBitmap, Bitmap newBitmap) {
		if (evicted) {
			destroy();
			notifyInvalid(new BitmapUnloadedException());
			// On an eviction, a wrapper that cannot reuse bitmaps halves its maximum size before
			// reloading. For example, 2048 becomes 1024, which quarters the pixel count.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !_options.inMutable) {
				// bitmap isn't reusable, reduce size and try again
				setMaxSize(_curMaxSize / 2);
			}
			check();
		} else if (newBitmap != null) {
			// A non-evicting replacement adopts the new bitmap without changing the reference
			// counts.
			_bitmap = newBitmap;
			notifyValid();
		}
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		// From API 11 on, nothing is released here, because reused bitmaps may still be referenced
		// elsewhere.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			destroy();
		}
	}

	private void notifyValid() {
		// Listeners are called only while the wrapper is active, and always through the handler.
		// _bitmap is read when the Runnable runs, not when it is posted.
		if (_active && _listener != null) {
			sHandler.post(
				new Runnable() {
					@Override
					public void run() {
						_listener.onValidBitmap(BitmapWrapper.this, _bitmap);
					}
				}
			);
		}
	}

	private void notifyInvalid(final Throwable error) {
		if (_active && _listener != null) {
			sHandler.post(
				new Runnable() {
					@Override
					public void run() {
						_listener.onInvalidBitmap(BitmapWrapper.this, error);
					}
				}
			);
		}
	}

	@SuppressLint("NewApi")
	private void loadBitmap(int maxSize) {
        try {
            String key = _key;
            Bitmap bitmap = decode();
            if (!key.equals(_key)) {
            	// the source changed while decoding, so this result belongs to an older key
            	return;
            }
            _bitmap = bitmap;
            if (_bitmap != null) {
        		incRef(this);
        		_curMaxSize = maxSize;
    			notifyValid();
            } else if (!_options.mCancel) {
            	notifyInvalid(new UnknownError());
            }
        } catch (IllegalArgumentException e) {
        	// The reuse target was rejected, for example because of a size or config mismatch. The
        	// decode is retried once without reuse, so it cannot recurse further.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && _options.inBitmap != null) {
				_options.inBitmap = null;
				loadBitmap(maxSize);
				return;
        	}
        } catch (OutOfMemoryError e) {
			_cache.clear();
			_bitmap = null;
        	// Each retry after running out of memory divides the limit by 4. For example, 2048
        	// becomes 512, and 512 then stops the retries because 128 is not greater than 256. The
        	// cache is cleared first to free memory.
        	if (maxSize / 4 > MIN_MAXSIZE) {
        		_curMaxSize = maxSize / 4;
        		loadBitmap(maxSize / 4);
        		return;
        	}
        	notifyInvalid(e);
        } catch (IOException e) {
			_bitmap = null;
        	notifyInvalid(e);
        } finally {
        	// inBitmap is never carried over to a later load. This clears it after the decode on
        	// every path, including the retries.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		_options.inBitmap = null;
        	}
        }
    }

    /**
     * Starts the loader unless it is already running, the bitmap is loaded, or no source is bound.
     */
    private void check() {
    	// _loader acts as the "in flight" marker. The loader clears it itself when it finishes.
    	if (!loaded() && _loader == null && isBound()) {
    		// The cancel flag is reset because an earlier requestCancel leaves it set on the
    		// shared options.
    		_options.mCancel = false;
    		_loader = new AsyncLoader();
    		sExecutor.execute(_loader);
    	}
    }

    private boolean isBound() {
    	return _res != 0 || _path != null;
    }

    @SuppressLint("NewApi")
	private void requestCancel() {
    	_options.requestCancelDecode();
    	// This only removes a loader that is still queued. A loader already running stops only
    	// through the cancel request on the options.
    	sExecutor.remove(_loader);
    	_loader = null;
    }

    /**
     * Increments the reference count of the given wrapper's key.
     */
    private static void incRef(BitmapWrapper bw) {
    	// The lock is on the wrapper, not on the static map, so different wrappers can change
    	// sReferences at the same time.
    	synchronized(bw) {
	    	if (sReferences.get(bw._key) == null) {
	    		sReferences.put(bw._key, new AtomicInteger(1));
	    	} else {
	    		sReferences.get(bw._key).incrementAndGet();
	    	}
    	}
    }

    /**
     * Decrements the reference count of the given wrapper's key.
     */
    private static void decRef(BitmapWrapper bw) {
    	synchronized (bw) {
	    	if (sReferences.get(bw._key) != null) {
	    		sReferences.get(bw._key).decrementAndGet();
	    	}
    	}
    }

	@Override
	public String toString() {
		String key;
    	if (_path == null) {
    		key = _key;
    	} else {
    		// This keeps the last path segment including its leading slash, plus the "@size"
    		// suffix. For a path with no '/', lastIndexOf returns -1 and substring throws.
    		key = _key.substring(_key.lastIndexOf('/'));
    	}
		return new StringBuilder().append("BitmapWrapper@")
				.append(Integer.toHexString(hashCode()))
				.append("{")
				.append("id: ")
				.append(key)
				.append(", loaded: ")
				.append(loaded())
				.append(", refcount: ")
				.append(sReferences.get(_key) == null ? 0 : sReferences.get(_key).get())
				.append("}")
				.toString();
	}

	private int getSampleSize() throws FileNotFoundException, IOException {
		int result = 1;
		if (_path == null) {
			BitmapFactory.decodeResource(_context.getResources(), _res, sDecodeOptionsForSize);
		} else {
			InputStream is = null;
			try {
				if (InputStreamFactory.getInstance().isZaveCrypted()) {
					is = InputStreamFactory.getInstance().createImageInputStream(_path);
				} else {
					is = new SharedBufferedInputStream(new FileInputStream(_path), sDecodeBuffer);
				}
				BitmapFactory.decodeStream(is, null, sDecodeOptionsForSize);
			} catch (FileNotFoundException e) {
				throw e;
			} finally {
				IOUtils.closeQuietly(is);
			}
		}
		// The result is the ceiling of the larger side's ratio. For example, 5000x3000 at 2048
		// gives ratios of about 2.44 and 1.46, so the result is 3. The decoder may round this down
		// to a power of 2.
		if (sDecodeOptionsForSize.outWidth > _curMaxSize || sDecodeOptionsForSize.outHeight > _curMaxSize) {
			float widthRatio = (float) sDecodeOptionsForSize.outWidth / _curMaxSize;
			float heightRatio = (float) sDecodeOptionsForSize.outHeight / _curMaxSize;
			result = (int) Math.ceil(Math.max(widthRatio, heightRatio));
		}
		return result;
	}

	private Bitmap decode() throws IllegalArgumentException, OutOfMemoryError, IOException {
        InputStream is = null;
        Bitmap result = null;
        try {
			// calculates the sample size that fits within _curMaxSize
	        _options.inSampleSize = getSampleSize();
        	if (_path == null) {
    			// decode bitmap from resources
    			TypedValue value = new TypedValue();
    			is = _context.getResources().openRawResource(_res, value);
    			result = BitmapFactory.decodeResourceStream(_context.getResources(), value, is, null, _options);
        	} else {
        		// decode bitmap from file system
				if (InputStreamFactory.getInstance().isZaveCrypted()) {
					is = InputStreamFactory.getInstance().createImageInputStream(_path);
				} else {
					is = new SharedBufferedInputStream(new FileInputStream(_path), sDecodeBuffer);
				}
    	        result = BitmapFactory.decodeStream(is, null, _options);
        	}
        } catch (FileNotFoundException e) {
        	throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (OutOfMemoryError e) {
        	throw e;
        } finally {
			IOUtils.closeQuietly(is);
        }
        return result;
	}

	public interface BitmapWrapperListener {
		void onValidBitmap(BitmapWrapper wrapper, Bitmap result);
		void onInvalidBitmap(BitmapWrapper wrapper, Throwable error);
	}

	private class AsyncLoader implements Runnable {
		@Override
		public void run() {
			loadBitmap(_curMaxSize);
			// indicate end of loading process
			_loader = null;
		}
	}

	public class BitmapUnloadedException extends RuntimeException {
		private static final long serialVersionUID = 7422867540123569859L;
	}

	public static class SimpleImageViewProviderListener implements BitmapWrapperListener {
		protected ImageView _imageView;

		public SimpleImageViewProviderListener(ImageView imageView) {
			_imageView = imageView;
		}

		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap result) {
			_imageView.setImageBitmap(result);
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
		}
	}
}
