// Local stand-in for the app's content backend: the seal of the request and answer data, the Java
// mirror of the stand-in native library "dpconnect" (stubs/native/dpconnect.c) that DPConnect calls.
// K = 16 random bytes; crypt = UTF-8 data XOR K (cycled); crypted = "DPC1" XOR K;
// envKey = K XOR the server key's UTF-8 bytes (cycled). All three travel in standard Base64.
package com.ralvavan.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

final class Seal {

    private static final byte[] MAGIC = "DPC1".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] _serverKey;

    Seal(String serverKey) {
        _serverKey = serverKey.getBytes(StandardCharsets.UTF_8);
    }

    /** {"crypt":..,"seal":{"crypted":..,"envKey":..}} holding the text, under a fresh key. */
    JsonObject seal(String text) {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        JsonObject seal = new JsonObject();
        seal.addProperty("crypted", base64(xor(MAGIC, key)));
        seal.addProperty("envKey", base64(xor(key, _serverKey)));
        JsonObject sealed = new JsonObject();
        sealed.addProperty("crypt", base64(xor(text.getBytes(StandardCharsets.UTF_8), key)));
        sealed.add("seal", seal);
        return sealed;
    }

    /** The text of a sealed block, or null when its seal doesn't open with the server key. */
    String open(String crypt, String crypted, String envKey) {
        Base64.Decoder decoder = Base64.getDecoder();
        byte[] key = xor(decoder.decode(envKey), _serverKey);
        if (!Arrays.equals(xor(decoder.decode(crypted), key), MAGIC)) {
            return null;
        }
        return new String(xor(decoder.decode(crypt), key), StandardCharsets.UTF_8);
    }

    /** data XOR key, the key cycled over the data's length. */
    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
