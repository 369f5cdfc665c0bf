/*
 * Parses a GIF byte stream in order: the header and optional global colour table, then a loop over
 * blocks in which a graphic control extension sets disposal and transparency for the next image,
 * and each image is LZW-decoded into palette indexes and painted onto one shared canvas array.
 * Every painted canvas is copied into a new ARGB bitmap, so frames are full-size snapshots, not
 * patches. The previous frame's rectangle and disposal are kept so it can be cleared or restored
 * before the next image is drawn. All single-byte reads go through read(), which turns end of
 * stream or an I/O failure into a format error that stops the loops.
 */
package com.ralvavan.utils.media;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF (87a/89a) into full-size bitmaps, each frame drawn over the
 * previous ones as the frame's disposal method says, with its transparency.
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * LZW codes are at most 12 bits wide, so the dictionary holds at most 4096 entries; this sizes
     * the prefix, suffix and pixel stack tables.
     */
    private static final int MAX_STACK_SIZE = 4096;

    private InputStream _in;
    private int _status;
    private int _width;
    private int _height;
    private int[] _globalColorTable;
    /**
     * A sub-block length is one byte, so a sub-block of at most 255 bytes always fits.
     */
    private final byte[] _block = new byte[256];
    /**
     * Length of the last sub-block read: 0 once the empty terminator block has been consumed, and
     * -1 from the start of decodeImageData until the first block is read.
     */
    private int _blockSize;

    // Graphic control extension of the next frame
    private int _dispose;
    private boolean _transparency;
    private int _transparentIndex;

    /**
     * Row-major canvas of width*height ARGB pixels, drawn on by every image and copied into each
     * frame's bitmap.
     */
    private int[] _image;
    /**
     * Canvas saved just before drawing a frame whose disposal is 3, put back before the following
     * frame.
     */
    private int[] _previousImage;
    private int _lastDispose;
    private int _lastX, _lastY, _lastW, _lastH;

    private final List<Bitmap> _frames = new ArrayList<Bitmap>();

    /**
     * Reads the whole GIF from the stream and closes it.
     *
     * @return STATUS_OK, or STATUS_FORMAT_ERROR / STATUS_OPEN_ERROR
     */
    public int read(InputStream is) {
        // Only _frames and _status are reset here; the canvas is rebuilt by readHeader.
        _frames.clear();
        _status = STATUS_OK;
        if (is == null) {
            _status = STATUS_OPEN_ERROR;
            return _status;
        }
        // Wrapping avoids a system read per byte, since headers and extensions are read one byte
        // at a time.
        _in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
        try {
            readHeader();
            if (_status == STATUS_OK) {
                readContents();
                // A stream that parses but holds no image is still reported as a format error.
                if (_frames.isEmpty()) {
                    _status = STATUS_FORMAT_ERROR;
                }
            }
        } finally {
            try {
                _in.close();
            } catch (IOException e) {
                // nothing more to read anyway
            }
        }
        return _status;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public int getFrameCount() {
        return _frames.size();
    }

    /**
     * The frame at the index, or null outside 0..getFrameCount()-1.
     */
    public Bitmap getFrame(int index) {
        return index >= 0 && index < _frames.size() ? _frames.get(index) : null;
    }

    private void readHeader() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // All six signature bytes are consumed, but only the "GIF" prefix is checked, so any
            // version suffix is accepted.
            id.append((char) read());
        }
        if (!id.toString().startsWith("GIF")) {
            _status = STATUS_FORMAT_ERROR;
            return;
        }
        // Logical screen size, which sets the size of every frame bitmap.
        _width = readShort();
        _height = readShort();
        int packed = read();
        boolean globalTable = (packed & 0x80) != 0;
        // The low three bits n give 2^(n+1) entries: 0 gives 2, 7 gives 256.
        int globalTableSize = 2 << (packed & 7);
        read(); // background colour index
        read(); // pixel aspect ratio
        if (globalTable && _status == STATUS_OK) {
            _globalColorTable = readColorTable(globalTableSize);
        }
        _image = new int[_width * _height];
    }

    private void readContents() {
        // A read past the end returns 0 and sets a format error, so the loop then ends through its
        // condition.
        while (_status == STATUS_OK) {
            // A 0x2C byte starts an image and 0x21 an extension, of which only label 0xF9 is
            // parsed while the others are skipped block by block; 0x3B ends decoding and zero
            // bytes are stepped over.
            int code = read();
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                if (read() == 0xF9) {
                    readGraphicControlExtension();
                } else {
                    skip();
                }
            } else if (code == 0x3B) {
                return;
            } else if (code != 0x00) {
                // Bad byte or end of data: keep the frames decoded so far.
                return;
            }
        }
    }

    private void readGraphicControlExtension() {
        read(); // block size
        int packed = read();
        // Bits 2 to 4 hold the disposal method and bit 0 the transparency flag: packed 0x09 gives
        // dispose 2 with transparency on.
        _dispose = (packed & 0x1c) >> 2;
        _transparency = (packed & 1) != 0;
        readShort(); // delay: frames are shown at the player's own pace
        _transparentIndex = read();
        read(); // block terminator
    }

    private void readImage() {
        // Frame rectangle relative to the logical screen; parts beyond it are clipped while
        // painting.
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = read();
        boolean localTable = (packed & 0x80) != 0;
        boolean interlace = (packed & 0x40) != 0;
        int localTableSize = 2 << (packed & 7);
        // A local table applies to this image only; with neither table the image cannot be
        // coloured and decoding stops.
        int[] colorTable = localTable ? readColorTable(localTableSize) : _globalColorTable;
        if (colorTable == null) {
            _status = STATUS_FORMAT_ERROR;
            return;
        }
        // Indexes come out in stream row order, which for an interlaced image is not
        // top-to-bottom.
        byte[] pixels = decodeImageData(iw * ih);
        // The data ends with an empty block, unless decoding already read it.
        if (_blockSize != 0) {
            skip();
        }
        if (_status != STATUS_OK) {
            return;
        }

        // Undo the previous frame as its disposal asks.
        if (_lastDispose == 2) {
            // Disposal 2 clears the previous rectangle, clipped to the canvas, to 0 (fully
            // transparent); disposal 3 puts back the canvas saved before that frame.
            for (int y = _lastY; y < Math.min(_height, _lastY + _lastH); y++) {
                for (int x = _lastX; x < Math.min(_width, _lastX + _lastW); x++) {
                    _image[y * _width + x] = 0;
                }
            }
        } else if (_lastDispose == 3 && _previousImage != null) {
            System.arraycopy(_previousImage, 0, _image, 0, _image.length);
        }
        // The snapshot is taken before this frame is painted so the next frame can return to it.
        if (_dispose == 3) {
            _previousImage = _image.clone();
        }

        // Interlaced rows: pass 1 every 8th from 0, pass 2 every 8th from 4, pass 3 every 4th from
        // 2, pass 4 every 2nd from 1; with ih 10 the decoded rows land on 0, 8, 4, 2, 6, 1, 3, 5,
        // 7, 9.
        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlace) {
                if (line >= ih) {
                    pass++;
                    switch (pass) {
                        case 2: line = 4; break;
                        case 3: line = 2; inc = 4; break;
                        default: line = 1; inc = 2; break;
                    }
                }
                row = line;
                line += inc;
            }
            int y = row + iy;
            if (y >= _height) {
                continue;
            }
            for (int x = 0; x < iw; x++) {
                int dx = x + ix;
                if (dx >= _width) {
                    break;
                }
                int index = pixels[i * iw + x] & 0xff;
                // A transparent index, or one past the table, leaves the pixel drawn by earlier
                // frames showing through.
                if (!(_transparency && index == _transparentIndex) && index < colorTable.length) {
                    _image[y * _width + dx] = colorTable[index];
                }
            }
        }

        // Each frame gets its own bitmap built from the canvas, so later drawing leaves stored
        // frames unchanged.
        _frames.add(Bitmap.createBitmap(_image, _width, _height, Bitmap.Config.ARGB_8888));
        _lastDispose = _dispose;
        _lastX = ix;
        _lastY = iy;
        _lastW = iw;
        _lastH = ih;
        // Graphic control values apply to one image only, so they are reset after it.
        _dispose = 0;
        _transparency = false;
    }

    /**
     * LZW decoding of the image data into colour indexes.
     */
    private byte[] decodeImageData(int pixelCount) {
        // Pixels the data never reaches keep index 0, as the array starts zeroed.
        byte[] pixels = new byte[pixelCount];
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];

        _blockSize = -1;
        int dataSize = read();
        if (dataSize > 12) {
            _status = STATUS_FORMAT_ERROR;
            return pixels;
        }
        // With a data size of 8: clear code 256, end code 257, first free entry 258, and codes
        // start 9 bits wide with mask 511.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
        while (pi < pixelCount) {
            // The pixels of a code are popped one per loop turn; a new code is read only once the
            // stack is empty.
            if (top == 0) {
                // Bits are gathered least significant first, a byte at a time from the current
                // sub-block, until a whole code is there.
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (_block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free entry cannot be defined yet and, like the end code,
                // stops decoding.
                if (code > available || code == endOfInformation) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a root, output directly and adding no entry.
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code defined by this very step stands for the previous string plus its first
                // pixel, so that pixel is pushed and the walk starts from the previous code.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walking the prefix chain pushes pixels last to first, so popping them yields the
                // string in order.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // Width grows when the next entry needs one more bit: at available 512 with mask
                // 511, codes become 10 bits with mask 1023; it never grows past 12 bits.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = pixelStack[top];
        }
        return pixels;
    }

    private int[] readColorTable(int size) {
        byte[] c = new byte[size * 3];
        int n = 0;
        try {
            while (n < c.length) {
                // One read call may return fewer bytes than asked, hence the loop.
                int r = _in.read(c, n, c.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        } catch (IOException e) {
            // handled as a short read below
        }
        if (n < c.length) {
            _status = STATUS_FORMAT_ERROR;
            return null;
        }
        int[] table = new int[size];
        for (int i = 0, j = 0; i < size; i++) {
            // Three bytes per entry, red, green, blue, made opaque: 0x10 0x20 0x30 gives
            // 0xFF102030.
            table[i] = 0xff000000 | ((c[j++] & 0xff) << 16) | ((c[j++] & 0xff) << 8) | (c[j++] & 0xff);
        }
        return table;
    }

    private int readBlock() {
        // Returns the count read into _block; a short read sets a format error but still returns
        // the partial count.
        _blockSize = read();
        int n = 0;
        if (_blockSize > 0) {
            try {
                while (n < _blockSize) {
                    int r = _in.read(_block, n, _blockSize - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
            } catch (IOException e) {
                // handled as a short read below
            }
            if (n < _blockSize) {
                _status = STATUS_FORMAT_ERROR;
            }
        }
        return n;
    }

    private void skip() {
        do {
            // Consumes sub-blocks up to the empty terminator, or until an error stops it.
            readBlock();
        } while (_blockSize > 0 && _status == STATUS_OK);
    }

    private int read() {
        try {
            // End of stream and I/O errors both yield 0 with a format error, so callers get a
            // value and check _status afterwards.
            int b = _in.read();
            if (b < 0) {
                _status = STATUS_FORMAT_ERROR;
                return 0;
            }
            return b;
        } catch (IOException e) {
            _status = STATUS_FORMAT_ERROR;
            return 0;
        }
    }

    private int readShort() {
        // Little-endian: bytes 0x40, 0x01 give 320.
        return read() | (read() << 8);
    }
}
