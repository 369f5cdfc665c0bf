package com.ralvavan.utils.cache;

import java.io.IOException;
import java.io.InputStream;

public class Streams {

    /**
     * Skips by reading and dropping bytes, for streams whose own skip can't be trusted.
     *
     * @return the number of bytes skipped, fewer than byteCount when the stream ends first
     */
    public static long skipByReading(InputStream in, long byteCount) throws IOException {
        if (byteCount <= 0) {
            return 0;
        }
        // The buffer is at most 4096 bytes, and only byteCount long when that is smaller.
        byte[] buffer = new byte[(int) Math.min(byteCount, 4096)];
        long skipped = 0;
        while (skipped < byteCount) {
            // Never asks for more than what is left, so no byte past byteCount is consumed.
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, byteCount - skipped));
            if (read == -1) {
                break;
            }
            skipped += read;
        }
        return skipped;
    }
}
