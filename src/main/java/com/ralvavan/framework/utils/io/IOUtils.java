/*
 * Stream helpers: closing a resource without letting its failure escape, and copying one stream
 * into another.
 */
package com.ralvavan.framework.utils.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils
{
    
    /**
     * Any exception from close(), not only IOException, is caught and printed; a null argument is
     * ignored.
     */
    public static void closeQuietly(@Nullable Closeable is)
    {
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies until end of stream, writing only the bytes each read filled; the buffer's size sets
     * the chunk size, and neither stream is flushed or closed here.
     */
    public static void copy(@NonNull InputStream input, @NonNull OutputStream output, @NonNull byte[] buffer) throws IOException
    {
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
}
