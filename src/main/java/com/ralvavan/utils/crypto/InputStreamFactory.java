package com.ralvavan.utils.crypto;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;

/**
 * Singleton class wich give input streams
 */
public class InputStreamFactory {

    /**
     * Process-wide singleton. release() drops it, and the next getInstance call builds a new one.
     */
    private static InputStreamFactory _sinstance;

    private String _key;
    private String _documentPath;
    private boolean _crypted;
    /**
     * The key is static, so building any instance replaces the key for all of them.
     */
    private static byte[] _aesKey;
    private Map<String, int[]> _pdfDecryptDetails;

    private InputStreamFactory(String documentPath, String key) {
        _key = key;
        _documentPath = documentPath;
        // Encryption is on only when a non-empty key is given and "trailer.key" exists in the
        // document folder; with a null path the file check looks for "null/trailer.key".
        if (key != null && !key.equals("") && new File(_documentPath + File.separator + "trailer.key").exists()) {
            _aesKey = AESUtils.base64Decode(key.toCharArray());
            _pdfDecryptDetails = new HashMap<String, int[]>();
            decrypteTrailerFile();
            _crypted = true;
        } else {
            _aesKey = null;
            _pdfDecryptDetails = new HashMap<String, int[]>();
            _crypted = false;
        }
    }

    /**
     * Singleton getter for this class
     *
     * @return the input stream factory
     */
    public static InputStreamFactory getInstance()
    {
        if (_sinstance == null) {
            _sinstance = new InputStreamFactory(null, null);
        }
        return _sinstance;
    }

    /**
     * Singleton getter for this class
     *
     * @return the input stream factory
     */
    public static InputStreamFactory getInstance(String path, String key) {
        // The instance is rebuilt when none exists, when it has no document path and a path is now
        // given, or when it has no key and a key is now given. An already configured instance is
        // kept, even if the arguments differ.
        if (_sinstance == null || (_sinstance._documentPath == null && !TextUtils.isEmpty(path)) || (_aesKey == null && !TextUtils.isEmpty(key))) {
            _sinstance = new InputStreamFactory(path, key);
        }
        return _sinstance;
    }

    protected void decrypteTrailerFile() {
        if (new File(_documentPath + File.separator + "trailer.key").exists()) {
            InputStream trailerIs = AESUtils.decryptFile(_documentPath + File.separator + "trailer.key", _aesKey);
            BufferedReader br = new BufferedReader(new InputStreamReader(trailerIs));
            String strLine;
            try {
                while ((strLine = br.readLine()) != null) {
                    // Each line is "name;n1;n2;..." and the numbers are stored by file name.
                    // getPdf methods read index 0 as the encrypted offset, 1 as a size used when
                    // the offset is 0, and 2 as the encrypted length.
                    String[] detailsString = strLine.split(";");
                    int[] pos = new int[detailsString.length - 1];
                    for (int i = 0; i < pos.length; i++) {
                        pos[i] = Integer.parseInt(detailsString[i + 1]);
                    }
                    _pdfDecryptDetails.put(detailsString[0], pos);
                }

            }
            catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // A key that does not match the file makes the decrypted text unparsable, and that
                // failure surfaces here.
                throw new RuntimeException("You're hardcoding a key and there's a problem with trailer.key.");
            }
            finally {
                IOUtils.closeQuietly(trailerIs);
            }
        }

    }

    /**
     * Return an input stream for this file
     *
     * @param f the file
     * @return the input stream
     */
    public InputStream createInputStream(File f) {
        InputStream fis = null;
        try {
            if (!_crypted)
            {
                fis = new FileInputStream(f);
            }
            else
            {
                // .xml and .proj files are decrypted whole, and any other file is treated as an
                // image with only its header encrypted.
                if (f.getAbsolutePath().endsWith(".xml") || f.getAbsolutePath().endsWith(".proj")) {
                    fis = createFileInputStream(f);
                }
                else {
                    fis = createImageInputStream(f);
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    /**
     * Return a decrypting input stream for this stream
     *
     * @return the input stream
     */
    public InputStream createInputStream(InputStream inputStream)
    {
        InputStream is = inputStream;
        if (_crypted)
        {
            is = AESUtils.decryptFile(inputStream, _aesKey);
        }

        return is;
    }

    /**
     * Return an input stream for this file
     *
     * @param path the path or url to the file
     * @return the input stream
     */
    public InputStream createInputStream(String path)
    {
        InputStream fis = null;
        try {
            if (!_crypted)
            {
                fis = new FileInputStream(path);
            }
            else
            {
                if (path.endsWith(".xml") || path.endsWith(".proj")) {
                    fis = createFileInputStream(path);
                }
                else {
                    fis = createImageInputStream(path);
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    private static int getDecryptSize(int defaultSize, File f) {
        long length = 0;
        if (f.exists()){
            length = f.length();
        }
        // Only the first 528 bytes, or the whole file if it is shorter, are encrypted. A missing
        // file gives 0.
        return (int) Math.min(defaultSize, length);
    }

    public static int getDecryptSize(int defaultSize, String path) {
        return getDecryptSize(defaultSize, new File(path));
    }

    /**
     * Create an inputstream to read an image
     *
     * @param path the path or url to the file
     * @return the input stream
     */
    public InputStream createImageInputStream(String path)
    {
        InputStream fis = null;
        try {
            if (_crypted)
            {
                fis = AESUtils.decryptFile(path, 0, getDecryptSize(528, path), _aesKey);
            }
            else
            {
                fis = new FileInputStream(path);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    /**
     * Create an inputstream to read an image
     *
     * @param f the image file
     * @return the input stream
     */
    public InputStream createImageInputStream(File f)
    {
        InputStream fis = null;
        try {
            if (_crypted)
            {
                fis = AESUtils.decryptFile(f, 0, getDecryptSize(528, f), _aesKey);
            }
            else
            {
                fis = new FileInputStream(f);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    /**
     * Create an inputstream to read a text file
     *
     * @param path the path or url to the file
     * @return the input stream
     */
    public InputStream createFileInputStream(String path)
    {
        InputStream fis = null;
        try {
            if (_crypted)
            {
                fis = AESUtils.decryptFile(path, _aesKey);
            }
            else
            {
                fis = new FileInputStream(path);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    /**
     * Create an inputstream to read a text file
     *
     * @param f the file
     * @return the input stream
     */
    public InputStream createFileInputStream(File f)
    {
        InputStream fis = null;
        try {
            if (_crypted)
            {
                fis = AESUtils.decryptFile(f, _aesKey);
            }
            else
            {
                fis = new FileInputStream(f);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    /**
     * Return the pdf file data
     *
     * @param path the path to the file
     * @return the byte array data
     */
    public byte[] getPdfDecryptedData(String path) {
        byte[] PDFByteArray = null;
        if (_crypted) {
            File f = new File(path);
            String fileName = f.getName();
            String fixedPath = Uri.fromFile(f).getPath();
            Cipher testCipher = AESUtils.getCipherOfKey(_aesKey);
            // The default when trailer.key has no entry for the file is offset 0 with the first
            // 528 bytes (or fewer) encrypted.
            int[] pos = new int[]{0, 0, getDecryptSize(528, path)};
            if (_pdfDecryptDetails.containsKey(fileName)) {
                pos = _pdfDecryptDetails.get(fileName);
            }
            // The buffer is sized to the decrypted chunk only, so just that much data is returned,
            // not the rest of the file.
            int decryptedChunkSize = testCipher.getOutputSize(pos[2]);
            PDFByteArray = new byte[decryptedChunkSize];
            InputStream fs = null;
            try {
                fs = AESUtils.decryptFile(fixedPath, pos[0], pos[2], _aesKey);

                if (pos[0] > 0) {
                    // Skips the plain bytes before the encrypted range so the read starts at the
                    // decrypted chunk.
                    fs.skip(pos[0]);
                }
                // The read count is ignored; if the stream is short, the end of the array stays
                // zero.
                fs.read(PDFByteArray, 0, decryptedChunkSize);
            }
            catch (IOException e) {
                e.printStackTrace();
            } finally
            {
                IOUtils.closeQuietly(fs);
            }
        }
        return PDFByteArray;
    }

    /**
     * Return the offset of the crypted pdf file
     *
     * @param path the path to the file
     * @return the integer offset value
     */
    public int getPdfOffsetCrypted(String path) {
        int offset = 0;
        if (_crypted) {
            File f = new File(path);
            String fileName = f.getName();
            if (_pdfDecryptDetails.containsKey(fileName)) {
                offset = _pdfDecryptDetails.get(fileName)[0];
            }
        }
        return offset;
    }

    /**
     * Return the size of the crypted pdf file to decrypt
     *
     * @param path the path to the file
     * @return the integer size value
     */
    public int getSizeCryptedOf(String path) {
        int sizeCrypted = 0;
        if (_crypted) {
            File f = new File(path);
            String fileName = f.getName();
            if (_pdfDecryptDetails.containsKey(fileName)) {
                sizeCrypted = _pdfDecryptDetails.get(fileName)[2];
            } else {
                sizeCrypted = getDecryptSize(528, path);
            }
        }
        return sizeCrypted;
    }

    /**
     * Return the size of the decrypted file
     *
     * @param path the path to the file
     * @return the integer size of the decrypted file
     */
    public int getResultSizeDecryptedOf(String path) {
        int decryptedChunkSize = 0;
        if (_crypted) {
            File f = new File(path);
            String fileName = f.getName();
            Cipher testCipher = AESUtils.getCipherOfKey(_aesKey);
            if (_pdfDecryptDetails.containsKey(fileName)) {
                if (_pdfDecryptDetails.get(fileName)[0] == 0) {
                    decryptedChunkSize = _pdfDecryptDetails.get(fileName)[1];
                } else {
                    decryptedChunkSize = testCipher.getOutputSize(_pdfDecryptDetails.get(fileName)[2]);
                }
            } else {
                // Files with no trailer entry are assumed to decrypt to 512 bytes.
                decryptedChunkSize = 512;
            }
        }
        return decryptedChunkSize;
    }

    /**
     * Release the singleton
     */
    public static void release()
    {
        _sinstance = null;
    }

    /**
     * Is this edition zave-crypted
     *
     * @return is zave-crypted
     */
    public boolean isZaveCrypted()
    {
        return _crypted;
    }

    /**
     * get the edition AES key
     *
     * @return the aes key
     */

    public String getKey()
    {
        return _key;
    }


    /**
     * Get the document path
     *
     * @return the document path
     */
    public String getDocumentPath()
    {
        return _documentPath;
    }
}
