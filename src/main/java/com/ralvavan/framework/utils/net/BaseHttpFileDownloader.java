/*
 * Downloads a URL into a directory, as one file or, when the content is a ZIP archive and
 * extraction is on, as the archive's extracted entries. Subclasses supply openInputStream, which
 * resets _totalLoadedBytes and sets _lengthOfFile before downloadFile reports the start.
 * downloadFile writes under a hidden temporary name derived from the URL, renames the result to
 * the destination, and always reports finish. writeDistantStream sniffs for a ZIP entry and hands
 * data to writeFile, which copies bytes and sends throttled progress events; the shared cancel
 * flag is polled between chunks and entries so another thread can stop the work.
 */
package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.framework.utils.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class BaseHttpFileDownloader implements IHttpDownloadUtils
{
    /**
     * Instance field, so each downloader can tune how often progress events fire.
     */
    public int PROGRESS_REFRESH_MIN_DELAY = 500;//ms

    /**
     * Used both as the copy buffer size and as the mark limit when sniffing for a ZIP header: 256
     * KiB.
     */
    protected static final int BUF_SIZE = 1024 * 256;//0.25Mo
    /**
     * Set per writeDistantStream call and closed in its finally block.
     */
    protected ZipInputStream _zis;

    /**
     * Atomic so that cancel() from another thread is seen by the read loops; the shown code never
     * clears it, so a canceled instance stays canceled.
     */
    protected AtomicBoolean _cancel = new AtomicBoolean(false);
    protected AtomicBoolean _automaticallyExtractZIP = new AtomicBoolean(true);
    /**
     * Progress events compare against this; it starts at construction time.
     */
    protected float _lastProgressTime = SystemClock.uptimeMillis();

    /**
     * Counted on the downloaded (compressed) scale so it can be compared with _lengthOfFile.
     */
    protected long _totalLoadedBytes = 0;
    protected long _lengthOfFile = 0;
    protected CopyOnWriteArrayList<ProgressListener> _progressListeners = new CopyOnWriteArrayList<>();


    /**
     * Hashes the string's default-charset bytes and appends each digest byte through
     * Integer.toHexString of its unsigned value, so the result length can vary; returns an empty
     * string if MD5 is unavailable.
     */
    private static String md5(String s)
    {
        try
        {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * <p>Downloads file from a URL</p>
     * Downloads a file from a given URL into a temporary file, which is then
     * renamed to the destination file.
     *
     * @param fileURL      HTTP URL of the file to be downloaded
     * @param directoryPath path of the directory to save the file
     * @throws Exception
     */
    @Override
    public void downloadFile(@NonNull String fileURL, @NonNull String directoryPath, @Nullable String destFileName) throws Exception
    {
        // Becomes true only when writeDistantStream reports an uncanceled write; it drives both
        // cleanup and the finish event.
        boolean completed = false;

        // Path to store file
        final String tmpFileName = getTmpFile(fileURL);
        // The temporary name starts with a dot, making it hidden inside the target directory.
        final String tmpFilePath = directoryPath + File.separator + tmpFileName;
        final File tmpFile = new File(directoryPath + File.separator + tmpFileName);
        if (TextUtils.isEmpty(destFileName))
        {
            destFileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
        }
        String fileName = (TextUtils.isEmpty(destFileName)) ? ("downloaded_file_" + System.currentTimeMillis()) : destFileName;

        final String destFilePath = directoryPath + File.separator + fileName;
        final File destFile = new File(destFilePath);

        try
        {
            if (fileURL != null)
            {
                if (directoryPath != null || !_cancel.get())
                {
                    // The subclass resets counters and sets _lengthOfFile here, so performStart
                    // reports the fresh length.
                    InputStream inputStream = openInputStream(fileURL);
                    if (!isCanceled())
                    {
                        performStart(_lengthOfFile); // notify start of save
                        // Writing under the temporary name keeps partial data out of the
                        // destination path while the transfer runs.
                        completed = writeDistantStream(inputStream, directoryPath, tmpFileName);
                    }

                    // The rename happens even after a cancel; the finally block then deletes the
                    // destination because completed is still false.
                    if (tmpFile.exists())
                    {
                        tmpFile.renameTo(destFile);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Once canceled, any exception is swallowed so the caller returns normally and only
            // the finish event shows the download did not complete.
            if (isCanceled())
            {
            }
            else
            {
                throw e;
            }
        }
        finally
        {
            //Delete temporary file if still present
            if (tmpFile.exists())
            {
                // deleteDirectory is used because the temporary path may be a plain file or a
                // folder of extracted entries.
                FileUtils.deleteDirectory(tmpFilePath);
            }

            // Removes a renamed but unfinished result; the finish event below fires in every case,
            // with counters cast to int.
            if (!completed && destFile.exists())
            {
                FileUtils.deleteDirectory(destFilePath);
            }

            // notify completion
            performFinish((int) _totalLoadedBytes, (int) _lengthOfFile, completed);
        }
    }

    /**
     * This method return the temporary file name in which the file is download
     *
     * @return temporary file name
     */
    public String getTmpFile(@NonNull String fileURL)
    {
        // The same URL always maps to the same temporary name, so a retry reuses that path.
        final String tmpFile = "." + md5(fileURL);
        return tmpFile;
    }

    /**
     * throw an exception if there is not enough space in the disk for the file
     *
     * @param path       path to the file
     * @param sizeBuffer size in bytes of the file
     */
    private void checkAvailableSpace(String path, int sizeBuffer) throws NotEnoughSpaceDiskException
    {
        float available = FileUtils.megabytesAvailable(path);
        // Integer division truncates the size to whole megabytes: 5,500,000 bytes counts as 5 MB
        // against the float free space.
        if (sizeBuffer / (1024 * 1024) > available)
        {
            throw new NotEnoughSpaceDiskException();
        }
    }

    @Override
    public boolean writeDistantStream(@NonNull InputStream inputStream, @NonNull String directoryPath, @Nullable String destFileName)
            throws NotEnoughSpaceDiskException, IOException
    {
        boolean result = false;

        // Runs before any byte is read, using the length the subclass set.
        checkAvailableSpace(directoryPath, (int) _lengthOfFile);

        _zis = null;
        ZipEntry entry = null;
        try
        {
            // With extraction on, the first read decides: a stream with no zip entry falls through
            // as a plain file, read again from the start of the buffered stream.
            if (_automaticallyExtractZIP.get())
            {
                BufferedInputStream bufferedStream = new BufferedInputStream(inputStream, BUF_SIZE);
                // Marking lets the stream rewind over up to 256 KiB that ZipInputStream consumed
                // while looking for an entry header.
                bufferedStream.mark(BUF_SIZE);
                _zis = new ZipInputStream(bufferedStream);
                entry = _zis.getNextEntry();
                if (entry == null)
                {
                    // Rewinding puts the bytes read by the ZIP probe back, so the plain-file path
                    // writes the content from its first byte.
                    bufferedStream.reset();
                    inputStream = bufferedStream;
                }
            }

            if (entry != null)
            {//if it is a zip file
                // Entries are extracted into a folder named destFileName inside the directory;
                // from downloadFile that is the temporary name, later renamed.
                String saveFilePath = directoryPath;

                if (!TextUtils.isEmpty(destFileName))
                {
                    saveFilePath += File.separator + destFileName;
                }

                File folder = new File(saveFilePath);

                if (!folder.exists())
                {
                    folder.mkdirs();
                }

                // Canonical form resolves links and ".." so the containment test compares real
                // paths: an entry "../x" resolves outside the root and is rejected.
                String rootPath = folder.getCanonicalPath();

                while (entry != null)
                {
                    // Refuse entries resolving outside of the extraction folder
                    String entryPath = new File(saveFilePath, entry.getName()).getCanonicalPath();
                    if (!entryPath.equals(rootPath) && !entryPath.startsWith(rootPath + File.separator))
                    {
                        throw new IOException("Invalid ZIP entry: " + entry.getName());
                    }

                    // Passing both entry sizes lets writeFile scale its progress to compressed
                    // bytes.
                    writeFile(_zis, saveFilePath, entry.getName(), entry.isDirectory(), entry.getSize(),
                            entry.getCompressedSize());
                    entry = _zis.getNextEntry();
                    // Cancellation is checked between entries; returning false still reaches the
                    // finally block that closes the ZIP stream.
                    if (isCanceled())
                    {
                        return result;
                    }
                }
            }
            else
            {
                //if it is not a zip file
                writeFile(inputStream, directoryPath, destFileName, false);
            }
        }
        finally
        {
            // Closing the ZIP stream also closes the wrapped input; with extraction off, _zis is
            // null and the input stays open for the subclass to release.
            FileUtils.closeQuietly(_zis);
        }

        // A cancel seen during the last file's copy makes the result false even though no
        // exception occurred.
        result = !isCanceled();
        return result;
    }

    /**
     * write a stream in a file
     */
    public void writeFile(InputStream inputStream, String path, String fileName, boolean isFolder) throws IOException
    {
        // Using _lengthOfFile for both sizes gives a ratio of one, so progress equals bytes
        // written.
        writeFile(inputStream, path, fileName, isFolder, _lengthOfFile, _lengthOfFile);
    }

    /**
     * write a stream in a file
     */
    public void writeFile(InputStream inputStream, String path, String fileName, boolean isFolder, long uncompressedSize, long compressedSize) throws IOException
    {
        String saveFilePath = path + File.separator + fileName;

        BufferedOutputStream fout = null; // Stream to write file
        try
        {
            File folder = new File(saveFilePath);
            if (isFolder)
            {
                // mkdirs returns false for an existing directory, so an existing folder is deleted
                // first; otherwise the check below would throw.
                if (folder.exists())
                {
                    FileUtils.deleteDirectory(folder.getAbsolutePath());
                }

                if (!folder.mkdirs())
                {
                    throw new FileNotFoundException("Directory not found: " + folder.getAbsolutePath());
                }
            }
            else
            {
                // Creates parent folders for entries nested in paths such as "a/b/c.txt" that
                // arrive without their own directory entries.
                File directory = new File(folder.getParent());

                if (!directory.exists())
                {
                    if (!directory.mkdirs())
                    {
                        throw new FileNotFoundException("Directory not found: " + directory.getAbsolutePath());
                    }
                }
            }

            if (!isFolder)
            {
                int count = 0;
                byte buf[] = new byte[BUF_SIZE];
                fout = new BufferedOutputStream(new FileOutputStream(saveFilePath));
                // Each chunk adds count * compressedSize / uncompressedSize to the loaded total:
                // for an entry of 1000 compressed and 4000 uncompressed bytes, a 400-byte chunk
                // adds 100.
                while ((count = inputStream.read(buf)) > 0)
                {
                    // writing to file
                    fout.write(buf, 0, count);

                    // manage progression
                    _totalLoadedBytes += (count * compressedSize) / uncompressedSize;

                    //Little optimization to dispose progress message
                    long currentTime = SystemClock.uptimeMillis();
                    // Events fire only when more than PROGRESS_REFRESH_MIN_DELAY ms have passed;
                    // the percent uses integer division, so 300 of 1200 bytes reports 25.
                    if (_lastProgressTime + PROGRESS_REFRESH_MIN_DELAY < currentTime)
                    {
                        performProgress((int) _totalLoadedBytes, (int) _lengthOfFile,
                                (_totalLoadedBytes * 100) / _lengthOfFile);
                        _lastProgressTime = SystemClock.uptimeMillis();
                    }

                    // The chunk just read is already written before the loop stops on cancel.
                    if (isCanceled())
                    {
                        break;
                    }
                }
            }
        }
        finally
        {
            // Only the output is closed here; the input is not, since ZIP entries share one stream
            // across calls.
            FileUtils.closeQuietly(fout);
        }
    }

    @Override
    public void addProgressListener(@NonNull ProgressListener listener)
    {
        if (listener != null)
        {
            _progressListeners.add(listener);
        }
    }

    @Override
    public void removeProgressListener(@NonNull ProgressListener listener)
    {
        if (listener != null)
        {
            _progressListeners.remove(listener);
        }
    }

    /**
     * Same effect as removeProgressListener, kept outside the interface.
     */
    public void removeListener(@NonNull ProgressListener listener)
    {
        if (listener != null)
        {
            _progressListeners.remove(listener);
        }
    }

    /**
     * Listeners run on the downloading thread; the copy-on-write list lets them add or remove
     * listeners during dispatch.
     */
    public void performStart(long fileSize)
    {
        for (ProgressListener listener : _progressListeners)
        {
            listener.onStart(fileSize);
        }
    }

    public void performFinish(int bytesLoaded, int totalBytes, boolean completed)
    {
        for (ProgressListener listener : _progressListeners)
        {
            listener.onFinish(bytesLoaded, totalBytes, completed);
        }
    }

    public void performProgress(int bytesLoaded, int totalBytes, float progressPercent)
    {
        for (ProgressListener listener : _progressListeners)
        {
            listener.onProgress(bytesLoaded, totalBytes, progressPercent);
        }
    }

    @Override
    public void cancel()
    {
        _cancel.set(true);
    }

    @Override
    public boolean isCanceled()
    {
        return _cancel.get();
    }

    /**
     * Automatically extract downloaded ZIP
     */
    public boolean isAutomaticallyExtractZIP()
    {
        return _automaticallyExtractZIP.get();
    }

    /**
     * Automatically extract downloaded ZIP
     */
    public void setAutomaticallyExtractZIP(boolean automaticallyExtractZIP)
    {
        // Read at the start of writeDistantStream, so a change affects the next write, not one in
        // progress.
        this._automaticallyExtractZIP.set(automaticallyExtractZIP);
    }
}
