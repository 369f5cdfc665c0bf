/*
 * Downloader that opens the URL with the platform HttpURLConnection. openInputStream resets the
 * counters, records the content length and accepts only an HTTP 200 response, throwing
 * HttpException with the status otherwise. The connection is kept in a field so downloadFile can
 * disconnect it once the base flow returns.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloadUtils extends BaseHttpFileDownloader
{
    /**
     * Set by openInputStream and read by downloadFile, so both calls must run on the same instance
     * in that order.
     */
    HttpURLConnection _httpURLConnection;

    @Override
    public void downloadFile(@NonNull String fileURL, @NonNull String directoryPath, @Nullable String destFileName) throws Exception
    {
        super.downloadFile(fileURL, directoryPath, destFileName);

        // Disconnects only after the base flow returns normally.
        if (_httpURLConnection != null)
        {
            _httpURLConnection.disconnect();
        }
    }

    @Override
    public InputStream openInputStream(@NonNull String url) throws HttpException, IOException
    {
        InputStream inputStream = null;

        try
        {
            //Reset download state
            _totalLoadedBytes = 0;
            _lengthOfFile = 0;

            URL apubliationURL = new URL(url);

            _httpURLConnection = (HttpURLConnection) apubliationURL.openConnection();
            // getContentLength gives -1 when the server sends no length, and that value flows into
            // the space check and progress.
            _lengthOfFile = _httpURLConnection.getContentLength();
            // Reading the response code sends the request and waits for the status line.
            if (_httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new HttpException(_httpURLConnection.getResponseCode());
            }

            inputStream = _httpURLConnection.getInputStream();

        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }

        return inputStream;
    }

}
