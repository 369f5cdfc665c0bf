package com.ralvavan.utils.crypto;

import com.ralvavan.utils.EncodeUtils;

public class CryptoUtils {

    /**
     * MD5 of the text as 32 lowercase hexadecimal characters.
     */
    public static char[] md5(String text) {
        // Each call returns a new array, which the caller may overwrite.
        return EncodeUtils.md5(text).toCharArray();
    }

    /**
     * MD5 of the bytes as 32 lowercase hexadecimal characters.
     */
    public static char[] md5(byte[] bytes) {
        return EncodeUtils.md5(bytes).toCharArray();
    }
}
