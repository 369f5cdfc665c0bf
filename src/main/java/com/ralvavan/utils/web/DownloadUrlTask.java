package com.ralvavan.utils.web;

import android.content.Context;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.zip.UnzipTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Task downloading a zave (a zip archive) from a URL and unzipping it into the destination folder,
 * as the zave download manager and the part builder expect (the folder then holds documentInfo,
 * or the part's resources). The archive goes to "<dest>.tmp" and is unzipped through a temporary
 * folder that takes the destination's name only once complete, so an existing destination is
 * always a whole zave. Progress is published in percent; an HTTP error answer or a broken archive
 * fails the task with an IOException; a cancelled download leaves no file. The result is the
 * destination path.
 */
public class DownloadUrlTask extends Task<String, SimpleProgress, String> {

    private static final int BUFFER_SIZE = 16 * 1024;
    private static final int TIMEOUT = 30000;

    private final Context _context;
    private final String _url;
    private final String _destPath;

    public DownloadUrlTask(Context context, String url, String destPath) {
        _context = context;
        _url = url;
        _destPath = destPath;
    }

    public String getUrl() {
        return _url;
    }

    @Override
    protected String process(String params) throws Exception {
        File dest = new File(_destPath);
        // "/data/zaves/abc" downloads to "/data/zaves/abc.tmp".
        File tmp = new File(_destPath + ".tmp");
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
        InputStream is = null;
        OutputStream os = null;
        boolean complete = false;
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            // Checked before the temporary file is created, so an error answer writes nothing.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + _url);
            }
            // This is -1 when the server sends no length; progress is then indeterminate and stays
            // at 0 percent.
            long total = connection.getContentLength();
            _isIndeterminateProgress = total <= 0;

            is = connection.getInputStream();
            os = new FileOutputStream(tmp);
            byte[] buffer = new byte[BUFFER_SIZE];
            long done = 0;
            int lastPercent = -1;
            int n;
            // Cancellation is checked between reads, so it takes effect within one buffer.
            while (!isCancelled() && (n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
                done += n;
                // done is long, so done * 100 stays exact past 21,474,836 bytes, where an int
                // would overflow.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Progress is published only on change, at most 101 times whatever the size.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress(new SimpleProgress(null, "", percent));
                }
            }
            // Stays false if an exception left the loop, so finally removes the partial file.
            complete = !isCancelled();
        } finally {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
            connection.disconnect();
            if (!complete) {
                tmp.delete();
            }
        }

        if (!complete) {
            return null;
        }
        boolean unzipped;
        try {
            unzipped = new UnzipTask(_context, tmp.getPath(), _destPath, true).unzip(tmp.getPath(), _destPath, true, false);
        } finally {
            // The archive is removed whether or not unzipping succeeded.
            tmp.delete();
        }
        if (!unzipped) {
            throw new IOException("Cannot unzip " + _url + " to " + _destPath);
        }
        // A cancel during unzipping removes the unzipped folder and returns null, as for a
        // cancelled download.
        if (isCancelled()) {
            FileUtils.deleteDirectory(_destPath);
            return null;
        }
        return _destPath;
    }
}
