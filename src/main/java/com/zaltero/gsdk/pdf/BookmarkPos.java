package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * BookmarkPos stands for a position in a bookmark. 
 */
public class BookmarkPos {
    protected long handle = 0;
    
    protected native int Na_release(long posHandle);

    protected BookmarkPos(long posHandle) {
        handle = posHandle;
    }
    
    /**
     * To get handle, reserved, developer no need to care about it. 
     */
    public long getHandle()
    {
        return handle;
    }
    

    /** To release the BookmarkPos object. */
    public void release() throws PDFException {
        if (0 == handle) throw new PDFException(9999);

        int ret = Na_release(handle);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        // Cleared only on success. A second release then throws 9999 before native code is called.
        handle = 0;
    }
};
