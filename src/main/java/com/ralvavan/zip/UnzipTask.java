package com.ralvavan.zip;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.ralvavan.exceptions.NoSpaceAvailableException;
import com.ralvavan.exceptions.UnzipIOException;
import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.tasks.Debug;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * Background task that extracts one zip archive into a folder and reports progress as
 * SimpleProgress. It takes its paths from the constructor and ignores the process parameter.
 */
public class UnzipTask extends Task<String[], SimpleProgress, String>
{
    /**
     * Size of the copy array passed to each read. It is separate from the stream buffer size
     * chosen per entry.
     */
    private final static int DEFAULT_BUFFER_SIZE = 4096;
    private String _zipPath;
    private String _targetPath;
    private boolean _deleteZipIfSuccess;
    private boolean _keepTarget;
    private Context _context;

    /**
     * Both totals are filled at the start of each unzip call. The byte total is the denominator of
     * the progress percentage.
     */
    private int _nbrTotalFilesFromZip = 0;
    private long _totalByteFromZip = 0;

    /**
     * With keepTarget false, extraction goes to a sibling folder named after the target plus
     * "_tmp". That folder is renamed onto the target only at the end.
     */
    public UnzipTask(Context context, String zipPath, String targetPath, boolean deleteZipIfSuccess, boolean keepTarget)
    {
        _context = context;
        _zipPath = zipPath;
        _targetPath = targetPath;
        _deleteZipIfSuccess = deleteZipIfSuccess;
        _keepTarget = keepTarget;
    }

    /**
     * Same as the full constructor with keepTarget false, so extraction goes through the temporary
     * folder.
     */
    public UnzipTask(Context context, String zipPath, String targetPath, boolean deleteZipIfSuccess)
    {
        this(context, zipPath, targetPath, deleteZipIfSuccess, false);
    }

    /**
     * Does nothing and returns null when either path is null. Otherwise a false result from unzip
     * becomes an exception. It is NoSpaceAvailableException when 50 MB or less is free, and
     * UnzipIOException otherwise.
     */
    @Override
    protected String process(String[] parameter) throws Exception
    {
        if (_zipPath != null && _targetPath != null)
        {
            // Quick pre-check against the compressed archive size. The extracted data can be
            // larger, so passing this check does not guarantee the unzip fits.
            if (!isSpaceSDCardAvailable(new File(_zipPath).length()))
            {
                throw new NoSpaceAvailableException(_context);
            }

            boolean unzipped;
            try
            {
                unzipped = unzip(_zipPath, _targetPath, _deleteZipIfSuccess, _keepTarget);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // The IOException is rethrown unchanged, so callers see it rather than the
                // space-based exceptions below.
                throw e;
            }

            if (!unzipped)
            {
                // 1024 * 1024 * 50 = 52,428,800 bytes. A failure with this much space still free
                // is reported as an I/O error rather than a lack of space.
                if (!isSpaceSDCardAvailable(1024 * 1024 * 50))
                {
                    throw new NoSpaceAvailableException(_context);
                }
                else
                {
                    throw new UnzipIOException(_context);
                }
            }
        }
        return null;
    }

    /**
     * Measures free space on the external storage root, not on the volume holding the target path.
     * The product is done in long, so it cannot overflow as an int would. The check is strictly
     * greater than, so equal sizes count as not available.
     */
    private boolean isSpaceSDCardAvailable(long fileSize)
    {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long sdAvailSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        return sdAvailSize > fileSize;
    }

    /**
     * Unzip the file contained in <code>path</code> in the current folder.
     * <p/>
     * The result directory is made of the zip file name without his extension.
     * If path is /foo/test.zip then /foo/test will be created.
     * <p/>
     * if /foo/test exist then it is totally removed at first.
     *
     * @param path the path of the zip file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void unzip(String path, boolean deleteZip) throws FileNotFoundException, IOException
    {
        // A null targetPath makes the destination derive from the zip path, for example
        // /foo/test.zip gives /foo/test.
        unzip(path, null, deleteZip, false);
    }

    /**
     * Unzip the file contained in <code>path</code> in the current folder.
     * <p/>
     * If <code>targetPath</code> is of value <code>null</code> the result directory is made of the zip file name without his extension.
     * If <code>path</code> is /foo/test.zip then /foo/test will be created.
     * <p/>
     * If <code>targetPath</code> is not of value <code>null</code>, then the zip archive will be unziped in the folder <code>targetPath</code>.
     * <p/>
     * Unless <code>keepTarget</code> is true, if /foo/test or <code>targetPath</code> already exist then it is totally removed at first.
     *
     * @param path       The path of the zip file.
     * @param deleteZip  If true then the zip <code>path</code> will be deleted at the end of unzip.
     * @param targetPath The target folder that will receive the result of the unzip
     * @param keepTarget If false then the zip <code>path</code> will be unziped in a temporary folder that will exist during the unzip process. In case of success it will be renamed to targetPath. In case of error it will be deleted.
     * @throws FileNotFoundException
     * @throws IOException
     */
    public boolean unzip(String path, String targetPath, boolean deleteZip, boolean keepTarget) throws FileNotFoundException, IOException
    {
        // Returns false for an entry that resolves outside the target, a failed copy, a failed
        // final rename, cancellation, or a ZipException. Other IOExceptions propagate.
        long startL = SystemClock.uptimeMillis();
        boolean isErrorOccurred = false;

        try
        {
            ZipFile zipFile = new ZipFile(path);

            // This count includes directory entries. It is used only for the final "n / n" label.
            _nbrTotalFilesFromZip = zipFile.size();
            _totalByteFromZip = 0;

            Enumeration<? extends ZipEntry> zipEntriesTmp = zipFile.entries();
            while (zipEntriesTmp.hasMoreElements())
            {
                // getSize() returns -1 for an entry with an unknown size, and such an entry lowers
                // the total by one.
                _totalByteFromZip += zipEntriesTmp.nextElement().getSize();
            }

            String TMP = targetPath;
            if (TMP == null)
            {
                // Only the last dot is used, so /a/b.tar.zip gives /a/b.tar. A dot inside a folder
                // name also counts: /a.b/file gives /a.
                if (path.lastIndexOf(".") != -1)
                {
                    TMP = path.substring(0, path.lastIndexOf("."));
                }
                else
                {
                    // Without any dot, "_extr" is appended so the folder name cannot equal the
                    // archive's own path.
                    TMP = path + "_extr";
                }
            }

            File dst = new File(TMP);
            String dstTmpPath = TMP + "_tmp";
            File dstTmp = new File(dstTmpPath);

            File unzipFolder = keepTarget ? dst : dstTmp;

            // The stale temp folder is cleared first so that mkdir succeeds. mkdir creates only
            // the last level, so the parent of the target must already exist.
            if (!keepTarget)
            {
                if (dstTmp.exists())
                {
                    publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_rm_old), "", 0));
                    FileUtils.deleteDirectory(dstTmpPath);
                }

                if (!dstTmp.mkdir())
                {
                    throw new RuntimeException("Can't create directory: " + dstTmp);
                }

                // The existing target is removed before extraction starts. After this point it is
                // gone even if the unzip later fails.
                if (dst.exists())
                {
                    publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_rm_old), "", 0));
                    FileUtils.deleteDirectory(TMP);
                }
            }

            // Create the no media file to avoid copy of the images in the gallery
            File nomedia = new File(unzipFolder.getAbsolutePath(), ".nomedia");

            try
            {
                // A failure here is only logged. Extraction continues without the marker.
                nomedia.createNewFile();
            }
            catch (IOException e)
            {
                Log.w("UnzipTask", e.toString());
                Log.w("UnzipTask", "Failed creating .nomedia file");
            }

            publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_unziping), "", 0));

            // Counts uncompressed bytes written so far, across all entries.
            int zipBytesReaded = 0;
            float nextProgress = 0f;

            Enumeration<?> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements() && !isCancelled() && !isErrorOccurred)
            {
                ZipEntry zipEntry = ((ZipEntry) zipEntries.nextElement());

                File newFile = new File(unzipFolder.getAbsolutePath(), zipEntry.getName());

                // Canonical paths catch entry names such as "../x" that would escape the folder.
                // Such an entry sets the error flag, and the loop condition then stops the
                // extraction.
                if (!isInsideFolder(unzipFolder, newFile))
                {
                    Log.w("UnzipTask", "Zip entry outside of target folder: " + zipEntry.getName());
                    isErrorOccurred = true;
                    continue;
                }

                if (zipEntry.isDirectory())
                {
                    // A directory entry wipes whatever already exists at that path, including
                    // files extracted earlier under it.
                    if (newFile.exists())
                    {
                        org.apache.commons.io.FileUtils.deleteDirectory(newFile);
                    }

                    if (!newFile.mkdir())
                    {
                        throw new RuntimeException("Can't create directory: " + newFile);
                    }
                }
                else
                {
                    // Zero-length entries are skipped, so no empty file is created. An unknown
                    // size of -1 is skipped the same way.
                    if (zipEntry.getSize() > 0)
                    {
                        if (!newFile.getParentFile().exists() && !newFile.getParentFile().mkdirs())
                        {
                            throw new RuntimeException("Can't create directories: " + newFile);
                        }

                        BufferedInputStream bufferOut;
                        BufferedOutputStream bufferIn;

                        // Stream buffer size depends on the entry size (-1 means unknown)
                        int BUFFER = 1024 * 8;
                        long size = zipEntry.getSize();

                        // The buffer is 8 KB by default. It is 16 KB above 512 KB and 4 KB below 4
                        // KB.
                        if (size != -1L)
                        {
                            if (size > 512 * 1024)
                            {
                                BUFFER *= 2;
                            }
                            else if (size < 4 * 1024)
                            {
                                BUFFER /= 2;
                            }
                        }

                        bufferOut = new BufferedInputStream(zipFile.getInputStream(zipEntry), BUFFER);
                        bufferIn = new BufferedOutputStream(new FileOutputStream(newFile), BUFFER);
                        try
                        {
                            int readed;
                            byte[] b = new byte[DEFAULT_BUFFER_SIZE];
                            // Cancellation is checked between reads, so a large entry can be
                            // stopped partway through. The partial file then stays until the
                            // cleanup below.
                            while (!isCancelled())
                            {
                                readed = bufferOut.read(b);
                                if (-1 == readed)
                                {
                                    break;
                                }

                                bufferIn.write(b, 0, readed);

                                zipBytesReaded += readed;
                                // Example: 3,000,000 of 10,000,000 bytes gives 30. A new update is
                                // published only after a rise of at least 2 points, which limits
                                // the number of UI updates.
                                float currentProgress = (float) zipBytesReaded / _totalByteFromZip * 100f;
                                if (currentProgress >= nextProgress + 2) {
                                    publishProgress(new SimpleProgress(null, "", (int) currentProgress));
                                    nextProgress = currentProgress;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            isErrorOccurred = true;
                        }
                        finally
                        {
                            // Runs on error as well, so streams are released for every entry. An
                            // exception thrown by close here propagates out of unzip.
                            bufferIn.flush();
                            bufferIn.close();
                            bufferOut.close();
                        }
                    }
                }
            }

            if (!keepTarget)
            {
                // renameTo fails when dst still exists or lies on another filesystem. A failure
                // counts as an error and triggers the cleanup below.
                if (!dstTmp.renameTo(dst))
                {
                    isErrorOccurred = true;
                }
            }

            // Published even on failure, so a listener always receives a final 100.
            publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_done), "" + _nbrTotalFilesFromZip + " / " + _nbrTotalFilesFromZip, 100));

            zipFile.close();

            // On failure with keepTarget false, both the temp folder and the target are deleted,
            // so no partial result remains.
            if (isCancelled() || isErrorOccurred)
            {
                if (Debug.LOGENABLED)
                    Log.e("UnzipTask", "Error Occured while unzipping : " + path);

                _nbrTotalFilesFromZip = 0;
                if (!keepTarget)
                {
                    FileUtils.deleteDirectory(dstTmpPath);
                    FileUtils.deleteDirectory(TMP);
                }
            }

            // The archive is deleted only after a successful, uncancelled unzip when deleteZip is set.
            if (deleteZip && !isCancelled() && !isErrorOccurred)
            {
                new File(path).delete();
            }
            long endL = SystemClock.uptimeMillis();
            if (Debug.LOGENABLED) Log.e("UnzipTask", "Time : " + (float) (endL - startL) / 1000F);
        }
        catch (ZipException e)
        {
            e.printStackTrace();
            isErrorOccurred = true;
        }

        return !isErrorOccurred;
    }

    /**
     * Unzip only the files <code>files</code> from the zip archive<code>path</code> into the folder<code>targetFolder</code>.
     * <p/>
     * If the file already exits, the previous one is deleted first and replaced by the new one.
     *
     * @param path         The path to the zip archive.
     * @param targetFolder The folder that will receive the unzipped file.
     * @param files        The list of file to unzip.
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static boolean unzip(String path, String targetFolder, String[] files) throws FileNotFoundException, IOException
    {
        // Asks for all listed names, so extraction stops only when the list is exhausted.
        return unzip(path, targetFolder, files, files.length);
    }

    /**
     * Unzip a part or all the file contains in <code>files</code> from the zip archive<code>path</code> into the folder<code>targetFolder</code>.
     * <p/>
     * If the file already exits, the previous one is deleted first and replaced by the new one.
     *
     * @param path           The path to the zip archive.
     * @param targetFolder   The folder that will receive the unzipped file.
     * @param files          The list of file to unzip.
     * @param nOfFileNeeded  The number of file to unzip, the method will stop when it will have unzipped this number of file.
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static boolean unzip(String path, String targetFolder, String[] files, int nOfFileNeeded) throws FileNotFoundException, IOException
    {
        // Extracts the named entries in array order. It does nothing when the folder does not
        // exist or files is null. Names missing from the archive are skipped and do not count
        // toward nOfFileNeeded.
        ZipFile zf = new ZipFile(path);

        int nFile = 0;
        int fileCount = 0;
        boolean copyOk = true;

        File rootTmp = new File(targetFolder);

        // zf is never null after a constructor returns, so that check always passes.
        if (rootTmp.exists() && zf != null && files != null)
        {

            // Stops at the first of two limits: nOfFileNeeded entries found, or every name tried.
            // A value of 0 or less stops only when every name has been tried.
            while (nFile != nOfFileNeeded && fileCount < files.length)
            {
                ZipEntry zipEntry = zf.getEntry(files[fileCount]);
                fileCount++;

                if (zipEntry != null)
                {
                    // Counted before the outside-folder check, so a rejected entry still uses up
                    // one of the needed slots.
                    nFile++;

                    File newFile = new File(rootTmp.getAbsolutePath(), zipEntry.getName());
                    if (!isInsideFolder(rootTmp, newFile))
                    {
                        Log.w("UnzipTask", "Zip entry outside of target folder: " + zipEntry.getName());
                        continue;
                    }

                    if (!newFile.getParentFile().exists() && !newFile.getParentFile().mkdirs())
                    {
                        throw new RuntimeException("Can't create directory: " + newFile);
                    }

                    if (newFile.exists())
                    {
                        // delete removes a file or an empty directory only. A non-empty directory
                        // stays in place, and mkdir then fails.
                        newFile.delete();
                    }

                    if (zipEntry.isDirectory())
                    {
                        if (!newFile.mkdir())
                        {
                            throw new RuntimeException("Can't create directory: " + newFile);
                        }
                    }
                    else
                    {
                        if (zipEntry.getSize() > 0)
                        {
                            // Copying happens only when createNewFile succeeds. If the earlier
                            // delete failed, the entry is silently left unextracted.
                            if (newFile.createNewFile())
                            {
                                BufferedInputStream bufferOut = null;
                                BufferedOutputStream bufferIn = null;

                                try
                                {
                                    bufferIn = new BufferedOutputStream(new FileOutputStream(newFile));
                                    bufferOut = new BufferedInputStream(zf.getInputStream(zipEntry));

                                    IOUtils.copy(bufferOut, bufferIn);
                                    bufferIn.flush();
                                }
                                catch (Exception e)
                                {
                                    // A copy error removes the partial file, and the method then
                                    // returns false.
                                    e.printStackTrace();
                                    copyOk = false;
                                    newFile.delete();
                                }
                                finally
                                {
                                    if (bufferIn != null)
                                    {
                                        try
                                        {
                                            bufferIn.close();
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (bufferOut != null)
                                    {
                                        try
                                        {
                                            bufferOut.close();
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        try
        {
            zf.close();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        // False when an entry copy failed. Other failures surface as thrown exceptions.
        return copyOk;
    }

    public String getTargetPath() {
        return _targetPath;
    }

    /**
     * Compares canonical paths so that symlinks and ".." segments are resolved. The appended
     * separator stops "/a/bc" from matching folder "/a/b". The folder itself also counts as
     * inside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(folderPath) || filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
    }
}
