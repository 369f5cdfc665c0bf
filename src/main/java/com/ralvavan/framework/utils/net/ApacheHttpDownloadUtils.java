/*
 * Downloader that reuses the base download flow as is and builds its own listener list in the
 * constructor. Its openInputStream only resets the download counters before returning.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApacheHttpDownloadUtils extends BaseHttpFileDownloader
{
    public ApacheHttpDownloadUtils()
    {
        _progressListeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void cancel()
    {
        // compareAndSet sets the flag only when it was still false, so the empty block would run
        // on the first cancel call alone.
        if (_cancel.compareAndSet(false, true))
        {
        }
    }

    @Override
    public void downloadFile(@NonNull String fileURL, @NonNull String directoryPath, @Nullable String destFileName) throws Exception
    {
        super.downloadFile(fileURL, directoryPath, destFileName);
    }

    @Override
    public InputStream openInputStream(@NonNull String url) throws HttpException, IOException
    {
        //Reset download state
        _totalLoadedBytes = 0;
        _lengthOfFile = 0;

        return null;
    }
}
