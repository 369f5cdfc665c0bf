package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Contract for one-shot HTTP downloads with optional zip extraction and progress callbacks.
 */
public interface IHttpDownloadUtils
{

    interface ProgressListener
    {
        void onStart(long lengthOfFileToDownload);
        /**
         * Byte counts are int, so values above 2 GB cannot be reported.
         */
        void onProgress(int totalDownloadedBytes, int lengthOfFileToDownload, float percent);
        /**
         * Called once at the end of every download, whether it succeeds, fails or is cancelled.
         */
        void onFinish(int totalDownloadedBytes, int lengthOfFileToDownload, boolean isCompleted);
    }

    /**
     * <p>Downloads file from a URL</p>
     * Downloads a file from a given URL into the given directory.
     *
     * @param fileURL      HTTP URL of the file to be downloaded
     * @param directoryPath path of the directory to save the file
     * @throws Exception
     */
    void downloadFile(@NonNull String fileURL, @NonNull String directoryPath, @Nullable String destFileName) throws Exception;

    /**
     * Open inputStream on file
     *
     * @throws HttpException
     * @throws IOException
     */
    InputStream openInputStream(@NonNull String url) throws HttpException, IOException;

    /**
     * throws an exception if there is not enough space in the disk for the file
     *
     */
    class NotEnoughSpaceDiskException extends RuntimeException {}

    /**
     * write a stream in a file
     *
     * @param inputStream   stream to write
     * @param directoryPath directory in which the stream is written
     * @param destFileName  name of the written file or folder
     */
    boolean writeDistantStream(@NonNull InputStream inputStream, @NonNull String directoryPath, @Nullable String destFileName) throws NotEnoughSpaceDiskException, IOException;

    void addProgressListener(@NonNull ProgressListener listener);

    void removeProgressListener(@NonNull ProgressListener listener);

    void cancel();

    boolean isCanceled();
}
