/*
 * File helpers built on Apache Commons IO: a size lookup that returns 0 for null or missing files,
 * a byte-count formatter, and a delete that reports failure as false. AQFileDescription wraps a
 * File and fills its name, size and modification date from the file on first read, caches them in
 * public fields, and deletes its file through the static helper.
 */
package com.ralvavan.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class AQFileMemoryService {

    /**
     * Get file size for a given File, will NOT throw an exception
     *
     * @param file
     * @return size in bytes
     */
    public static long getFileSize(@Nullable File file) {

        long result = 0;
        if (file == null) {
            return 0;
        }

        if (!file.exists()) {
            return 0;
        }

        // For a directory, sizeOf adds up the sizes of its contents.
        result = FileUtils.sizeOf(file);

        return result;
    }

    /**
     * Returns human readable byteCount
     *
     * @param bytes
     * @param si    1000 units if true, 1024 units otherwise.
     */
    public static @NonNull
    String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // The exponent comes from logarithms: 1536 bytes with si false gives log(1536)/log(1024) ≈
        // 1.06, so exp is 1, the prefix is "Ki" and the result is "1.5 KiB"; 1500 bytes with si
        // true gives "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp is at least 1 here because of the early return for bytes below unit, so exp - 1
        // picks the prefix from index 0.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Delete File
     *
     * @param file
     * @return false if failed
     */
    public static boolean deleteFile(File file) {
        // A path that does not exist is not an error: neither branch runs and the result stays
        // true.
        boolean success = true;
        try {
            // Folders go through deleteDirectory, plain files through forceDelete; any IOException
            // becomes a false result.
            if (file.isDirectory()) {
                FileUtils.deleteDirectory(file);
            } else if (file.exists()) {
                FileUtils.forceDelete(file);
            }
        } catch (IOException e) {

            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Decribe a file/folder - Download; keep attributes for db saving for example.
     */
    public static class AQFileDescription {

        public File _file;
        public String _fileName;
        public long _fileSize;
        public Date _modificationDate;

        /**
         * Copies through the getters, so any name, size or date not yet set is read from the
         * source's file first.
         */
        public AQFileDescription(AQFileDescription fileDescription) {
            _file = fileDescription.getFile();
            _fileName = fileDescription.getFileName();
            _fileSize = fileDescription.getFileSize();
            _modificationDate = fileDescription.getModificationDate();
        }

        public AQFileDescription(File file) {
            _file = file;
        }

        public File getFile() {
            return _file;
        }

        public void setFile(File file) {
            this._file = file;
        }

        public String getFileName() {
            // A null or empty name falls back to the File's own name, so setFileName(null) brings
            // that name back.
            _fileName = TextUtils.isEmpty(_fileName) ? _file.getName() : _fileName;
            return _fileName;
        }

        public void setFileName(String fileName) {
            this._fileName = fileName;
        }

        public long getFileSize() {
            // 0 stands for "not known yet", so a file that is really empty is measured again on
            // every call.
            _fileSize = _fileSize == 0 ? AQFileMemoryService.getFileSize(_file) : _fileSize;
            return _fileSize;
        }

        public void setFileSize(long fileSize) {
            this._fileSize = fileSize;
        }

        public Date getModificationDate() {
            // File.lastModified returns 0 for a missing file, so the cached date then becomes the
            // epoch.
            _modificationDate = _modificationDate == null ? new Date(_file.lastModified()) : _modificationDate;
            return _modificationDate;
        }

        public void setModificationDate(Date modificationDate) {
            this._modificationDate = modificationDate;
        }

        public boolean deleteFile() {
            return AQFileMemoryService.deleteFile(_file);
        }
    }
}
