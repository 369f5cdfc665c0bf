package com.ralvavan.framework.utils.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

public class CipherUtils {

    private static SimpleCipher sGlobal;

    /**
     * Initialize a simple cipher globally that can be used for example to store security tokens in the shared prefs.
     * Don't worry if it fails, a plain-text fallback is used.
     *
     * @param ctx The current context (can be an Activity context.)
     */
    public static void initGlobalCipher(Context ctx) {
        try {

            // Any exception here, including the unavailable-crypto check in the ConcealCipher
            // constructor, selects the plain-text fallback instead.
            sGlobal = new ConcealCipher(ctx);

        } catch (Exception e) {
            Log.e("Conceal", "Couldn't initialise the cipher, a not crypted fallback will be used.");
            e.printStackTrace();
            sGlobal = new NotCryptedFallbackCipher();
        }
    }

    /**
     * Null until initGlobalCipher has run, and every helper below dereferences it, so initialise
     * first.
     */
    public static SimpleCipher getGlobalCipher() {
        return sGlobal;
    }

    /**
     * Store binary data in a {@link android.content.SharedPreferences.Editor}.
     * <p/>
     * Beware: the data will be BASE64 encoded to be able to store it easily as a String in the {@link android.content.SharedPreferences}.
     *
     * @param editor the {@link android.content.SharedPreferences.Editor}
     * @param key    the key to store the data
     * @param value  the value to store
     * @return the given editor
     * @throws Exception
     */
    public static SharedPreferences.Editor storeEncyptedSharedPref(@NonNull SharedPreferences.Editor editor, @NonNull String key, @NonNull byte[] value) throws Exception {
        byte[] cipherValue = sGlobal.encrypt(value);
        // NO_WRAP keeps the Base64 on one line, and loading must decode with the same flag.
        String b64Value = Base64.encodeToString(cipherValue, Base64.NO_WRAP);
        return editor.putString(key, b64Value);
    }

    public static byte[] loadEncyptedSharedPref(@NonNull SharedPreferences pref, @NonNull String key) throws Exception {
        byte[] decrypted = null;
        // A missing key gives null rather than an exception, while decoding or decryption errors
        // on a stored value propagate to the caller.
        String b64Value = pref.getString(key, null);

        if (b64Value != null) {
            byte[] cipherValue = Base64.decode(b64Value, Base64.NO_WRAP);
            decrypted = sGlobal.decrypt(cipherValue);
        }

        return decrypted;
    }

    public static SharedPreferences.Editor storeEncyptedSharedPrefString(@NonNull SharedPreferences.Editor pref, @NonNull String key, @NonNull String value) throws Exception {
        // Strings are stored as UTF-8 bytes, so the load side must decode with UTF-8 too.
        byte[] valueBytes = value.getBytes("UTF-8");
        return storeEncyptedSharedPref(pref, key, valueBytes);
    }

    public static String loadEncyptedSharedPrefString(@NonNull SharedPreferences pref, @NonNull String key) throws Exception {
        byte[] decrypted = loadEncyptedSharedPref(pref, key);
        return (decrypted == null) ? null : new String(decrypted, "UTF-8");
    }

    public static String encryptAndB64EncodeString(@NonNull String data) throws Exception {
        byte[] dataBytes = data.getBytes("UTF-8");
        byte[] cipher = sGlobal.encrypt(dataBytes);
        return Base64.encodeToString(cipher, Base64.NO_WRAP);
    }

    /**
     * Inverse of encryptAndB64EncodeString, so input must be NO_WRAP Base64 of data encrypted by
     * the same global cipher.
     */
    public static String decodeB64AndDecryptString(@NonNull String data) throws Exception {
        byte[] cipher = Base64.decode(data, Base64.NO_WRAP);
        byte[] dataBytes = sGlobal.decrypt(cipher);
        return new String(dataBytes, "UTF-8");
    }
}
