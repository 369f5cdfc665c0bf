/*
 * Downloader that fetches the URL through one shared OkHttp client. openInputStream runs the
 * request synchronously, keeps the response body in a field and returns its byte stream only for
 * status 200 with a body; downloadFile wraps the base flow so that body is closed and cleared
 * whether the download succeeds, is canceled or throws.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownloadUtils extends BaseHttpFileDownloader
{
    /**
     * Static, so every instance shares one connection pool and the 20-second connect and read
     * timeouts.
     */
    static OkHttpClient _client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * Kept between openInputStream and downloadFile so the body can be closed after the base flow
     * ends.
     */
    ResponseBody _responseBody;

    public OkHttpDownloadUtils()
    {
        _progressListeners = new CopyOnWriteArrayList<>();
    }

    public static OkHttpClient getOkHttpClient()
    {
        return _client;
    }

    @Override
    public void cancel()
    {
        // compareAndSet sets the flag only when still false; the empty block would run on the
        // first call alone.
        if (_cancel.compareAndSet(false, true))
        {
        }
    }

    @Override
    public void downloadFile(@NonNull String fileURL, @NonNull String directoryPath, @Nullable String destFileName) throws Exception
    {
        try
        {
            super.downloadFile(fileURL, directoryPath, destFileName);
        }
        finally
        {
            // Also runs when openInputStream threw HttpException, since the body field is assigned
            // before the status check.
            if (_responseBody != null)
            {
                _responseBody.close();
                _responseBody = null;
            }
        }
    }

    @Override
    public InputStream openInputStream(@NonNull String url) throws HttpException, IOException
    {
        //Reset download state
        _totalLoadedBytes = 0;
        _lengthOfFile = 0;

        InputStream res = null;

        try
        {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = _client.newCall(request).execute();

            _responseBody = response.body();

            // A 200 with a body is the only accepted case; contentLength may be -1 when the length
            // is unknown.
            if (_responseBody != null && response.code() == 200)
            {
                _lengthOfFile = _responseBody.contentLength();
                res = _responseBody.byteStream();
            }
            else
            {
                throw new HttpException(response.code());
            }
        }
        catch (Exception e)
        {
            // res is non-null only if the byte stream was obtained before the failure; otherwise
            // this does nothing and the body is left for downloadFile to close.
            FileUtils.closeQuietly(res);//Close if necessary

            throw e;
        }

        return res;
    }
}
