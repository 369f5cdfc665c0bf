package com.ralvavan.framework.utils.io;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Provide methods dealing with {@link File} and stream.
 *
 */
public class FileUtils
{
    /**
     * Reads the whole contents of a file to a String
     * using the default encoding for the VM.
     * @param path the file path to read
     * @return the file content
     * @throws java.io.IOException
     */
    public static String readFile(String path) throws IOException
    {
        // The stream is closed in the finally block, so the channel and descriptor are released
        // even when mapping or decoding throws.
        FileInputStream stream = new FileInputStream(new File(path));
        try
        {
            FileChannel fc = stream.getChannel();
            // The whole file is mapped read-only in one region starting at offset 0, so a file
            // larger than Integer.MAX_VALUE bytes cannot be mapped here.
            MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

            // Decoding uses the platform default charset, so the same bytes can produce different
            // text on devices with different defaults.
            return Charset.defaultCharset().decode(byteBuffer).toString();
        }
        finally
        {
            stream.close();
        }
    }

    /**
     * Delete a folder content
     * @param folderPath (Absolute) Path of the folder to delete.
     * @return true if the content has been sucessfully deleted.
     *
     */
    public static boolean deleteDirectoryContent(String folderPath) {
        // Starts true so that an empty folder, a missing path or a non-directory reports success
        // without deleting anything.
        boolean success = true;

        File folder = new File(folderPath);
        if (folder.isDirectory()) {
            // listFiles returns null when the directory cannot be listed, and that case leaves
            // success unchanged.
            File[] files = folder.listFiles();
            if(files!=null) {
                for(File f: files) {
                    if(f.isDirectory()) {
                        // A subfolder is emptied first because File.delete only removes empty
                        // directories; one failure anywhere clears success but the walk carries
                        // on.
                        success &= deleteDirectoryContent(f.getAbsolutePath());
                    }
                    success &= f.delete();
                }
            }
        }

        return success;
    }

    /**
     * Delete a folder and its content
     * @param folderPath (Absolute) Path of the folder to delete.
     * @return true if the content has been sucessfully deleted.
     *
     */
    public static boolean deleteDirectory(String folderPath) {
        String tmpFolderPath = folderPath;
        File folderToDelete = new File(tmpFolderPath);
        // The folder is first renamed to a unique sibling name so the original path is free
        // straight away while the content is removed.
        tmpFolderPath += "_deleted_" + System.currentTimeMillis();
        File tmpFolder = new File(tmpFolderPath);

        // If the rename fails, the delete runs on the original path instead.
        if (!folderToDelete.renameTo(tmpFolder)) {
            // The rename failed, we can't guaranty the success of the delete.
            tmpFolder = folderToDelete;
            tmpFolderPath = folderPath;
        }

        boolean success = deleteDirectoryContent(tmpFolderPath);

        // The folder itself is removed only when all of its content was deleted.
        if (success && tmpFolder.exists()) {
            success = tmpFolder.delete();
        }
        return success;
    }

    /**
     * Keeps only directories; this is the default sub-directory filter for recursive listing.
     */
    public static class DirFilter implements FileFilter
    {
        @Override
        public boolean accept(File pathname)
        {
            return pathname.isDirectory();
        }
    }

    /**
     * Find all files of given directory matching the filter parameter, optionally check sub directory.
     *
     * @param rootDir
     *            dir were to look into.
     * @param filter
     *            that all files should pass.
     * @param checkSubDir
     *            should we check sub dirs.
     * @return the files found
     */
    public static List<File> listFiles(File rootDir, FileFilter filter, boolean checkSubDir)
    {
        List<File> lRet = new ArrayList<File>();
        listFiles(rootDir, filter, new DirFilter(), checkSubDir, lRet);
        return lRet;
    }

    /**
     * Find all files of given directory matching the filter parameter, optionally check sub directory.
     *
     * @param rootDir
     *            dir were to look into.
     * @param filter
     *            that all files should pass.
     * @param subDirFilter
     *            filter applied to find directories.
     * @param checkSubDir
     *            should we check sub dirs.
     * @return the files found
     */
    public static List<File> listFiles(File rootDir, FileFilter filter, FileFilter subDirFilter, boolean checkSubDir)
    {
        List<File> lRet = new ArrayList<File>();
        listFiles(rootDir, filter, subDirFilter, checkSubDir, lRet);
        return lRet;
    }

    /**
     * Find all files of given directory matching the filter parameter, optionally check sub directory.
     *
     * @param rootDir
     *            dir were to look into.
     * @param filter
     *            that all files should pass.
     * @param subDirFilter
     *            filter applied to find directories.
     * @param checkSubDir
     *            should we check sub dirs.
     * @param foundFiles
     *            out param, file found
     */
    private static void listFiles(File rootDir, FileFilter filter, FileFilter subDirFilter, boolean checkSubDir, List<File> foundFiles)
    {
        // Missing roots, plain files and a null output list add nothing.
        if (!rootDir.exists() || !rootDir.isDirectory() || foundFiles == null)
            return;

        // loop over files
        for (File f : rootDir.listFiles(filter))
            if (f.isFile())
                foundFiles.add(f);

        // check sub dirs
        if (checkSubDir)
        {
            // Subfolders that cannot be read are skipped rather than walked.
            for (File f : rootDir.listFiles(subDirFilter))
            {
                if (f.canRead())
                    listFiles(f, filter, subDirFilter, checkSubDir, foundFiles);
            }
        }
    }

    /**
     * Give size of directory ( if contain sub-dir, calculate sum of all file size )
     *
     * @param dir
     *            directory to calculate
     * @return size of directory in bytes
     */
    public static long dirSize(File dir)
    {

        // Returns 0 for a missing path; a plain file also gives 0 because its listFiles returns
        // null.
        if (dir.exists())
        {
            long result = 0;
            File[] fileList = dir.listFiles();
            if (fileList != null)
            {
                for (File f : fileList)
                {
                    // Recursive call if it's a directory
                    if (f.isDirectory())
                    {
                        // The sum is recursive, so nested files are counted once for each level up
                        // to dir.
                        result += dirSize(f);
                    } else
                    {
                        // Sum the file size in bytes
                        result += f.length();
                    }
                }
            }
            return result; // return the file size
        }
        return 0;
    }

    /**
     * Retrieve the extension of the file, given by computing the last occurence of a "."
     *
     * @param file
     * @return the extension: ".extension"
     */
    public static String getExtension(File file)
    {
        int lastIndexOfPeriod = -1;
        String fileNameString = "";
        // A name with no period gives ""; "a.tar.gz" gives ".gz", and ".hidden" gives the whole
        // name.
        lastIndexOfPeriod = file.getName().lastIndexOf(".");

        if (lastIndexOfPeriod > -1)
        {
            // put the last period in the extension: ".zip"
            fileNameString = file.getName().substring(lastIndexOfPeriod);
        }
        return fileNameString;
    }

    public static String byteCountToDisplaySize( long size )
    {
        // Sizes below 1024, including negative ones, are printed as raw bytes.
        if (size < 1024) return size + " B";

        // z is the 1024 exponent: 1536 gives z=1 and "1.5 kB"; 3145728 gives z=2 and "3.0 MB".
        int z = (int) (Math.log(size) / Math.log(1024));

        // The output uses the default locale, so the decimal separator can vary; z-1 indexes
        // "kMGTPE", which covers every positive long.
        return String.format("%.1f %sB", (double)size / Math.pow(1024, z), "kMGTPE".charAt(z-1));
    }

    public static boolean createSimpleLogFile(Context context, String pathFilename, String text)
    {
        boolean res = false;
        try
        {
            File f = new File(pathFilename);
            if (!f.exists())
            {
                // FileOutputStream creates the file anyway; the content is overwritten, not
                // appended, and the text uses the default charset.
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(text.getBytes());
            fos.close();
            // Returns true only if the write and close both finished; any exception gives false.
            res = true;
        }
        catch (Exception e)
        {

        }
        return res;
    }

    /**
     * Return the available space
     *
     * @param path
     *            path on the file system to check
     * @return available space in megabytes
     */
    public static float megabytesAvailable(String path)
    {
        // The long getters avoid int overflow on large volumes but exist only from API 18 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            StatFs stat = new StatFs(path);
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            return bytesAvailable / (1024.f * 1024.f);
        }
        else
        {
            StatFs stat = new StatFs(path);
            // Both values are cast to long before multiplying so the product cannot overflow int.
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            return bytesAvailable / (1024.f * 1024.f);
        }
    }

    public static void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static boolean exists(String filePath)
    {
        // Null or empty paths give false without touching the file system.
        if (TextUtils.isEmpty(filePath))
        {
            return false;
        }
        else
        {
            File f = new File(filePath);
            return f.exists();
        }
    }
}
