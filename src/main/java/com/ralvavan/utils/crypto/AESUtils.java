package com.ralvavan.utils.crypto;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) decryption of the issue files. Text files (.xml, .proj, trailer.key)
 * are encrypted whole; images and PDFs have only one part encrypted, which InputStreamAES
 * decrypts while passing the rest through.
 */
public class AESUtils {

    private static final String TAG = "AESUtils";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Decodes the Base64 form of a key as given by the backend's DRM field.
     */
    public static byte[] base64Decode(char[] data) {
        // DEFAULT accepts line breaks in the text. Invalid Base64 throws IllegalArgumentException.
        return Base64.decode(new String(data), Base64.DEFAULT);
    }

    /**
     * A cipher ready to decrypt with the key, or null when the key is not a valid AES key.
     */
    public static Cipher getCipherOfKey(byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key must be 16, 24 or 32 bytes. Any other length throws InvalidKeyException,
            // which is a GeneralSecurityException.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher;
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Cannot create the AES cipher: " + e.getMessage());
            return null;
        }
    }

    /**
     * Decrypts a whole stream.
     */
    public static InputStream decryptFile(InputStream inputStream, byte[] key) {
        // Decrypts as it is read; the padding is removed at the end. Closing the returned stream
        // closes the given one.
        return new CipherInputStream(inputStream, getCipherOfKey(key));
    }

    /**
     * Decrypts a whole file; null when the file cannot be opened.
     */
    public static InputStream decryptFile(String path, byte[] key) {
        return decryptFile(new File(path), key);
    }

    public static InputStream decryptFile(File file, byte[] key) {
        try {
            // The caller owns the returned stream; closing it closes the file.
            return decryptFile(new FileInputStream(file), key);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + file);
            return null;
        }
    }

    /**
     * Decrypts the length bytes found at offset and passes the rest of the file through: for
     * example offset 0 and length 528 turns the encrypted header of an image back into its 512
     * first bytes. Null when the file cannot be opened.
     */
    public static InputStream decryptFile(String path, int offset, int length, byte[] key) {
        // The 528 bytes are the 512 bytes plus a full 16-byte padding block, which PKCS5 adds when
        // the plain text is a multiple of 16.
        return decryptFile(new File(path), offset, length, key);
    }

    public static InputStream decryptFile(File file, int offset, int length, byte[] key) {
        try {
            // The caller owns the returned stream and must close it to release the file.
            return new InputStreamAES(new FileInputStream(file), offset, length, getCipherOfKey(key));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + file);
            return null;
        }
    }
}
