package com.ralvavan.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps kept as compressed files in a folder, one per key, within a size limit: past it, the files
 * used least recently are deleted first. A read counts as a use.
 */
public class DiskLruImageCache {

    private static final String TAG = "DiskLruImageCache";

    private final File _dir;
    private final long _maxSize;
    private final Bitmap.CompressFormat _format;
    private final int _quality;

    /**
     * @param path       the folder holding the cache folder
     * @param uniqueName the cache folder's name
     * @param maxSize    the size limit in bytes
     * @throws IOException when the folder can't be made
     */
    public DiskLruImageCache(Context context, String path, String uniqueName, int maxSize, Bitmap.CompressFormat format, int quality) throws IOException {
        _dir = new File(path, uniqueName);
        // An existing folder is used as it is. isDirectory comes first because mkdirs returns
        // false when the folder already exists.
        if (!_dir.isDirectory() && !_dir.mkdirs()) {
            throw new IOException("Couldn't make " + _dir);
        }
        _maxSize = maxSize;
        _format = format;
        _quality = quality;
    }

    /**
     * The name is the key's MD5 in 32 hex digits. Any key gives a valid, fixed-length name, and
     * %032x keeps the leading zeros.
     */
    private File file(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            return new File(_dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // MessageDigest must provide MD5 on every Java platform.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Not synchronized, and not counted as a use.
     */
    public boolean containsKey(String key) {
        return file(key).exists();
    }

    public synchronized void put(String key, Bitmap bitmap) {
        File file = file(key);
        // The bitmap is written to a .tmp file, then renamed, so a reader of the key never sees a
        // half-written file.
        File tmp = new File(_dir, file.getName() + ".tmp");
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                bitmap.compress(_format, _quality, out);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Couldn't write " + file);
            }
            trimToSize();
        } catch (IOException e) {
            Log.w(TAG, "Couldn't store " + key, e);
            // Removes the partial .tmp file. The file already under the key is not touched.
            tmp.delete();
        }
    }

    public Bitmap getBitmap(String key) {
        return getBitmap(key, null);
    }

    /**
     * @param reusable a mutable bitmap to decode into when it fits, or null
     * @return the bitmap, or null when the key isn't in the cache
     */
    public Bitmap getBitmap(String key, Bitmap reusable) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        // The modification time stands for the last use; trimToSize deletes by it.
        file.setLastModified(System.currentTimeMillis());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable, so the result can be handed back as the next reusable bitmap.
        options.inMutable = true;
        options.inBitmap = reusable;
        try {
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (IllegalArgumentException e) {
            // The reusable bitmap doesn't fit this image.
            options.inBitmap = null;
            return BitmapFactory.decodeFile(file.getPath(), options);
        }
    }

    private void trimToSize() {
        File[] files = _dir.listFiles();
        long size = 0;
        // The size counts every file in the folder.
        for (File f : files) {
            size += f.length();
        }
        while (size > _maxSize) {
            File oldest = null;
            for (File f : files) {
                // The array is listed once, so exists() skips files deleted in earlier rounds.
                // Each deletion rescans the whole list.
                if (f.exists() && (oldest == null || f.lastModified() < oldest.lastModified())) {
                    oldest = f;
                }
            }
            size -= oldest.length();
            oldest.delete();
        }
    }

    /**
     * Nothing stays open between calls: every write is complete when put returns.
     */
    public void closeCache() {
    }
}
