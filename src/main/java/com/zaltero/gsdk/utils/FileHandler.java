package com.zaltero.gsdk.utils;

import com.zaltero.gsdk.PDFException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a native file handle; the random-access stream and skip buffer are static and shared by
 * every instance.
 */
public class FileHandler {

    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    private static final int SKIP_BUFFER_SIZE = 1024 * 4;

    private static BufferedInputStream randomStream = null;
    private static byte[] skipBuffer = null;
    
    /**
     * Read only mode
     */
    public static final int FILEMODE_READONLY = 1;

    /**
     * The file can be truncated
     */
    public static final int FILEMODE_TRUNCATE = 2;

    /**
     * The file is a write file
     */
    public static final int FILEMODE_WRITE = 0;

    protected long handle = 0;
    
    private int fileMode = FILEMODE_READONLY;

    private long jniFileHandle = 0;

    protected FileHandler(long nHandle) {
        handle = nHandle;
    }

    private FileHandler(long nHandle, long nJniFileHandle) {
        handle = nHandle;
        jniFileHandle = nJniFileHandle;
    }

    public long getHandle() {
        return handle;
    }

    private int getFileMode() {
        return fileMode;
    }
    
    /**
     * Create FileHandler from file name. 
     * 
     * @param file          The file name
     * @param nMode         File open mode: FILEMODE_WRITE, FILEMODE_READONLY or FILEMODE_TRUNCATE
     * @return              A handle to the FileHandler
     * @throws PDFException
     */
    public static FileHandler create(
            String file,
            int nMode) throws PDFException {
        // Only modes 0 to 2 are valid, and a blank or whitespace-only name is rejected.
        if (file == null || file.trim().length() == 0 || nMode < 0 || nMode > 2) {
            throw new PDFException(-9);
        }
        // Output parameter filled by the native call; it must be a fresh Long object so the write
        // is not shared.
        Long out_handle = new Long(0);
        int errCode = Na_createFromFileName(file, nMode, out_handle);
        if (0 != errCode) {
            throw new PDFException(errCode);
        }
        FileHandler fileHandler = new FileHandler(out_handle);
        fileHandler.fileMode = nMode;
        return fileHandler;
    }

    /**
     * Create FileHandler from byte data.
     * 
     * @param data          The byte data to assign to the generated FileHandler
     * @param nMode         FILEMODE_READONLY or FILEMODE_TRUNCATE, not support FILEMODE_WRITE when create FileHandler from byte data
     * @return              A handle to the FileHandler
     * @throws PDFException
     */
    public static FileHandler create(byte[] data, int nMode)
            throws PDFException {
        // Memory-backed handlers accept only read-only or truncate mode; empty arrays are
        // rejected.
        if (data == null || data.length < 1 || (nMode != FILEMODE_READONLY && nMode != FILEMODE_TRUNCATE)) {
            throw new PDFException(-9);
        }
        Long out_handle = new Long(0);
        Long out_JniObj = new Long(0);
        int errCode = Na_createFromMemory(data, nMode, out_handle, out_JniObj);
        if (0 != errCode)
            throw new PDFException(errCode);
        // The JNI object written to out_JniObj is stored in jniFileHandle so release can free it.
        FileHandler fileHandler = new FileHandler(out_handle, out_JniObj);
        fileHandler.fileMode = nMode;
        return fileHandler;
    }

    /** 
     * Release this FileHandler
     * 
     * @throws PDFException
     */
    public void release() throws PDFException {
        if (0 == handle) {
            throw new PDFException(9999);
        }
        
        // Clearing the static buffer affects every instance; skip lazily reallocates it on next
        // use.
        if (skipBuffer != null)
            skipBuffer = null;
        
        // Closes the shared static stream but does not clear the field, so a later release calls
        // close on it again.
        try {
            if (randomStream != null)
                randomStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int errCode = Na_release(handle, jniFileHandle);
        if (0 != errCode) {
            throw new PDFException(errCode);
        }
        // Both handles are reset only after native release succeeds, so a failed release leaves
        // this object usable.
        handle = 0;
        jniFileHandle = 0;
    }
    
    /**
     * Get the size of this FileHandler
     * 
     * @return              The size of this FileHandler
     * @throws PDFException
     */
    public int getSize() throws PDFException {
        if (handle == 0) {
            throw new PDFException(9999);
        }
        // The native side writes the size into this Integer, which is then unboxed on return.
        Integer size = new Integer(0);
        int errCode = Na_getSize(handle, size);
        if (0 != errCode) {
            throw new PDFException(errCode);
        }
        return size;
    }
    
    /** 
     * 
     * Read data with the absolute position in the file bytes. 
     * 
     * @param pos           The absolute pos in the file bytes
     * @param size          the read size
     * @return              The read data in byte array
     * @throws PDFException
     */
    public byte[] read(int pos,int size) throws PDFException {
        if (0 == handle) {
            throw new PDFException(9999);
        }        
        if (pos < 0 || size <= 0) {
            throw new PDFException(-9);
        }        
        // Error code comes back through this boxed Integer rather than the return value, since the
        // return carries the bytes.
        Integer nErrCode = new Integer(0);        
        byte[] buff = Na_read(handle, pos, size, nErrCode);
        int return_val = nErrCode.intValue();
        if (return_val != 0) {
            throw new PDFException(nErrCode);
        }        
        return buff;
    }
    
    /**
     * Read data from file stream.
     * 
     * @param fileSize      The size of file stream
     * @param pos           The absolute pos in the file stream
     * @param readSize      the read size
     * @return              The read data in byte array
     */
    private static byte[] readBuffer(int fileSize, int pos, int readSize) {
        // The read limit is one past the file size so the mark stays valid after skipping and
        // reading the whole file, letting reset return to the same start for the next read.
        randomStream.mark(fileSize + 1);
        byte[] byteArry = new byte[readSize];
        try {
            skip(randomStream, pos);          
            int readCount = 0;
            while (readCount < readSize) {
                // A -1 from read at end of stream lowers the running count; the loop stops only
                // once the count goes negative, and the array keeps whatever was read before that.
                readCount += randomStream.read(byteArry, readCount, readSize - readCount);
                if (readCount < 0) {
                    break;
                }
            }
            // Without mark support no reset is possible, so null is returned even though data was
            // read.
            if (!randomStream.markSupported()) {
                return null;
            }
            randomStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArry;
    }

    /**
     * Skips by reading into a scratch buffer, at most 4096 bytes per read; returns the number of
     * bytes actually consumed, fewer than asked if the stream ends first, or -1 for a negative
     * request.
     */
    private static long skip(InputStream input, long toSkip) throws IOException {   
        if (toSkip < 0) {
            // Negative skips not allowed
            return -1;
        }
        if (toSkip == 0) {
            return 0;
        }

        long remain = toSkip;
        if (skipBuffer == null)
            skipBuffer = new byte[SKIP_BUFFER_SIZE];

        while (remain > 0) {
            long n = input.read(skipBuffer, 0, (int) Math.min(remain, SKIP_BUFFER_SIZE));
            if (n < 0) { 
                // EOF
                return toSkip - remain;
            }
            remain -= n;
        }      
        return toSkip;
    }
        
    protected native static int Na_createFromFileName(
            String filename,
            int nMode,
            Long outHandle);

    protected native static int Na_createFromMemory(
            byte[] data,
            int nMode,
            Long outHandle,
            Long outJniObj);

    protected native static int Na_createFromStream(
            byte[] data,
            int nMode,
            Long outHandle,
            Long outJniObj);

    protected native static int Na_getSize(long handle, Integer out_nSize);
    
    protected native static byte[] Na_read(long handle,int pos,int size,Integer nErrCode);

    protected native int Na_release(long handle, long jniFileHandle);  

}
