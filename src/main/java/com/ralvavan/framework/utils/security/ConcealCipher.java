/*
 * Implements SimpleCipher by delegating to the imported Crypto class, which uses 128-bit keys kept
 * in a key chain backed by shared preferences and one fixed entity for every call. The constructor
 * throws a RuntimeException when the native crypto library is not available, so any instance that
 * exists has passed that check.
 */
package com.ralvavan.framework.utils.security;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

class ConcealCipher implements SimpleCipher {
    private static final String ENTITY_NAME = "DUNNO";

    private Crypto _crypto;
    private Entity _entity;

    ConcealCipher(@NonNull Context ctx) {
        this._crypto = new Crypto(
                new SharedPrefsBackedKeyChain(ctx, CryptoConfig.KEY_128),
                new SystemNativeCryptoLibrary(),
                CryptoConfig.KEY_128);
        // The entity is bound into each ciphertext, so changing ENTITY_NAME makes data encrypted
        // earlier fail to decrypt.
        this._entity = Entity.create(ENTITY_NAME);

        if (!_crypto.isAvailable()) {
            throw new RuntimeException("Crypto not supported");
        }
    }

    @Override
    public byte[] encrypt(byte[] data) throws Exception {
        return _crypto.encrypt(data, _entity);
    }

    @Override
    public byte[] decrypt(byte[] data) throws Exception {
        return _crypto.decrypt(data, _entity);
    }
}
