package com.ralvavan.playerscreen;

import android.os.Debug;
import android.util.Log;

import com.ralvavan.avecomics.drm.ralvavan.AFAveDRMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File and memory helpers of the screen player.
 */
public class AFPlayerUtils {

    /**
     * Reads a whole picture file of the comic. The picture of a protected comic goes through the
     * DRM reader for the user, as the animated player's picture loader does.
     * @return the file's bytes, or null when it can't be read
     */
    public static byte[] loadImage(String filePath, String userID, boolean isDRMActivated) {
        File file = new File(filePath);
        // The buffer is sized from the file's length at this moment. A missing file ends in the
        // catch below, and the method returns null.
        byte[] buffer = new byte[(int) file.length()];
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                int offset = 0;
                int numRead;
                // A read may return fewer bytes than asked, so the loop goes on until the buffer
                // is full or the stream ends. If the file shrank meanwhile, the tail of the buffer
                // stays zero.
                while (offset < buffer.length && (numRead = fis.read(buffer, offset, buffer.length - offset)) > 0) {
                    offset += numRead;
                }
            } finally {
                // The stream is closed in finally so a failing read doesn't leave it open.
                fis.close();
            }
        } catch (IOException e) {
            Log.e("AFPlayerUtils", "Can't read " + filePath + ": " + e);
            return null;
        }

        // The whole raw buffer is handed to the reader, and its result replaces the bytes
        // returned.
        if (isDRMActivated) {
            AFAveDRMReader reader = new AFAveDRMReader(file.getParent(), file.getName(), userID);
            reader.setFileByte(buffer);
            buffer = reader.uncode();
        }
        return buffer;
    }

    /**
     * Logs the Java heap and native heap in use, under the caller's class name.
     */
    public static void logHeap(Class<?> clazz) {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free. All figures are integer-divided down to KB.
        Log.d(clazz.getSimpleName(), "heap: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB of "
                + runtime.maxMemory() / 1024 + " KB, native: " + Debug.getNativeHeapAllocatedSize() / 1024 + " KB");
    }
}
