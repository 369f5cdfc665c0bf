package com.ralvavan.utils.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The package hashes (ManifestParser, CheckHashAsyncTask) and the cache keys rest on MD5 as 32
 * lowercase hexadecimal characters.
 */
@RunWith(RobolectricTestRunner.class)
public class MD5Test {

    @Test
    public void hashesAreLowercaseHexOfTheMd5() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getHashString(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getHashString("abc"));
        // CryptoUtils.md5 returns the hex text as bytes, not the 16-byte digest, so the two
        // helpers must match character for character.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new String(CryptoUtils.md5("abc".getBytes())));
        // The publisher login hashes the password, then the hash with the salt.
        assertEquals(MD5.getHashString(MD5.getHashString("secret") + "salt"),
                new String(CryptoUtils.md5(new String(CryptoUtils.md5("secret")) + "salt")));
    }
}
