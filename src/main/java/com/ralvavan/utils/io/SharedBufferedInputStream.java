package com.ralvavan.utils.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * BufferedInputStream reading through a buffer given by the caller, so decoders that run one at a
 * time can share a single buffer instead of allocating one per stream.
 */
public class SharedBufferedInputStream extends BufferedInputStream {

    public SharedBufferedInputStream(InputStream in, byte[] sharedBuffer) {
        // The 1-byte buffer is replaced at once, and the shared array sets the buffer size. Two
        // open streams must not read through it at the same time.
        super(in, 1);
        buf = sharedBuffer;
    }
}
