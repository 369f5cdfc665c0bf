/*
 * Volley cache keeping each entry as a header file and a data file named from the key, with every
 * header mirrored in an access-ordered map so the total data size and least-recently-used order
 * are known without reading the disk. initialize must run first to load the header files; get
 * joins the data file to the in-memory header, put prunes and then writes data followed by header,
 * while putHeader and invalidate rewrite only the header file. Every public method is synchronized
 * on the instance, which guards both the map and the running total. A failed read in get or a
 * failed write in put or putHeader removes the whole entry.
 */
package com.ralvavan.dp.connection.volley;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Header;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Disk cache for Volley whose entry headers can be read and rewritten without their data: each
 * entry is a header file and a data file, and the headers are kept in memory, least recently used
 * first, for pruning.
 */
public class CustomDiskBasedCache implements Cache {

    private static final String TAG = "CustomDiskBasedCache";

    /**
     * Written first in every header file; readHeader rejects a file that starts otherwise, and
     * initialize then deletes it.
     */
    private static final int CACHE_MAGIC = 0x20150306;
    /**
     * Only files ending with this suffix are scanned by initialize; data files are reached through
     * the key instead.
     */
    private static final String HEADER_SUFFIX = ".h";
    private static final String DATA_SUFFIX = ".d";
    /**
     * Pruning stops below this share of the maximum size.
     */
    private static final float HYSTERESIS_FACTOR = 0.9f;

    /**
     * The third argument makes the map access-ordered: every get or put moves a key to the end, so
     * iteration starts at the least recently used entry, which pruneIfNeeded depends on.
     */
    private final Map<String, CacheHeader> _entries = new LinkedHashMap<>(16, .75f, true);
    private final File _rootDirectory;
    /**
     * Cap on the running total of data bytes that pruning works toward.
     */
    private final int _maxCacheSizeInBytes;
    /**
     * Sum of the size fields of the mapped headers, that is, data bytes only; header files are not
     * counted.
     */
    private long _totalSize = 0;

    public CustomDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        _rootDirectory = rootDirectory;
        _maxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    @Override
    public synchronized void initialize() {
        // A directory that has to be created holds nothing to load, so the method returns right
        // after mkdirs.
        if (!_rootDirectory.exists()) {
            if (!_rootDirectory.mkdirs()) {
                Log.e(TAG, "Unable to create cache dir " + _rootDirectory.getAbsolutePath());
            }
            return;
        }
        File[] files = _rootDirectory.listFiles();
        // listFiles gives null when the directory cannot be listed; the cache then starts empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(HEADER_SUFFIX)) {
                CacheHeader header = readHeader(file);
                if (header != null) {
                    // The key is taken from inside the header file, because the file name is only
                    // a hash and cannot give the key back.
                    putEntry(header.key, header);
                } else {
                    file.delete();
                }
            }
        }
    }

    @Override
    public synchronized Entry get(String key) {
        CacheHeader header = _entries.get(key);
        // An unknown key is a miss without any disk access.
        if (header == null) {
            return null;
        }
        File dataFile = getFile(key, DATA_SUFFIX);
        try {
            // The buffer is sized from the file's length; a missing data file throws
            // FileNotFoundException and a shorter file makes readFully throw, and both end in
            // removal and a miss.
            byte[] data = new byte[(int) dataFile.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(dataFile));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            return header.toCacheEntry(data);
        } catch (IOException e) {
            Log.d(TAG, "Can't read " + dataFile.getAbsolutePath() + ": " + e);
            remove(key);
            return null;
        }
    }

    /**
     * The header of an entry without its data, or null when the key isn't cached.
     */
    public synchronized CacheHeader getHeader(String key) {
        return _entries.get(key);
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        // Pruning is sized by the new data before writing. Example: max 1000, total 950, new 100
        // gives 1050, at least 1000, so old entries go until total plus 100 is under 900, i.e.
        // total below 800.
        pruneIfNeeded(entry.data.length);
        File dataFile = getFile(key, DATA_SUFFIX);
        try {
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dataFile));
            try {
                out.write(entry.data);
            } finally {
                out.close();
            }
            // The header is written only after the data succeeded; via putEntry the total changes
            // by the difference from any earlier entry under this key.
            putHeader(key, new CacheHeader(key, entry, entry.data.length));
        } catch (IOException e) {
            Log.d(TAG, "Can't write " + dataFile.getAbsolutePath() + ": " + e);
            // A failed write drops the key entirely, including an older entry that was cached
            // before.
            remove(key);
        }
    }

    /**
     * Rewrites only the header of an entry, keeping its stored data.
     */
    public synchronized void putHeader(String key, CacheHeader header) {
        // The data file is not checked here, and the map is updated only once the header file has
        // been written, so a header write failure removes the entry.
        File headerFile = getFile(key, HEADER_SUFFIX);
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(headerFile)));
            try {
                header.writeHeader(out);
            } finally {
                out.close();
            }
            putEntry(key, header);
        } catch (IOException e) {
            Log.d(TAG, "Can't write " + headerFile.getAbsolutePath() + ": " + e);
            remove(key);
        }
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        // getHeader counts as an access, so an invalidated entry moves to the most recently used
        // end.
        CacheHeader header = getHeader(key);
        if (header != null) {
            // No data is read: the entry carries only the metadata needed to rewrite the header.
            Entry entry = header.toCacheEntry(null);
            // Volley treats a softTtl in the past as needing a refresh and a ttl in the past as
            // expired, so 0 forces one or both.
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            // The old size is kept because the data file is left untouched.
            putHeader(key, new CacheHeader(key, entry, header.size));
        }
    }

    @Override
    public synchronized void remove(String key) {
        // Both files are deleted even for a key not in the map; the total changes only for a
        // tracked entry.
        getFile(key, HEADER_SUFFIX).delete();
        getFile(key, DATA_SUFFIX).delete();
        CacheHeader header = _entries.remove(key);
        if (header != null) {
            _totalSize -= header.size;
        }
    }

    @Override
    public synchronized void clear() {
        // Deletes every file in the root directory, not only those with the two suffixes.
        File[] files = _rootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        _entries.clear();
        _totalSize = 0;
    }

    private File getFile(String key, String suffix) {
        // Example: key "abcd" splits into "ab" and "cd", whose hashes 3105 and 3169 give the name
        // "31053169" plus the suffix; an odd length puts the extra character in the second half.
        int firstHalfLength = key.length() / 2;
        String name = String.valueOf(key.substring(0, firstHalfLength).hashCode())
                + String.valueOf(key.substring(firstHalfLength).hashCode());
        return new File(_rootDirectory, name + suffix);
    }

    private void putEntry(String key, CacheHeader header) {
        CacheHeader old = _entries.put(key, header);
        // Replacing adds only the difference: an old size of 300 replaced by 500 raises the total
        // by 200.
        _totalSize += header.size - (old == null ? 0 : old.size);
    }

    /**
     * Drops the least recently used entries until the needed space fits under the maximum size.
     */
    private void pruneIfNeeded(int neededSpace) {
        // Strict comparison: a put that would reach exactly the maximum also prunes.
        if (_totalSize + neededSpace < _maxCacheSizeInBytes) {
            return;
        }
        Iterator<Map.Entry<String, CacheHeader>> iterator = _entries.entrySet().iterator();
        while (iterator.hasNext()) {
            CacheHeader header = iterator.next().getValue();
            getFile(header.key, HEADER_SUFFIX).delete();
            getFile(header.key, DATA_SUFFIX).delete();
            _totalSize -= header.size;
            iterator.remove();
            // Pruning stops at 90% of the maximum rather than just under it; if needed space alone
            // exceeds that, every entry is removed and the put still goes ahead.
            if (_totalSize + neededSpace < _maxCacheSizeInBytes * HYSTERESIS_FACTOR) {
                break;
            }
        }
    }

    private static CacheHeader readHeader(File file) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                return CacheHeader.readHeader(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Any IOException, including a wrong magic number, yields null, which initialize
            // treats as a header file to delete.
            Log.d(TAG, "Can't read " + file.getAbsolutePath() + ": " + e);
            return null;
        }
    }

    /**
     * An entry's metadata, without its data; size is the data's size in bytes.
     */
    public static class CacheHeader {

        /**
         * The only non-final field; it holds the size of the entry's data in bytes.
         */
        public long size;
        public final String key;
        public final String etag;
        public final long serverDate;
        public final long lastModified;
        public final long ttl;
        public final long softTtl;
        public final List<Header> allResponseHeaders;

        /**
         * Field-by-field constructor, used when rebuilding a header read from disk.
         */
        private CacheHeader(String key, String etag, long serverDate, long lastModified, long ttl,
                            long softTtl, List<Header> allResponseHeaders, long size) {
            this.key = key;
            this.etag = etag;
            this.serverDate = serverDate;
            this.lastModified = lastModified;
            this.ttl = ttl;
            this.softTtl = softTtl;
            this.allResponseHeaders = allResponseHeaders;
            this.size = size;
        }

        /**
         * The size is passed separately because invalidate builds its entry with null data.
         */
        public CacheHeader(String key, Entry entry, long size) {
            this(key, entry.etag, entry.serverDate, entry.lastModified, entry.ttl, entry.softTtl,
                    getAllResponseHeaders(entry), size);
        }

        /**
         * allResponseHeaders keeps repeated names and is preferred; otherwise one header per map
         * key is built, and with neither an empty list results, so writing and converting never
         * meet a null list.
         */
        private static List<Header> getAllResponseHeaders(Entry entry) {
            if (entry.allResponseHeaders != null) {
                return entry.allResponseHeaders;
            }
            List<Header> headers = new ArrayList<>();
            if (entry.responseHeaders != null) {
                for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                    headers.add(new Header(header.getKey(), header.getValue()));
                }
            }
            return headers;
        }

        public Entry toCacheEntry(byte[] data) {
            Entry entry = new Entry();
            entry.data = data;
            entry.etag = etag;
            entry.serverDate = serverDate;
            entry.lastModified = lastModified;
            entry.ttl = ttl;
            entry.softTtl = softTtl;
            entry.allResponseHeaders = allResponseHeaders;
            // Case-insensitive keys; when a name repeats, the last value in the list wins.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Header header : allResponseHeaders) {
                headers.put(header.getName(), header.getValue());
            }
            entry.responseHeaders = headers;
            return entry;
        }

        void writeHeader(DataOutputStream out) throws IOException {
            // The field order here must match readHeader exactly; writeUTF throws on a string over
            // 65535 encoded bytes, which putHeader handles by removing the entry.
            out.writeInt(CACHE_MAGIC);
            out.writeUTF(key);
            // A null etag is stored as an empty string, which readHeader turns back into null.
            out.writeUTF(etag == null ? "" : etag);
            out.writeLong(serverDate);
            out.writeLong(lastModified);
            out.writeLong(ttl);
            out.writeLong(softTtl);
            out.writeLong(size);
            out.writeInt(allResponseHeaders.size());
            for (Header header : allResponseHeaders) {
                out.writeUTF(header.getName());
                out.writeUTF(header.getValue());
            }
        }

        static CacheHeader readHeader(DataInputStream in) throws IOException {
            // A truncated file fails with EOFException on any of these reads.
            if (in.readInt() != CACHE_MAGIC) {
                throw new IOException("Not a cache header");
            }
            String key = in.readUTF();
            String etag = in.readUTF();
            long serverDate = in.readLong();
            long lastModified = in.readLong();
            long ttl = in.readLong();
            long softTtl = in.readLong();
            long size = in.readLong();
            // The count read here decides how many name and value pairs follow.
            int headerCount = in.readInt();
            List<Header> headers = new ArrayList<>(headerCount);
            for (int i = 0; i < headerCount; i++) {
                headers.add(new Header(in.readUTF(), in.readUTF()));
            }
            return new CacheHeader(key, etag.isEmpty() ? null : etag, serverDate, lastModified, ttl, softTtl, headers, size);
        }
    }
}
