package com.ralvavan.utils.crypto;

import com.ralvavan.utils.cache.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.ShortBufferException;

import org.apache.commons.io.input.CountingInputStream;

/**
 * Aes stream class
 */
public class InputStreamAES extends CountingInputStream {

    private int _cryptedLength;

    private int _offsetCrypted;
    private int _endOffsetCrypted;

    private int _offsetPadding;
    private int _endOffsetDecrypted;

    private static int I_BUFFER_SIZE = 16;

    private int _offsetPosition;

    /**
     * The cipher object.
     */
    private final Cipher _cipher;
    /**
     * The internal input buffer.
     */
    private byte[] _inputBuffer = new byte[I_BUFFER_SIZE];
    /**
     * The internal output buffer.
     */
    private byte[] _outputBuffer;

    /**
     * Reading position in the output buffer.
     */
    private int _outputIndex;
    /**
     * Number of bytes in output buffer.
     */
    private int _outputLength;

    private boolean _finished;

    /**
     * Decrypts only bytes offset up to offset+lengthToDecrypt and passes the rest through. The
     * whole encrypted range is read as a single input chunk.
     */
    public InputStreamAES(InputStream is, int offset, int lengthToDecrypt, Cipher c) {
        super(is);
        _cipher = c;

        _offsetCrypted = offset;
        _cryptedLength = lengthToDecrypt;

        _endOffsetCrypted = _offsetCrypted + _cryptedLength;

        // This overwrites the static size, which changes the buffer size of every later instance
        // built with the two-argument constructor.
        I_BUFFER_SIZE = _cryptedLength;
        _inputBuffer = new byte[I_BUFFER_SIZE];
        _offsetPadding = 0;
    }

    /**
     * Constructs a new {@code InputStreamAES} on the {@code InputStream} {@code
     * is} using the cipher {@code c}.
     *
     * @param is the input stream to decrypt.
     * @param c  the cipher for decrypting.
     */
    public InputStreamAES(InputStream is, Cipher c) {
        super(is);
        _cipher = c;
        _cryptedLength = -1;
        _inputBuffer = new byte[I_BUFFER_SIZE];
    }

    /**
     * Constructs a new {@code InputStreamAES} on the {@code InputStream} {@code
     * is} without decrypting anything. Used for subclassing.
     *
     * @param is the input stream.
     */
    @SuppressWarnings("unused")
    protected InputStreamAES(InputStream is) {
        this(is, new NullCipher());
    }

    @Override
    public int read() throws IOException {
        int i;
        if (_finished) {
            i = _outputIndex == _outputLength ? -1 : _outputBuffer[_outputIndex++] & 0xff;
        } else {
            if (_outputIndex < _outputLength) {
                i = _outputBuffer[_outputIndex++] & 0xff;
            } else {

                // A negative length means everything is decrypted. Otherwise only reads whose
                // position falls inside the encrypted range go through the cipher.
                if (_cryptedLength < 0 || (_offsetPosition >= _offsetCrypted && _offsetPosition < _offsetCrypted + _cryptedLength)) {
                    _outputIndex = 0;
                    _outputLength = 0;
                    // update may buffer a block and return nothing, so reading continues until
                    // output is produced or the input ends.
                    while (_outputLength == 0) {
                        int sourceLength = _inputBuffer.length;
                        int outputSize = _cipher.getOutputSize(sourceLength);
                        if (_outputBuffer == null || _outputBuffer.length < outputSize) {
                            _outputBuffer = new byte[outputSize];
                        }

                        int byteCount = in.read(_inputBuffer);

                        // When input ends, -1 is added to the position as well.
                        _offsetPosition += byteCount;

                        if (byteCount != -1) {
                            try {
                                _outputLength = _cipher.update(_inputBuffer, 0, byteCount, _outputBuffer, 0);
                            }
                            catch (ShortBufferException e) {
                                throw new AssertionError(e);
                            }
                        } else {
                            try {
                                _outputLength = _cipher.doFinal(_outputBuffer, 0);
                            }
                            catch (final Exception e) {
                                throw new IOException(e.getMessage());
                            }
                            // Once finished, only the remaining output buffer is served. Bytes
                            // after the input ends are never read.
                            _finished = true;
                            break;
                        }
                    }

                    // Recursion serves the first byte of the freshly filled buffer through the
                    // branch above.
                    return read();
                } else {
                    // Outside the encrypted range: pass bytes through unchanged
                    _offsetPosition++;
                    i = in.read();
                }
            }
        }

        return i;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (in == null) {
            throw new NullPointerException("in == null");
        }
        int i;
        // The stream is read byte by byte. A null buf consumes bytes without storing them.
        for (i = 0; i < len; i++) {
            int b = read();
            if (b != -1) {
                if (buf != null) {
                    buf[off + i] = (byte) b;
                }
            } else {
                // -1 is returned only when no byte was read, matching the InputStream contract.
                if (i == 0) {
                    i = -1;
                }
                break;
            }
        }
        return i;
    }

    @Override
    public int read(byte[] bts) throws IOException {
        return read(bts, 0, bts.length);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return Streams.skipByReading(this, byteCount);
    }

    @Override
    public int available() throws IOException {
        // The exact size is not known
        return 0;
    }

    @Override
    public void close() throws IOException {
        in.close();
        try {
            // Finishing the cipher resets it; padding errors at close are ignored.
            _cipher.doFinal();
        }
        catch (GeneralSecurityException e) {
        }
    }

    /**
     * Mark is not supported for {@code InputStreamAES}.
     *
     * @return false, mark is not supported
     */
    @Override
    public boolean markSupported() {
        return false;
    }
}
