package com.ralvavan.utils.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BufferedInputStream whose buffer comes from a static spare kept between streams: the buffer of a
 * closed stream is handed to the next one, so reading many images in a row allocates no new
 * buffer. A stream opened while the spare is in use gets a buffer of its own.
 */
public class StaticBufferedInputStream extends BufferedInputStream {

    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Holds at most one buffer; it is null while the buffer is lent out.
     */
    private static byte[] sSpareBuffer;

    public StaticBufferedInputStream(InputStream in) {
        super(in, 1);
        buf = takeBuffer();
    }

    private static synchronized byte[] takeBuffer() {
        byte[] buffer = sSpareBuffer;
        sSpareBuffer = null;
        return buffer != null ? buffer : new byte[BUFFER_SIZE];
    }

    @Override
    public void close() throws IOException {
        // Kept before super.close(), which sets buf to null.
        byte[] buffer = buf;
        super.close();
        // Only a buffer of the standard size goes back, since a long mark can make
        // BufferedInputStream swap in a larger array.
        if (buffer != null && buffer.length == BUFFER_SIZE) {
            synchronized (StaticBufferedInputStream.class) {
                sSpareBuffer = buffer;
            }
        }
    }
}
