package com.ralvavan.dp.connection.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.exception.CertificateNotFoundException;
import com.ralvavan.dp.connection.model.certificate.CertificateInfo;
import com.ralvavan.dp.connection.parser.CertificateParser;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers that load the certificate file, from a given path or from the copy packaged with
 * the library, and decrypt its content.
 */
public final class CertificateUtils {

    /**
     * The relative location of the default certificate file in the package.
     */
    private static final String CERTIFICATE_DEFAULT_LOCATION = "com/ralvavan/dp/connection/resources/certificat.aveapp";
    private static final String WEAK_KEY = "REPLACE_WITH_CERTIFICATE_KEY";
    private static final int KEY_SIZE_AES256 = 32;

    private CertificateUtils() {
    }

    /**
     * Initialize certificate with the default certificate.
     *
     * @param context Context used to access to internal package resource.
     * @return A {@link CertificateInfo} object containing data from the certificate file.
     * @throws CertificateNotFoundException Exception thrown if the certificate file can't be found.
     */
    @NonNull
    public static CertificateInfo init(@NonNull Context context) throws CertificateNotFoundException {
        // A null path makes getCertificateInputStream use the packaged default location.
        return initWithPath(context, null);
    }

    /**
     * Initialize certificate with a specific certificate file path.
     *
     * @param context         Context used to access to internal package resource.
     * @param certificatePath The full path of the certificate.
     * @return A {@link CertificateInfo} object containing data from the certificate file.
     * @throws CertificateNotFoundException Exception thrown if the certificate file can't be found.
     */
    @NonNull
    public static CertificateInfo initWithPath(@NonNull Context context, String certificatePath)
            throws CertificateNotFoundException {
        // A null stream and a null parse result both fall through to the exception below.
        InputStream input = getCertificateInputStream(context, certificatePath);
        if (input != null) {
            CertificateParser certificateParser = new CertificateParser();
            certificateParser.parseDocument(input);
            CertificateInfo certificateInfo = certificateParser.getCertificateInfo();
            if (certificateInfo != null) {
                certificateInfo.decode();
                return certificateInfo;
            }
        }

        // The message names the path when one was given, otherwise the packaged default location.
        if (certificatePath != null) {
            throw new CertificateNotFoundException(
                    "Can't find file : " + certificatePath + ", please download the certificate file from www.publisher.example");
        } else {
            throw new CertificateNotFoundException(
                    "Can't find file : certificat.aveapp in package \"" + CERTIFICATE_DEFAULT_LOCATION
                            + "\", please download the certificate file from www.publisher.example");
        }
    }

    /**
     * Returns null instead of throwing; initWithPath turns a null into
     * CertificateNotFoundException.
     */
    @Nullable
    private static InputStream getCertificateInputStream(@NonNull Context context, String certificatePath) {
        InputStream myInput = null;
        if (certificatePath != null) {
            File certificateFile = new File(certificatePath);
            // A missing file, or one that fails to open, leaves the result null.
            if (certificateFile.exists()) {
                try {
                    myInput = new FileInputStream(certificateFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Use default certificate location
            myInput = ResourceUtils.getInputStream(context, CertificateUtils.class, CERTIFICATE_DEFAULT_LOCATION);
        }

        return myInput;
    }

    /**
     * Decode encoded certificate file.
     *
     * @param data The data from certificate to decode.
     * @return A String containing full certificate decoded.
     */
    @Nullable
    public static String stringWithData(byte[] data) {
        // The buffer is always 32 bytes (AES-256), and SecretKeySpec takes all of it, so the key
        // length does not depend on the length of the source string.
        byte[] commonPtr = new byte[KEY_SIZE_AES256];

        StringUtils.strcpy(commonPtr, WEAK_KEY.getBytes(), KEY_SIZE_AES256);

        SecretKey key = new SecretKeySpec(commonPtr, 0, commonPtr.length, "AES");

        // NoPadding means the input length must be a multiple of 16 bytes, or decryption fails and
        // this method returns null.
        byte[] b = symmetricalTransform(Cipher.DECRYPT_MODE, data, key);

        // trim() drops leading and trailing characters up to and including space, such as zero
        // bytes filling the last block. The bytes are decoded with the platform default charset.
        return b == null ? null : new String(b).trim();
    }

    /**
     * Returns null on any failure (bad input length, unavailable algorithm, null input), after
     * printing the stack trace.
     */
    @Nullable
    private static byte[] symmetricalTransform(int mode, byte[] input, SecretKey aesKey) {
        byte[] output = null;
        try {
            // ECB handles each 16-byte block on its own, and with NoPadding the output is exactly
            // as long as the input.
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(mode, aesKey);
            output = c.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

}
