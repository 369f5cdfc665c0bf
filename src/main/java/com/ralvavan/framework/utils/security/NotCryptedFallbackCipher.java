package com.ralvavan.framework.utils.security;

/**
 * Plain-text fallback used when no real cipher can be initialised: data is stored as it is.
 */
class NotCryptedFallbackCipher implements SimpleCipher {

    @Override
    public byte[] encrypt(byte[] data) {
        // Returns a copy, so changing the result never touches data. Null data throws
        // NullPointerException.
        return data.clone();
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return data.clone();
    }
}
