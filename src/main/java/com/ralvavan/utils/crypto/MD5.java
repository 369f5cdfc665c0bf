package com.ralvavan.utils.crypto;

import com.ralvavan.utils.EncodeUtils;

/**
 * The same hash as CryptoUtils.md5, given as a String.
 */
public class MD5 {

    /**
     * MD5 of the text as 32 lowercase hexadecimal characters, e.g. "" gives
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String getHashString(String text) {
        return EncodeUtils.md5(text);
    }
}
