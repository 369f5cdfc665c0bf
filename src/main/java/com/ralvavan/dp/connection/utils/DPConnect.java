package com.ralvavan.dp.connection.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Map;

/**
 * Wraps a native context held as a long handle. Every native call on that handle is serialized
 * through cccrypto_mutex.
 */
public class DPConnect {

    static {
        // Loaded in the static initializer so the native methods are bound before any instance
        // exists. A missing library makes class initialization fail.
        System.loadLibrary("dpconnect");
    }

    private final Object cccrypto_mutex = new Object();
    /**
     * Pointer of the cccrypto "object"
     */
    private long cccrypto_ctx = 0L;

    public DPConnect(String certificat, String privateKey) {
        // The handle is created once per instance and released only in finalize().
        this.cccrypto_ctx = nInitCCCrypto(certificat, privateKey);
    }

    /**
     * Call native method to free memory
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The handle is not reset after being freed, so nothing may use this instance after
        // finalization.
        nFreeCCCrypto(cccrypto_ctx);
    }

    /**
     * Call native method to build request
     *
     * @param data The data to encode.
     * @return A jSON object encoding the parameter data corresponding
     * to a crypted jSON with an envelope containing encryption keys
     * encrypted with the public key corresponding to the private-key given at construction.
     */
    public String encodedDataWithString(String data) {
        // Calls share one native context, so they are serialized on the mutex.
        synchronized (cccrypto_mutex) {
            return nEncodedDataWithString(cccrypto_ctx, data);
        }
    }

    /**
     * Call native method to decode response
     *
     * @param dict A dictionary that mirrors a jSON object like the one returned by
     *             encodedDataWithString method, or the one found in a web service response.
     *             Basically, it is a map of 2 keys: "crypt" and "seal". "seal" is a map of 2 keys: "crypted" and "envKey".
     * @return Decrypted string
     */
    public String stringWithDataDictionary(Map<String, Object> dict) {
        // "seal" must be present and be a map, or the lookup below throws. Missing string values
        // reach the overload as null, which returns null.
        String crypt = (String) dict.get("crypt");
        Map<String, Object> sealDict = (Map<String, Object>) dict.get("seal");
        String crypted = (String) sealDict.get("crypted");
        String envKey = (String) sealDict.get("envKey");

        return stringWithDataDictionary(crypt, crypted, envKey);
    }

    /**
     * Call native method to decode response
     *
     * @param crypt The value for a "crypt" key.
     * @param crypted The value associated to "crypted" key in a "seal" dictionary
     * @param envKey The value associated to an "envKey" key in a "seal" dictionary
     * @return Decrypted string, or null if any value is empty
     */
    public String stringWithDataDictionary(@Nullable String crypt, @Nullable String crypted, @Nullable String envKey) {
        // Any null or empty value returns null without a native call. Base64 decoding happens
        // outside the lock, and invalid Base64 throws IllegalArgumentException.
        if (!TextUtils.isEmpty(crypt) && !TextUtils.isEmpty(crypted) && !TextUtils.isEmpty(envKey)) {
            byte[] bCrypt = Base64.decode(crypt, Base64.NO_WRAP);
            byte[] bCrypted = Base64.decode(crypted, Base64.NO_WRAP);
            byte[] bEnvKey = Base64.decode(envKey, Base64.NO_WRAP);
            synchronized (cccrypto_mutex) {
                return nStringWithDataDictionary(cccrypto_ctx, bCrypt, bCrypted, bEnvKey);
            }
        }
        return null;
    }

    /**
     * Initialize CCCrypto object
     *
     * @return Pointer of the created CCCrypto
     */
    private static native long nInitCCCrypto(String certificat, String privateKey);

    /**
     * Free memory
     *
     * @param cc CCCrypto
     */
    private static native void nFreeCCCrypto(long cc);

    /**
     * Do response crypted string
     *
     * @param cc   CCCrypto
     * @param data String to crypt
     * @return crypted string
     */
    private static native String nEncodedDataWithString(long cc, String data);


    private static native String nStringWithDataDictionary(long cc, byte[] crypt, byte[] crypted, byte[] envKey);
}
