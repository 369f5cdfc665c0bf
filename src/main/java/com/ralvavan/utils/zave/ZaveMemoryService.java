package com.ralvavan.utils.zave;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.utils.AQFileMemoryService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * all memory library related static function for save file or downloaded file
 */
public class ZaveMemoryService {

    /**
     * File name for the last read date
     */
    public static final String LAST_READ_FILE_NAME = ".read";

    /**
     * File name for the completely downloaded zave information
     */
    public static final String LAST_DOWNLOAD_FILE_NAME = ".downloaded";

    /**
     * content of a blank zave, 980Ko.
     */
    private static final int MIN_FILE_SIZE = 1003520;


    /**
     * Check if the whole zave file is downloaded from the server by recovering their is a file.downloaded
     *
     * @param zaveFile zave file.
     * @return true if the file has a file.downloaded
     */
    public static boolean isZaveFileCompletelyDownloaded(@NonNull File zaveFile) {
        File zaveFileChecker = buildFileFromZaveId(zaveFile.getParentFile(), zaveFile.getName() + File.separator + LAST_DOWNLOAD_FILE_NAME);
        return zaveFileChecker.exists();
    }

    /**
     * complete path
     *
     * @param cacheBaseDirectory root
     * @param zaveName           zave id or name
     * @return file in the cache directory
     */
    @Nullable
    public static File buildFileFromZaveId(File cacheBaseDirectory, @Nullable String zaveName) {
        return cacheBaseDirectory != null ? new File(cacheBaseDirectory + File.separator + zaveName) : null;
    }

    /**
     * Retrieve the last read date by recovering in zaveFileDirectory directory the date of a hidden file ".read"
     *
     * @param zaveFile zave file.
     */
    @NonNull
    public static Date getLastReadDate(@NonNull File zaveFile) {
        File zaveFileChecker = buildFileFromZaveId(zaveFile.getParentFile(), zaveFile.getName() + File.separator + LAST_READ_FILE_NAME);

        if (zaveFileChecker.exists()) {
            return new Date(zaveFileChecker.lastModified());
        } else {
            return new Date(0);
        }
    }

    public static boolean isZaveFile(File potentialZaveFile) {
        return isZaveCompletelyDownloaded(potentialZaveFile) || getLastReadDate(potentialZaveFile).getTime() != 0 || FileUtils.sizeOf(potentialZaveFile) > MIN_FILE_SIZE;
    }

    /**
     * Check if the whole zave file is downloaded from the server by recovering their is a file.downloaded
     *
     * @param zaveFile zave file.
     * @return true if the file has a file.downloaded
     */
    public static boolean isZaveCompletelyDownloaded(@NonNull File zaveFile) {
        File downloadedFile = buildFileFromZaveId(zaveFile.getParentFile(), zaveFile.getName() + File.separator + LAST_DOWNLOAD_FILE_NAME);

        return downloadedFile.exists();
    }

    public static ZaveFileDescription buildZaveDescription(File cacheDirectory, @Nullable String id) {
        return new ZaveFileDescription(buildFileFromZaveId(cacheDirectory, id));
    }

    public static List<ZaveFileDescription> buildZaveDescriptionList(File root) {
        List<ZaveFileDescription> res = new ArrayList<>();

        for (File file : root.listFiles()) {
            if (isZaveFile(file)) {
                res.add(new ZaveFileDescription(file));
            }
        }

        return res;
    }

    public static <CustomDesc extends Comparable> List<CustomDesc> buildZaveDescriptionList(File cacheDirectory, ZaveDescTransformerInterface<CustomDesc> descTransformer) {
        List<CustomDesc> res = new ArrayList<>();

        for (File file : cacheDirectory.listFiles()) {
            if (isZaveFile(file)) {
                res.add(descTransformer.transformZaveDataDescription(new ZaveFileDescription(file)));
            }
        }

        return res;
    }

    public interface ZaveDescTransformerInterface<CustomDesc extends Comparable> {
        CustomDesc transformZaveDataDescription(ZaveFileDescription desc);
    }

    public static class ZaveFileDescription extends AQFileMemoryService.AQFileDescription implements Comparable<ZaveFileDescription> {

        public long _zaveCacheSize;
        public Date _lastReadDate;
        public Boolean _isCompletelyDownload = null;

        public ZaveFileDescription(File file) {
            super(file);
        }

        public ZaveFileDescription(ZaveFileDescription copy) {
            super(copy);
            this._zaveCacheSize = copy.getZaveCacheSize();
            this._lastReadDate = copy.getLastReadDate();
            this._isCompletelyDownload = copy.isCompletelyDownloaded();
        }

        @Override
        public int compareTo(ZaveFileDescription another) {

            // most recent of last read date and download date
            long diff = (Math.max(another.getLastReadDate().getTime(), another.getModificationDate().getTime())) - (Math.max(getLastReadDate().getTime(), getModificationDate().getTime()));

            return diff > 0 ? -1 : (diff < 0 ? 1 : 0);
        }

        public long getZaveCacheSize() {
            return _zaveCacheSize = _zaveCacheSize == 0 ? AQFileMemoryService.getFileSize(this.getFile()) : _zaveCacheSize;
        }

        public void setZaveCacheSize(long zaveCacheSize) {
            this._zaveCacheSize = zaveCacheSize;
        }

        public Date getDownloadedDate() {
            return this.getModificationDate();
        }

        public Date getLastReadDate() {
            return _lastReadDate = _lastReadDate == null ? ZaveMemoryService.getLastReadDate(this.getFile()) : _lastReadDate;
        }

        public void setLastReadDate(Date lastReadDate) {
            this._lastReadDate = lastReadDate;
        }

        public boolean isCompletelyDownloaded() {
            return _isCompletelyDownload = _isCompletelyDownload == null ? ZaveMemoryService.isZaveFileCompletelyDownloaded(this.getFile()) : _isCompletelyDownload;
        }

        public void setCompletelyDownload(boolean isCompletelyDownload) {
            this._isCompletelyDownload = isCompletelyDownload;
        }
    }

    public static boolean isValid(File f) {
        boolean res = false;
        String path = f.getPath();
        File file = new File(f.getPath(), "documentInfo.proj");
        if( file.exists() ){
            res = true;
        }else{
            file = new File(path, "documentInfo.xml");
            if( file.exists() ){
                res = true;
            }else{
                file = new File(path, "comicInfo.proj");
                if( file.exists() ){
                    res = true;
                }else{
                    file = new File(path, "comicInfo.xml");
                    if( file.exists() ){
                        res = true;
                    }
                }
            }
        }

        return res;
    }
}
